/*
 * Two-button titled prompt: a TipDialog that passes both the sure and cancel listeners straight
 * through and changes nothing else.
 */
package com.taltavel.app.widet;

import android.content.Context;
import android.view.View;

import com.taltavel.widget.TipDialog;

/**
 * 带标题、两个按钮的提示框
 */
public class YxzDialog extends TipDialog {

    public YxzDialog(Context context, View.OnClickListener sure, View.OnClickListener cancel) {
        super(context, sure, cancel);
    }
}
