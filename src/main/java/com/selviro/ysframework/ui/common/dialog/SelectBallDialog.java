/*
 * Builds a dialog where the user picks one of six preset radio options or, when the custom panel
 * is shown, sets three numbers (shrink seconds, relax seconds and count) through drop-down list
 * popups. setData seeds the radio selection, the three numbers and the panel's visibility. Each
 * popup pick writes both the label and the matching field, so the fields always hold the latest
 * values. On confirm, the checked radio becomes a sequence number from 1 to 6 (0 if none) and is
 * passed with the three fields to OnListener.onConfirm.
 */
package com.selviro.ysframework.ui.common.dialog;

import android.content.Context;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.hjq.base.BaseDialog;
import com.selviro.ysframework.R;
import com.selviro.ysframework.aop.SingleClick;
import com.selviro.ysframework.ui.common.popup.ListPopup;

import java.util.ArrayList;
import java.util.List;

public final class SelectBallDialog {
    public static final class Builder
            extends CommonDialog.Builder<MessageDialog.Builder> {

        /**
         * setData selects a button by child position (seq - 1), while confirm reads the selection
         * back by the ids radio_1 to radio_6. The two agree only if the children appear in that id
         * order.
         */
        private final RadioGroup radio_group;
        private final View layout_custom;
        private final TextView tv_shrink_time;
        private final TextView tv_relax_time;
        private final TextView tv_count;
        private OnListener mListener;


        private boolean isCustom;
        /**
         * These hold the values reported by onConfirm. They start from setData, are replaced by
         * popup picks, and are reported even when the custom panel is hidden.
         */
        private int shrinkTime;
        private int relaxTime;
        private int count;

        public Builder(Context context) {
            super(context);

            setCustomView(R.layout.select_ball_dialog);
            radio_group = (RadioGroup) findViewById(R.id.radio_group);
            layout_custom = findViewById(R.id.layout_custom);
            tv_shrink_time = (TextView) findViewById(R.id.tv_shrink_time);
            tv_relax_time = (TextView) findViewById(R.id.tv_relax_time);
            tv_count = (TextView) findViewById(R.id.tv_count);

            // Registers the three custom rows so that tapping one opens its value popup in
            // onClick.
            setOnClickListener(R.id.layout_shrink, R.id.layout_relax, R.id.layout_count);
        }

        /**
         * seq checks the radio child at index seq - 1, so 3 checks the third child. A seq of 0 or
         * less leaves the current check alone, and seq must not exceed the child count. The three
         * numbers are always stored but are written to the labels only when isCustom is true; the
         * times get an "s" suffix, so shrinkTime 5 shows "5s".
         */
        public Builder setData(boolean isCustom,/* 1~6 如果是custom误传 */ int seq, int shrinkTime, int relaxTime, int count) {
            this.isCustom=isCustom;
            this.shrinkTime = shrinkTime;
            this.relaxTime = relaxTime;
            this.count = count;

            if (seq>0) {
                RadioButton radioButton=(RadioButton) radio_group.getChildAt(seq - 1);
                radioButton.setChecked(true);
            }
            layout_custom.setVisibility(isCustom? View.VISIBLE: View.GONE);
            if (isCustom) {
                tv_shrink_time.setText(shrinkTime + "s");
                tv_relax_time.setText(relaxTime + "s");
                tv_count.setText(String.valueOf(count));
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

            // The popup is as wide as the tapped row and four rows tall, offering 2 to 10. Picking
            // "7" shows "7s" and sets shrinkTime to 7.
            if (id == R.id.layout_shrink) {
                new ListPopup.Builder(getContext())
                        .setWidth(v.getWidth())
                        .setHeight(v.getHeight() * 4)
                        .setList("2", "3", "4", "5", "6", "7", "8", "9", "10")
                        .setListener(
                                (ListPopup.OnListener<String>) (basePopupWindow, position, item) -> {
                                    tv_shrink_time.setText(item + "s");
                                    shrinkTime = Integer.valueOf(item);
                                }
                        )
                        .showAsDropDown(v);
            } else if (id == R.id.layout_relax) {

                // Offers the same choices as the shrink popup, but the pick updates the relax
                // label and relaxTime.
                new ListPopup.Builder(getContext())
                        .setWidth(v.getWidth())
                        .setHeight(v.getHeight() * 4)
                        .setList("2", "3", "4", "5", "6", "7", "8", "9", "10")
                        .setListener(
                                (ListPopup.OnListener<String>) (basePopupWindow, position, item) -> {

                                    tv_relax_time.setText(item + "s");
                                    relaxTime = Integer.valueOf(item);
                                }
                        )
                        .showAsDropDown(v);
            } else if (id == R.id.layout_count) {

                // Builds the 81 strings "20" through "100". Unlike the time labels, the count
                // label gets no "s" suffix.
                List<String> listCount = new ArrayList<>();
                for (int i = 20; i <= 100; i++) {
                    listCount.add(String.valueOf(i));
                }

                new ListPopup.Builder(getContext())
                        .setWidth(v.getWidth())
                        .setHeight(v.getHeight() * 4)
                        .setList(listCount)
                        .setListener(
                                (ListPopup.OnListener<String>) (basePopupWindow, position, item) -> {
                                    tv_count.setText(item);
                                    count = Integer.valueOf(item);
                                }
                        )
                        .showAsDropDown(v);

            } else if (id == R.id.tv_ui_confirm) {
                // autoDismiss is called before the listener check, so it runs whether or not a
                // listener is set.
                autoDismiss();
                if (mListener == null) {
                    return;
                }
                // Maps the checked radio id to 1 to 6. When none of the listed buttons is checked,
                // the switch matches nothing and seq stays 0.
                int seq=0;
                switch (radio_group.getCheckedRadioButtonId()) {
                    case R.id.radio_1:
                        seq=1;
                        break;
                    case R.id.radio_2:
                        seq=2;
                        break;
                    case R.id.radio_3:
                        seq=3;
                        break;
                    case R.id.radio_4:
                        seq=4;
                        break;
                    case R.id.radio_5:
                        seq=5;
                        break;
                    case R.id.radio_6:
                        seq=6;
                        break;
                }
                mListener.onConfirm(getDialog(), seq, shrinkTime, relaxTime, count);
            } else if (id == R.id.tv_ui_cancel) {
                autoDismiss();
                if (mListener == null) {
                    return;
                }
                mListener.onCancel(getDialog());
            }
        }
    }

    /**
     * onCancel has an empty default, so callers only need to implement onConfirm.
     */
    public interface OnListener {
        /**
         * 点击确定
         * 1~6 如果是自定义 误传
         */
        void onConfirm(BaseDialog dialog, /* 如果是自定义 误传 */int seq, int shrink, int relax, int count);

        /**
         * 点击取消
         */
        default void onCancel(BaseDialog dialog) {
        }
    }
}
