/*
 * Shows a titled dialog with three radio options mapped to the project codes "B4", "B5" and "B6".
 * setData checks the option matching the current code and remembers that code. On confirm, the
 * checked option is turned back into a code and reported through OnListener only when it differs
 * from the remembered one.
 */
package com.selviro.ysframework.ui.common.dialog;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.hjq.base.BaseDialog;
import com.selviro.ysframework.R;
import com.selviro.ysframework.aop.SingleClick;

public final class SelectKfqStageDialog {
    public static final class Builder
            extends CommonDialog.Builder<MessageDialog.Builder> {

        private final RadioGroup radio_group;
        private OnListener mListener;


        /**
         * setData turns null into an empty string, so the switch on this field and the later
         * equals calls never see null.
         */
        private String oldProjectCode;

        public Builder(Context context) {
            super(context);

            setCustomView(R.layout.select_kfq_stage_dialog);
            radio_group = (RadioGroup) findViewById(R.id.radio_group);

            setTitle(R.string.kfqxl_stage_select_title);
        }

        public Builder setData(String projectCode) {
            this.oldProjectCode = projectCode==null?"":projectCode;
            int seq = 0;

            // An unknown or empty code leaves seq at 0, so no option is checked. "B5" checks the
            // second child, at index 1.
            switch (this.oldProjectCode) {
                case "B4":
                    seq = 1;
                    break;
                case "B5":
                    seq = 2;
                    break;
                case "B6":
                    seq = 3;
                    break;
            }
            if (seq > 0) {
                RadioButton radioButton = (RadioButton) radio_group.getChildAt(seq - 1);
                radioButton.setChecked(true);
            }
            return this;
        }

        public Builder setListener(OnListener listener) {
            mListener = listener;
            return this;
        }

        @SingleClick
        @Override
        public void onClick(View v) {
            int id = v.getId();

            if (id == R.id.tv_ui_confirm) {
                // The dialog is dismissed before any checks, so it closes even when nothing is
                // reported.
                autoDismiss();
                if (mListener == null) {
                    return;
                }
                String newProjectCode = "";
                switch (radio_group.getCheckedRadioButtonId()) {
                    case R.id.radio_1:
                        newProjectCode = "B4";
                        break;
                    case R.id.radio_2:
                        newProjectCode = "B5";
                        break;
                    case R.id.radio_3:
                        newProjectCode = "B6";
                        break;
                }
                // Nothing is reported when no option is checked or when the user kept the code set
                // by setData.
                if (TextUtils.isEmpty(newProjectCode) || newProjectCode.equals(oldProjectCode)) {
                    return;
                }

                // 这里需要判断 是否 切换了阶段
                if (!TextUtils.isEmpty(newProjectCode) && !TextUtils.isEmpty(oldProjectCode) && !oldProjectCode.equals(newProjectCode)) {
                    mListener.onConfirm(getDialog(), newProjectCode,true);
                } else {
                    mListener.onConfirm(getDialog(), newProjectCode,false);
                }


            } else if (id == R.id.tv_ui_cancel) {
                autoDismiss();
                if (mListener == null) {
                    return;
                }
                mListener.onCancel(getDialog());
            }
        }
    }

    public interface OnListener {
        /**
         * 点击确定
         */
        void onConfirm(BaseDialog dialog, String projectCode,boolean isChange);

        /**
         * 点击取消
         */
        default void onCancel(BaseDialog dialog) {
        }
    }
}
