/*
 * One-button notice on TipDialog. The constructor passes no cancel listener, labels the sure
 * button 确定 and hides cancel. Only setContent is narrowed for chaining.
 */
package com.taltavel.app.widet;

import android.content.Context;
import android.view.View;

import com.taltavel.widget.TipDialog;

/**
 * 一段提示和一个"确定"按钮
 */
public class YxzContentDialog extends TipDialog {

    public YxzContentDialog(Context context, View.OnClickListener onButton) {
        super(context, onButton, null);
        setSureBtnText("确定");
        hideCancel();
    }

    @Override
    public YxzContentDialog setContent(String content) {
        return (YxzContentDialog) super.setContent(content);
    }
}
