/*
 * Builds a copy of the text that is marked with a color span at every occurrence of each keyword.
 */
package com.taltavel.app.utils.span;

import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;

import java.util.ArrayList;

public class SpanUtils {

    /** 文字里每个关键词出现的地方都标上颜色 */
    public static SpannableString matcherSearchTitle(int color, String text, ArrayList<String> keywords) {
        SpannableString span = new SpannableString(text);
        for (String keyword : keywords) {
            // The search resumes after the end of each match, so overlaps are skipped: "aa" in
            // "aaa" colors only 0–1. An empty keyword fails the length check at once and is
            // skipped.
            for (int at = text.indexOf(keyword); keyword.length() > 0 && at >= 0; at = text.indexOf(keyword, at + keyword.length())) {
                span.setSpan(new ForegroundColorSpan(color), at, at + keyword.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
        }
        return span;
    }
}
