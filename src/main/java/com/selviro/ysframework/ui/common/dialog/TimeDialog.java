/*
 * Builds a dialog with hour, minute and second wheels limited to 0–23, 0–59 and 0–59, can hide the
 * seconds wheel, and passes the chosen time to a listener when confirm is tapped.
 */
package com.selviro.ysframework.ui.common.dialog;

import android.content.Context;
import android.view.View;
import android.widget.NumberPicker;

import com.hjq.base.BaseDialog;
import com.selviro.ysframework.R;

/**
 *    desc   : 时间选择：时、分(、秒)
 */
public final class TimeDialog {

    public interface OnListener {
        void onSelected(BaseDialog dialog, int hour, int minute, int second);
    }

    public static final class Builder extends CommonDialog.Builder<Builder> {
        private final NumberPicker mHour;
        private final NumberPicker mMinute;
        private final NumberPicker mSecond;
        private OnListener mListener;

        public Builder(Context context) {
            super(context);
            setCustomView(R.layout.time_dialog);
            mHour = picker(R.id.np_time_hour, 23);
            mMinute = picker(R.id.np_time_minute, 59);
            mSecond = picker(R.id.np_time_second, 59);
        }

        /**
         * Looks the wheel up in the custom layout, so it only works after setCustomView in the
         * constructor; the range is always 0 to max.
         */
        private NumberPicker picker(int id, int max) {
            NumberPicker picker = findViewById(id);
            picker.setMinValue(0);
            picker.setMaxValue(max);
            return picker;
        }

        public Builder setHour(int hour) {
            mHour.setValue(hour);
            return this;
        }

        public Builder setMinute(int minute) {
            mMinute.setValue(minute);
            return this;
        }

        /**
         * Only hides the wheel; the result then reports 0 seconds instead of the wheel's value.
         */
        public Builder setIgnoreSecond() {
            mSecond.setVisibility(View.GONE);
            return this;
        }

        public Builder setListener(OnListener listener) {
            mListener = listener;
            return this;
        }

        @Override
        public void onClick(View view) {
            // Every button dismisses the dialog first; only confirm reaches the listener.
            autoDismiss();
            if (view.getId() == R.id.tv_ui_confirm && mListener != null) {
                mListener.onSelected(getDialog(), mHour.getValue(), mMinute.getValue(),
                        mSecond.getVisibility() == View.VISIBLE ? mSecond.getValue() : 0);
            }
        }
    }
}
