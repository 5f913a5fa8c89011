/*
 * Shows a dialog in the public_BaseDialogStyle theme; the nested Builder creates one and sets its
 * content from the given layout resource.
 */
package com.taltavel.widget;

import android.app.Dialog;
import android.content.Context;

import com.dasiku.yibeinuo.R;

/**
 * 按给定布局显示的确认框
 */
public class ConfirmDialog extends Dialog {

    public ConfirmDialog(Context context) {
        super(context, R.style.public_BaseDialogStyle);
    }

    public static class Builder {
        private final ConfirmDialog mDialog;

        public Builder(Context context, int layoutId) {
            mDialog = new ConfirmDialog(context);
            // Content is set once, in the constructor, so each Builder holds its own dialog.
            mDialog.setContentView(layoutId);
        }
    }
}
