/*
 * Thin wrappers over android.util.Log that write info and error lines under one fixed tag.
 */
package com.elnovo.jjs.elnovo.utils;

import android.util.Log;

public class LogUtils {
    private static final String TAG = "yxz";

    public static void i(String message) {
        Log.i(TAG, message);
    }

    public static void e(String message) {
        Log.e(TAG, message);
    }
}
