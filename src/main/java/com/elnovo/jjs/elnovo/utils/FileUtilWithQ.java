/*
 * Chooses and creates the app's file root once, then hands out that path. init must run before
 * getRootPath, which returns null until then.
 */
package com.elnovo.jjs.elnovo.utils;

import android.content.Context;

import java.io.File;

/**
 * Android 10(Q)分区存储：应用文件放在应用自己的外部目录下
 */
public class FileUtilWithQ {
    private static String sRootPath;

    public static void init(Context context) {
        File root = context.getExternalFilesDir(null);
        // getExternalFilesDir returns null when shared storage is unavailable, so internal storage
        // is used instead.
        if (root == null) {
            root = context.getFilesDir();
        }
        root.mkdirs();
        sRootPath = root.getAbsolutePath() + "/";
    }

    /** 应用文件根目录，以 / 结尾 */
    public static String getRootPath() {
        return sRootPath;
    }
}
