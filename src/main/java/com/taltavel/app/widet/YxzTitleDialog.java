/*
 * Titled one-button notice. The constructor passes no cancel listener and hides cancel. The
 * setters are narrowed to YxzTitleDialog for chaining, and setBtnText relabels the sure button.
 */
package com.taltavel.app.widet;

import android.content.Context;
import android.view.View;

import com.taltavel.widget.TipDialog;

/**
 * 标题、一段提示和一个按钮
 */
public class YxzTitleDialog extends TipDialog {

    public YxzTitleDialog(Context context, View.OnClickListener onButton) {
        super(context, onButton, null);
        hideCancel();
    }

    @Override
    public YxzTitleDialog setTitle(String title) {
        return (YxzTitleDialog) super.setTitle(title);
    }

    @Override
    public YxzTitleDialog setContent(String content) {
        return (YxzTitleDialog) super.setContent(content);
    }

    public YxzTitleDialog setBtnText(String text) {
        // Wraps the inherited setSureBtnText, and the cast works only if that setter returns this
        // dialog.
        return (YxzTitleDialog) setSureBtnText(text);
    }
}
