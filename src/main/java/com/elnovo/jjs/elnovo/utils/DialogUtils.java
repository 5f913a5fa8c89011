/*
 * Helper that puts a dialog's window into immersive mode so the navigation bar stays hidden.
 */
package com.elnovo.jjs.elnovo.utils;

import android.app.Dialog;
import android.view.View;
import android.view.Window;

public class DialogUtils {

    /** 隐藏弹窗的底部虚拟导航栏 */
    public static void hideBottomNav(Dialog dialog) {
        Window window = dialog.getWindow();
        if (window != null) {
            // With IMMERSIVE_STICKY, a swipe shows the bar only briefly before it hides again;
            // LAYOUT_HIDE_NAVIGATION lays the content out as if the bar were absent.
            window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                    | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION);
        }
    }
}
