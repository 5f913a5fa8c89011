/*
 * AI score: the total as text plus the per-item scores, empty by default.
 */
package com.taltavel.model;

import java.util.ArrayList;
import java.util.List;

/**
 * AI评分：总分和各项得分
 */
public class RecordFScore {
    public String score;
    public List<RecordFScoreItem> items = new ArrayList<>();
}
