/*
 * Shows a confirmation dialog built from an inflated layout, with a confirm row, a cancel row and
 * an optional row of two underlined links that open WebVC (type 1 for the user agreement, type 0
 * for the privacy policy). The constructor inflates the view and wires both rows. The chainable
 * setters change texts on that same view. show then wraps it in a Dialog. The Dialog field stays
 * null until show runs; isShowing and dismiss check for that, but the row handlers and
 * dismissStrongly use it directly, so show must come first.
 */
package com.elnovo.jjs.elnovo.privacy;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.text.Html;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dasiku.yibeinuo.R;

public class TJMakeSureDialog {

    /**
     * Created only in show, so it is null before that, and each show call replaces it.
     */
    private Dialog alertDialog;

    private View mView;

    private Context mContext;
    private OnDialogCancelListener mCancelListener;
    private TextView mBtnSure;
    private TextView mBtnCancel;

    /**
     * isAgree only controls whether the link row is visible. The listener runs after the confirm
     * row has already dismissed the dialog.
     */
    public TJMakeSureDialog(Context mContext, boolean isAgree, View.OnClickListener listener) {
        this.mContext = mContext;
        initAgreeUI(isAgree);
        initEvent(listener, true);
    }

    /**
     * With isDismiss true, each row closes the dialog before calling its callback. The cancel row
     * reads mCancelListener at click time, so a setCancelListener call after construction still
     * takes effect.
     */
    private void initEvent(View.OnClickListener listener, boolean isDismiss) {
        mView.findViewById(R.id.rlv_sure).setOnClickListener(view -> {
            if (isDismiss) {
                alertDialog.dismiss();
            }
            if (listener != null) {
                listener.onClick(view);
            }
        });

        mView.findViewById(R.id.rlv_cancle).setOnClickListener(view -> {
            if (isDismiss) {
                alertDialog.dismiss();
            }
            if (mCancelListener != null) {
                mCancelListener.onCancelClick();
            }
        });
    }

    private void initAgreeUI(boolean isShowAgree) {

        // Inflated with no parent, so the size comes from the LayoutParams passed in show.
        mView = LayoutInflater.from(mContext).inflate(R.layout.popup_agree_first_makesure_layout, null);
        mBtnSure = (TextView) mView.findViewById(R.id.button_sure);
        mBtnCancel = (TextView) mView.findViewById(R.id.button_cancle);
        RelativeLayout rlv_agree = (RelativeLayout) mView.findViewById(R.id.rlv_agree);
        TextView tv_login_agree = (TextView) mView.findViewById(R.id.tv_login_agree);
        TextView tvPrivacy = (TextView) mView.findViewById(R.id.tvPrivacy);
        // Html.fromHtml is used here only to underline the text, marking it as a link.
        tv_login_agree.setText(Html.fromHtml("<u>《用户协议》</u>"));
        tvPrivacy.setText(Html.fromHtml("<u>《隐私政策》</u>"));
        if (isShowAgree) {
            rlv_agree.setVisibility(View.VISIBLE);
        } else {
            rlv_agree.setVisibility(View.GONE);
        }
        // The "type" extra picks the page WebVC loads: 1 here, 0 for the privacy link below.
        tv_login_agree.setOnClickListener(v -> {
            Intent intent = new Intent(mContext, WebVC.class);
            intent.putExtra("type", 1);
            mContext.startActivity(intent);
        });
        tvPrivacy.setOnClickListener(v -> {
            Intent intent = new Intent(mContext, WebVC.class);
            intent.putExtra("type", 0);
            mContext.startActivity(intent);
        });
    }

    public void show(int screenMargin) {
        alertDialog = new Dialog(mContext, R.style.tjoy_dialog_style);
        // Width is the screen width minus screenMargin converted from dp, and height wraps the
        // content, so the margin is split between both sides of the centred dialog.
        alertDialog.setContentView(mView, new ViewGroup.LayoutParams(AppUtils.getWidth(mContext) - AppUtils.dip2px(mContext, screenMargin), RelativeLayout.LayoutParams.WRAP_CONTENT));
        alertDialog.getWindow().setGravity(Gravity.CENTER);
        alertDialog.setCanceledOnTouchOutside(false);
        alertDialog.show();
        // Returning true for every key consumes the back key, so together with the outside-touch
        // setting only the two rows can close the dialog.
        alertDialog.setOnKeyListener((dialog, keyCode, event) -> true);
    }

    /**
     * Looks the views up by id on each call, so it works before or after show.
     */
    public TJMakeSureDialog setTitleAndCotent(String title, String content) {
        ((TextView) mView.findViewById(R.id.tv_title)).setText(title);
        ((TextView) mView.findViewById(R.id.tv_content)).setText(content);
        return this;
    }

    public TJMakeSureDialog setBtnText(String sureText, String cancleText) {
        ((TextView) mView.findViewById(R.id.button_sure)).setText(sureText);
        ((TextView) mView.findViewById(R.id.button_cancle)).setText(cancleText);
        return this;
    }

    public TJMakeSureDialog setBtnSureText(String sureText) {
        mBtnSure.setText(sureText);
        return this;
    }
    /**
     * Besides setting the text, it forces the cancel button visible. The null check skips both
     * steps when the layout has no such id.
     */
    public TJMakeSureDialog setBtnCancelText(String sureText) {
        if (null != mBtnCancel){
            mBtnCancel.setText(sureText);
            mBtnCancel.setVisibility(View.VISIBLE);
        }
        return this;
    }

    public boolean isShowing() {
        if (alertDialog == null) {
            return false;
        }
        return alertDialog.isShowing();
    }

    /**
     * Does nothing before show has run or when the dialog is already hidden.
     */
    public void dismiss() {
        if (isShowing()) {
            alertDialog.dismiss();
        }
    }

    /**
     * Skips the showing check and swallows any exception from dismiss, including the
     * NullPointerException raised when show never ran.
     */
    public void dismissStrongly() {
        try {
            alertDialog.dismiss();
        } catch (Exception e) {
        }
    }

    /**
     * Same effect as setBtnSureText.
     */
    public TJMakeSureDialog setOkText(String okText) {
        mBtnSure.setText(okText);
        return this;
    }

    public TJMakeSureDialog setCancelListener(OnDialogCancelListener listener) {
        this.mCancelListener = listener;
        return this;
    }

    public interface OnDialogCancelListener {
        void onCancelClick();
    }

    /**
     * 设置点击事件，点击取消后自动dismiss弹窗
     */
    public void setEvent(View.OnClickListener listener) {
        // Replaces both handlers set in the constructor. The confirm row no longer dismisses the
        // dialog by itself, and cancel now calls the cancel callback before dismissing rather than
        // after.
        mView.findViewById(R.id.rlv_sure).setOnClickListener(listener);

        mView.findViewById(R.id.rlv_cancle).setOnClickListener(view -> {
            if (mCancelListener != null) {
                mCancelListener.onCancelClick();
            }
            alertDialog.dismiss();
        });
    }
}
