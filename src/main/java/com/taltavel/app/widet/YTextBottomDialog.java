/*
 * Bottom dialog with a remark field; tapping upload hands the trimmed text to the listener, then
 * closes the dialog.
 */
package com.taltavel.app.widet;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.EditText;

import com.dasiku.yibeinuo.R;

/**
 * 底部输入备注的弹窗，提交后关闭
 */
public class YTextBottomDialog extends Dialog {

    public interface YTextListener {
        void onClickUpload(YTextBottomDialog dialog, String remark);
    }

    public YTextBottomDialog(Context context, YTextListener listener) {
        super(context, R.style.public_BaseDialogStyle);
        setContentView(R.layout.dialog_text_bottom);
        EditText input = findViewById(R.id.ed_remark);
        findViewById(R.id.tv_remark_upload).setOnClickListener(v -> {
            // Whitespace-only input arrives as an empty string, and the dialog is passed along so
            // the listener can use it before dismiss runs.
            listener.onClickUpload(this, input.getText().toString().trim());
            dismiss();
        });
        getWindow().setGravity(Gravity.BOTTOM);
        getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    }
}
