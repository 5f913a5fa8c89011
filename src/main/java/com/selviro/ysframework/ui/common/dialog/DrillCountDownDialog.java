/*
 * Countdown dialog that cannot be cancelled. Once shown, tick displays 3, 2, 1 one second apart,
 * then the go text, and calls the listener with 3, 2, 1 and 0. It dismisses itself half a second
 * after 0. mCurrent is never reset, so one builder runs a single countdown.
 */
package com.selviro.ysframework.ui.common.dialog;

import android.content.Context;
import android.widget.TextView;

import com.hjq.base.BaseDialog;
import com.selviro.ysframework.R;

/**
 *    desc   : 开始前的倒计时 3、2、1，每一步回调剩余数(0 为开始)，结束时关闭
 */
public final class DrillCountDownDialog {

    public interface OnListener {
        void onTick(BaseDialog dialog, int count);
    }

    public static final class Builder extends BaseDialog.Builder<Builder> {
        private static final int START = 3;
        private final TextView mCount;
        private OnListener mListener;
        private int mCurrent = START;

        public Builder(Context context) {
            super(context);
            setContentView(R.layout.drill_count_down_dialog);
            setCancelable(false);
            mCount = findViewById(R.id.tv_count_down);
            // The countdown starts on show, so setListener must be called before show to receive
            // the first tick.
            addOnShowListener(dialog -> tick());
        }

        public Builder setListener(OnListener listener) {
            mListener = listener;
            return this;
        }

        private void tick() {
            // Stops the posted chain once the dialog is gone.
            if (!isShowing()) {
                return;
            }
            mCount.setText(mCurrent > 0 ? String.valueOf(mCurrent) : getString(R.string.go));
            if (mListener != null) {
                mListener.onTick(getDialog(), mCurrent);
            }
            if (mCurrent == 0) {
                // The 500 ms delay keeps the go text visible before the dialog closes.
                postDelayed(this::dismiss, 500);
                return;
            }
            mCurrent--;
            postDelayed(this::tick, 1000);
        }
    }
}
