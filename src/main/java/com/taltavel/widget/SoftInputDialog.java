/*
 * A dialog whose window, once shown, resizes around the soft keyboard and asks for the keyboard to
 * be visible.
 */
package com.taltavel.widget;

import android.app.Dialog;
import android.content.Context;
import android.view.WindowManager;

/**
 * 带输入框的弹窗，显示时窗口随键盘调整
 */
public class SoftInputDialog extends Dialog {

    public SoftInputDialog(Context context, int themeResId) {
        super(context, themeResId);
    }

    @Override
    public void show() {
        super.show();
        // The mode is applied to the window created by showing, and a null window leaves it
        // unchanged.
        if (getWindow() != null) {
            getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE
                    | WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
        }
    }
}
