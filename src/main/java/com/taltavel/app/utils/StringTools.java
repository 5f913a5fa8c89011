/*
 * Blank-text test, and mapping of rental period unit codes to Chinese unit words.
 */
package com.taltavel.app.utils;

public class StringTools {

    public static boolean isEmptyString(String text) {
        return text == null || text.trim().isEmpty();
    }

    /** 租期单位：1 天，2 月，3 年 */
    public static String expiresUnit(String unit) {
        if ("2".equals(unit)) {
            return "个月";
        }
        // Any code other than "2" or "3", null included, falls back to days.
        return "3".equals(unit) ? "年" : "天";
    }
}
