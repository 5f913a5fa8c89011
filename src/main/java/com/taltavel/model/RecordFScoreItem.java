/*
 * One scored item, with its display name, result word and color derived from value.
 */
package com.taltavel.model;

import android.content.Context;
import android.graphics.Color;

/**
 * AI评分的一项，value 0-2 分
 */
public class RecordFScoreItem {
    /**
     * Default names by item index, used when remark is null or empty.
     */
    private static final String[] NAMES = {"胎心基线", "振幅变异", "周期变异", "胎心加速", "胎心减速"};
    private static final String[] RESULTS = {"异常", "可疑", "正常"};

    public int value;
    /** 测得的数值，如 140bpm */
    public String remark;

    public String getRemark(int index) {
        // index must be 0-4; a null or empty remark falls back to NAMES[index].
        return remark != null && remark.length() > 0 ? remark : NAMES[index];
    }

    public String getResult(int index) {
        // value is clamped to 0-2, so 5 reads as 正常 and -1 as 异常.
        return RESULTS[Math.max(0, Math.min(2, value))];
    }

    public int getResultColor(Context context) {
        // One fixed color per result: 2 or more, exactly 1, and 0 or below.
        if (value >= 2) {
            return Color.parseColor("#2BB673");
        }
        return value == 1 ? Color.parseColor("#F5A623") : Color.parseColor("#F14054");
    }
}
