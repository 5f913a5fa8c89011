/*
 * Wraps a themed Dialog built from one layout with an optional title, content, a red tip line, and
 * sure and cancel buttons. The setters return this so they can be chained before one of the show
 * methods. Either button dismisses the dialog before its callback runs. showTime adds a countdown
 * that presses sure when it ends.
 */
package com.taltavel.widget;

import android.app.Dialog;
import android.content.Context;
import android.os.CountDownTimer;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TextView;

import com.dasiku.yibeinuo.R;

/**
 * 提示框：标题(可无)、内容、确定和取消按钮，点按钮后关闭
 */
public class TipDialog {
    protected final Dialog mDialog;
    private final TextView mTitle;
    private final TextView mContent;
    private final TextView mSure;
    private final TextView mCancel;
    private long mCountDown;

    /**
     * sure is called without a null check, so it must be given, while cancel may be null.
     */
    public TipDialog(Context context, View.OnClickListener sure, View.OnClickListener cancel) {
        mDialog = new Dialog(context, R.style.public_BaseDialogStyle);
        mDialog.setContentView(R.layout.dialog_tip);
        mTitle = mDialog.findViewById(R.id.tv_tip_title);
        mContent = mDialog.findViewById(R.id.tv_tip_content);
        mSure = mDialog.findViewById(R.id.tv_tip_sure);
        mCancel = mDialog.findViewById(R.id.tv_tip_cancel);
        mSure.setOnClickListener(v -> {
            mDialog.dismiss();
            sure.onClick(v);
        });
        mCancel.setOnClickListener(v -> {
            mDialog.dismiss();
            if (cancel != null) {
                cancel.onClick(v);
            }
        });
    }

    public TipDialog setTitle(String title) {
        mTitle.setText(title);
        mTitle.setVisibility(View.VISIBLE);
        return this;
    }

    public TipDialog setContent(String content) {
        mContent.setText(content);
        return this;
    }

    public TipDialog setSureBtnText(String text) {
        mSure.setText(text);
        return this;
    }

    public TipDialog setCancelBtnText(String text) {
        mCancel.setText(text);
        return this;
    }

    public TipDialog setSureBtnBg(Drawable background) {
        mSure.setBackground(background);
        return this;
    }

    /** 红色的提示行 */
    public TipDialog setTip(String tip) {
        TextView view = mDialog.findViewById(R.id.tv_tip_tip);
        view.setText(tip);
        view.setVisibility(View.VISIBLE);
        return this;
    }

    /** showTime 的倒计时(毫秒)：到时按下确定 */
    public TipDialog setCountDownInterval(long millis) {
        mCountDown = millis;
        return this;
    }

    /** 显示，确定按钮上倒数秒数，到时自动确定 */
    public void showTime(int gravity) {
        show(gravity);
        CharSequence text = mSure.getText();
        // Ticks once a second for mCountDown milliseconds, which stays 0 unless
        // setCountDownInterval was called.
        new CountDownTimer(mCountDown, 1000) {
            @Override
            public void onTick(long left) {
                // (left + 999) / 1000 rounds up to whole seconds, so 4500 ms left shows 5s and
                // 4000 ms shows 4s. Appending to the label captured before the timer keeps the
                // suffixes from stacking.
                mSure.setText(text + "(" + (left + 999) / 1000 + "s)");
            }

            @Override
            public void onFinish() {
                // If the dialog is already closed, nothing is restored or clicked. Otherwise the
                // original label returns, and the click dismisses the dialog and calls sure.
                if (mDialog.isShowing()) {
                    mSure.setText(text);
                    mSure.performClick();
                }
            }
        }.start();
    }

    public TipDialog hideCancel() {
        mCancel.setVisibility(View.GONE);
        return this;
    }

    public void show(int gravity) {
        Window window = mDialog.getWindow();
        window.setGravity(gravity);
        // The window spans the full width, is as tall as its content, and is placed by the given
        // Gravity flags.
        window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        window.setWindowAnimations(R.style.DialogBottomAnim);
        mDialog.show();
    }
}
