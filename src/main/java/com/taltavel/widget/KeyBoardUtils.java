/*
 * Shows or hides the soft keyboard through InputMethodManager: one method focuses an EditText and
 * then asks for the keyboard, the other closes it for an activity's window.
 */
package com.taltavel.widget;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

public class KeyBoardUtils {

    /** 输入框取得焦点并弹出键盘 */
    public static void showKeyboard(Context context, EditText editText) {
        // Focusable in both modes, so requestFocus succeeds in touch mode too.
        editText.setFocusable(true);
        editText.setFocusableInTouchMode(true);
        editText.requestFocus();
        // The request waits 100 ms on the view's queue, after focus has moved.
        editText.postDelayed(() -> {
            InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.showSoftInput(editText, InputMethodManager.SHOW_IMPLICIT);
        }, 100);
    }

    public static void hideSoftInput(Activity activity) {
        View view = activity.getCurrentFocus();
        // With nothing focused, the decor view still gives the window token the hide call needs.
        if (view == null) {
            view = activity.getWindow().getDecorView();
        }
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }
}
