/*
 * Base builder for the app's dialogs on the ui_dialog layout, which has a title, a container for
 * custom content, and cancel and confirm buttons. Subclasses add their body with setCustomView and
 * override onClick, which the constructor registers for both buttons. Calling autoDismiss there
 * closes the dialog unless setAutoDismiss(false) was used. The self-typed parameter B lets the
 * chained setters return the subclass builder.
 */
package com.selviro.ysframework.ui.common.dialog;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.hjq.base.BaseDialog;
import com.selviro.ysframework.R;

/**
 *    desc   : 项目通用的对话框：标题、自定义内容、取消和确定按钮
 */
public final class CommonDialog {

    /**
     * The casts of this to B rely on subclasses declaring themselves as B, as
     * MessageDialog.Builder does.
     */
    @SuppressWarnings("unchecked")
    public static class Builder<B extends Builder<?>> extends BaseDialog.Builder<B> {
        private boolean mAutoDismiss = true;
        private final ViewGroup mContainer;
        private final TextView mTitleView;
        private final TextView mCancelView;
        private final TextView mConfirmView;

        public Builder(Context context) {
            super(context);
            setContentView(R.layout.ui_dialog);
            // Width is four fifths of the screen. For example, 1080 px gives 864 px.
            setWidth(context.getResources().getDisplayMetrics().widthPixels * 4 / 5);
            mContainer = findViewById(R.id.ll_ui_container);
            mTitleView = findViewById(R.id.tv_ui_title);
            mCancelView = findViewById(R.id.tv_ui_cancel);
            mConfirmView = findViewById(R.id.tv_ui_confirm);
            setOnClickListener(R.id.tv_ui_cancel, R.id.tv_ui_confirm);
        }

        public B setCustomView(int id) {
            // Inflating with the container as parent but not attaching it gives the view the
            // container's layout params.
            return setCustomView(LayoutInflater.from(getContext()).inflate(id, mContainer, false));
        }

        public B setCustomView(View view) {
            // Index 1 inserts after the container's first child, so the container must already
            // hold at least one child.
            mContainer.addView(view, 1);
            return (B) this;
        }

        public B setTitle(int id) {
            return setTitle(getString(id));
        }

        public B setTitle(CharSequence text) {
            mTitleView.setText(text);
            // Null or empty text hides the title view.
            mTitleView.setVisibility(text == null || text.length() == 0 ? View.GONE : View.VISIBLE);
            return (B) this;
        }

        public B setCancel(int id) {
            return setCancel(getString(id));
        }

        public B setCancel(CharSequence text) {
            mCancelView.setText(text);
            // Null or empty text hides the button, which is how the tip dialogs keep only confirm.
            mCancelView.setVisibility(text == null || text.length() == 0 ? View.GONE : View.VISIBLE);
            return (B) this;
        }

        public B setConfirm(int id) {
            return setConfirm(getString(id));
        }

        public B setConfirm(CharSequence text) {
            // Unlike cancel, confirm stays visible even with empty text.
            mConfirmView.setText(text);
            return (B) this;
        }

        public B setAutoDismiss(boolean dismiss) {
            mAutoDismiss = dismiss;
            return (B) this;
        }

        public void autoDismiss() {
            // Subclasses call this from onClick, so buttons close the dialog unless auto-dismiss
            // was turned off.
            if (mAutoDismiss) {
                dismiss();
            }
        }
    }
}
