/*
 * Turns a millisecond timestamp held as text into a China-locale date-time string.
 */
package com.taltavel.app.utils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class DateTools {

    /** 毫秒时间戳转成 yyyy-MM-dd HH:mm:ss */
    public static String stampToDate(String millis) {
        // Long.parseLong throws for null or non-numeric text, and a new formatter is built on
        // every call.
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA).format(new Date(Long.parseLong(millis)));
    }
}
