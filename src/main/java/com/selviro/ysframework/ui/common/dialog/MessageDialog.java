/*
 * Message dialog built on CommonDialog: a text body plus the inherited title and buttons. onClick
 * dismisses first, unless auto-dismiss is off, and then sends confirm or cancel to the optional
 * listener. OnListener gives onCancel an empty default, so a lambda only has to handle confirm.
 */
package com.selviro.ysframework.ui.common.dialog;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.hjq.base.BaseDialog;
import com.selviro.ysframework.R;

/**
 *    desc   : 消息对话框
 */
public final class MessageDialog {

    public static final class Builder extends CommonDialog.Builder<Builder> {
        private OnListener mListener;
        private final TextView mMessageView;

        public Builder(Context context) {
            super(context);
            // Puts the message layout into the shared container.
            setCustomView(R.layout.message_dialog);
            mMessageView = findViewById(R.id.tv_message_message);
        }

        public Builder setMessage(int id) {
            return setMessage(getString(id));
        }

        public Builder setMessage(CharSequence text) {
            mMessageView.setText(text);
            return this;
        }

        public Builder setListener(OnListener listener) {
            mListener = listener;
            return this;
        }

        @Override
        public void onClick(View view) {
            // The dialog is dismissed before the listener runs, so the listener receives an
            // already dismissed dialog.
            autoDismiss();
            if (mListener == null) {
                return;
            }
            if (view.getId() == R.id.tv_ui_confirm) {
                mListener.onConfirm(getDialog());
            } else if (view.getId() == R.id.tv_ui_cancel) {
                mListener.onCancel(getDialog());
            }
        }
    }

    public interface OnListener {
        void onConfirm(BaseDialog dialog);

        /**
         * An empty default lets callers ignore cancel.
         */
        default void onCancel(BaseDialog dialog) {
        }
    }
}
