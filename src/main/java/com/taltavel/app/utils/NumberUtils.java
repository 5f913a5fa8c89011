/*
 * Checks that text is non-null and made only of digits; empty text fails because the pattern needs
 * at least one digit.
 */
package com.taltavel.app.utils;

public class NumberUtils {

    /** 只含数字 */
    public static boolean isNumber(String text) {
        return text != null && text.matches("\\d+");
    }
}
