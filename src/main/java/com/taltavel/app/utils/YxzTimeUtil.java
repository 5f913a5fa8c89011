/*
 * Compares the current clock with a fixed start instant kept in a mutable static field.
 */
package com.taltavel.app.utils;

import java.util.Calendar;

public class YxzTimeUtil {
    /** 统计从这一天开始开启，之前只开崩溃上报 */
    public static long sAnalyticsStart = new Calendar.Builder().setDate(2024, Calendar.JANUARY, 1).build().getTimeInMillis();

    public static boolean beforeTime() {
        return System.currentTimeMillis() < sAnalyticsStart;
    }
}
