/*
 * Static helpers that read a context's display metrics: the screen width in pixels and a
 * dp-to-pixel conversion.
 */
package com.elnovo.jjs.elnovo.privacy;

import android.content.Context;

/**
 * 屏幕宽度和 dp 换算
 */
public class AppUtils {

    public static int getWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    public static int dip2px(Context context, float dp) {
        // Adding 0.5 before the cast rounds to the nearest pixel: 3dp at density 1.5 is 4.5, plus
        // 0.5 gives 5.0, so the result is 5 rather than a truncated 4.
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }
}
