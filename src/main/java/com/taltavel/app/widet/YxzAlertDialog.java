/*
 * Titled prompt with sure and cancel buttons built on TipDialog. Its setters are overridden only
 * to narrow the return type to YxzAlertDialog, so chained calls keep the subclass type.
 */
package com.taltavel.app.widet;

import android.content.Context;
import android.view.View;

import com.taltavel.widget.TipDialog;

/**
 * 带标题的提示框
 */
public class YxzAlertDialog extends TipDialog {

    public YxzAlertDialog(Context context, View.OnClickListener sure, View.OnClickListener cancel) {
        super(context, sure, cancel);
    }

    @Override
    public YxzAlertDialog setTitle(String title) {
        // The cast succeeds only if the base setter hands back this same dialog. Any other return
        // type would throw ClassCastException, and the same holds for the three setters below.
        return (YxzAlertDialog) super.setTitle(title);
    }

    @Override
    public YxzAlertDialog setContent(String content) {
        return (YxzAlertDialog) super.setContent(content);
    }

    @Override
    public YxzAlertDialog setSureBtnText(String text) {
        return (YxzAlertDialog) super.setSureBtnText(text);
    }

    @Override
    public YxzAlertDialog hideCancel() {
        return (YxzAlertDialog) super.hideCancel();
    }
}
