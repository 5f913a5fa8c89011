/*
 * A single emptiness check; the match on "null" is case-sensitive, so "NULL" counts as not empty.
 */
package com.elnovo.jjs.elnovo.utils;

public class StringUtil {

    /** null、空串或 "null" */
    public static boolean isEmptyWithNull(String text) {
        return text == null || text.length() == 0 || "null".equals(text);
    }
}
