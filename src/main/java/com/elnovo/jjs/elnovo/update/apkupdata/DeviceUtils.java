/*
 * Static helpers returning the current screen height and width in pixels from a context's display
 * metrics.
 */
package com.elnovo.jjs.elnovo.update.apkupdata;

import android.content.Context;

public class DeviceUtils {

    public static int getScreenHeight(Context context) {
        return context.getResources().getDisplayMetrics().heightPixels;
    }

    public static int getScreenWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }
}
