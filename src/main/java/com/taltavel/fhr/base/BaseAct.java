/*
 * Base for the fetal-monitor activities. It wires the title bar's back view to finish and owns one
 * lazily built, non-cancelable loading dialog that every showProgressHUD call reuses. onDestroy
 * dismisses that dialog so it doesn't outlive the activity's window.
 */
package com.taltavel.fhr.base;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.dasiku.yibeinuo.R;

/**
 * 胎心页面的基类：标题栏返回键和加载框
 */
public class BaseAct extends AppCompatActivity {
    private Dialog mProgressHUD;

    /** 标题栏的返回键关闭页面 */
    public void setUpNavigationBar(View titleBar) {
        if (titleBar == null) {
            return;
        }
        View back = titleBar.findViewById(R.id.iv_basetitle_leftimg);
        if (back != null) {
            back.setOnClickListener(v -> finish());
        }
    }

    public void showProgressHUD(Context context, String message) {
        if (mProgressHUD == null) {
            // Built once with the first context passed in. Later calls only change the message
            // text.
            mProgressHUD = new Dialog(context, R.style.public_BaseDialogStyle);
            mProgressHUD.setContentView(R.layout.dialog_progress_hud);
            mProgressHUD.setCancelable(false);
        }
        TextView text = mProgressHUD.findViewById(R.id.tv_hud_message);
        text.setText(message);
        // A null or empty message hides the text view.
        text.setVisibility(message == null || message.isEmpty() ? View.GONE : View.VISIBLE);
        // The dialog is not shown once the activity is finishing, and it is not shown a second
        // time while already visible.
        if (!isFinishing() && !mProgressHUD.isShowing()) {
            mProgressHUD.show();
        }
    }

    public void dismissProgressHUD() {
        if (mProgressHUD != null && mProgressHUD.isShowing()) {
            mProgressHUD.dismiss();
        }
    }

    /** 请求没有到达服务器：关掉加载框并提示 */
    public void showNetworkError() {
        dismissProgressHUD();
        Toast.makeText(this, "网络异常，请稍后重试", Toast.LENGTH_SHORT).show();
    }

    /** 页面布局随屏幕调整，子类按需重写 */
    public void updateViewFrame() {
    }

    @Override
    protected void onDestroy() {
        // Dismissed before super.onDestroy so the dialog's window is gone before the activity is
        // torn down.
        dismissProgressHUD();
        super.onDestroy();
    }
}
