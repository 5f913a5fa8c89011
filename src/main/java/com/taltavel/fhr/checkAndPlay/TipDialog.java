/*
 * Wraps one Dialog built in the constructor with a fixed layout whose close button dismisses it.
 * setText fills the tip text and returns this so it chains into show, which places the window by
 * the given gravity at full width before showing it.
 */
package com.taltavel.fhr.checkAndPlay;

import android.app.Activity;
import android.app.Dialog;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TextView;

import com.dasiku.yibeinuo.R;

/**
 * 底部的一段提示文字(如 AI 评分失败的原因)和关闭按钮
 */
public class TipDialog {
    private final Dialog mDialog;

    public TipDialog(Activity activity) {
        mDialog = new Dialog(activity, R.style.public_BaseDialogStyle);
        mDialog.setContentView(R.layout.dialog_bottom_tip);
        mDialog.findViewById(R.id.tv_bottom_tip_close).setOnClickListener(v -> mDialog.dismiss());
    }

    public TipDialog setText(String text) {
        ((TextView) mDialog.findViewById(R.id.tv_bottom_tip)).setText(text);
        return this;
    }

    public void show(int gravity) {
        Window window = mDialog.getWindow();
        window.setGravity(gravity);
        window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        mDialog.show();
    }
}
