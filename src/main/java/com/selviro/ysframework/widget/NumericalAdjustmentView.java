/*
 * A horizontal control with a minus button, a value shown as mm:ss and a plus button, holding a
 * number of seconds. A button click first asks the optional click listener, which can take over by
 * returning true; otherwise the value moves by mStep, is clamped to 60 to 3600 seconds, and the
 * change listener hears only real changes. setCurrent sets the value directly, without clamping or
 * notifying.
 */
package com.selviro.ysframework.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.Locale;

/**
 *    desc   : 时间调节：减、时间(mm:ss)、加，单位秒
 */
public class NumericalAdjustmentView extends LinearLayout {
    private final TextView mSub;
    private final TextView mValue;
    private final TextView mAdd;
    private int mCurrent;
    /**
     * Default step is 60 seconds and the bounds are 60 to 3600; only the step has a setter.
     */
    private int mStep = 60;
    private int mMin = 60;
    private int mMax = 60 * 60;
    private OnNumericalChangeListener mChangeListener;
    private OnNumericalClickListener mClickListener;

    public interface OnNumericalChangeListener {
        void onChange(int newValue);
    }

    /** 返回 true 表示已处理，不再按步长调整 */
    public interface OnNumericalClickListener {
        boolean onSubClick(int current);

        boolean onAddClick(int current);
    }

    public NumericalAdjustmentView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setGravity(Gravity.CENTER_VERTICAL);
        mSub = button("－");
        mValue = new TextView(context);
        mValue.setTextSize(18);
        mValue.setTextColor(0xFF333333);
        mValue.setPadding(24, 0, 24, 0);
        mAdd = button("＋");
        addView(mSub);
        addView(mValue);
        addView(mAdd);
        mSub.setOnClickListener(v -> {
            // The listener gets the value before any change; returning true skips the step change.
            if (mClickListener == null || !mClickListener.onSubClick(mCurrent)) {
                change(mCurrent - mStep);
            }
        });
        mAdd.setOnClickListener(v -> {
            if (mClickListener == null || !mClickListener.onAddClick(mCurrent)) {
                change(mCurrent + mStep);
            }
        });
        show();
    }

    private TextView button(String text) {
        TextView button = new TextView(getContext());
        button.setText(text);
        button.setTextSize(20);
        button.setTextColor(0xFFFF6B8B);
        button.setPadding(20, 4, 20, 4);
        return button;
    }

    private void change(int value) {
        // For example, current 3570 plus step 60 gives 3630, clamped to 3600; a further add gives
        // 3600 again, so nothing changes and no listener is called.
        int clamped = Math.max(mMin, Math.min(mMax, value));
        if (clamped != mCurrent) {
            mCurrent = clamped;
            show();
            if (mChangeListener != null) {
                mChangeListener.onChange(mCurrent);
            }
        }
    }

    private void show() {
        mValue.setText(getFormatData());
    }

    public void setOnNumericalChangeListener(OnNumericalChangeListener listener) {
        mChangeListener = listener;
    }

    public void setOnNumericalClickListener(OnNumericalClickListener listener) {
        mClickListener = listener;
    }

    public void setStep(int step) {
        mStep = step;
    }

    public void setBtnVisibility(boolean visible) {
        // INVISIBLE keeps the buttons' space, so the value text does not shift.
        mSub.setVisibility(visible ? VISIBLE : INVISIBLE);
        mAdd.setVisibility(visible ? VISIBLE : INVISIBLE);
    }

    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        mSub.setEnabled(enabled);
        mAdd.setEnabled(enabled);
        // Dims the buttons to show the disabled state; the value text stays fully opaque.
        mSub.setAlpha(enabled ? 1f : 0.4f);
        mAdd.setAlpha(enabled ? 1f : 0.4f);
    }

    public int getCurrent() {
        return mCurrent;
    }

    public void setCurrent(int current) {
        // Not clamped and not reported to the change listener, so any value given is shown as is.
        mCurrent = current;
        show();
    }

    public String getFormatData() {
        // Minutes can reach two digits or more: 3600 shows as 60:00, and 90 as 01:30.
        return String.format(Locale.CHINA, "%02d:%02d", mCurrent / 60, mCurrent % 60);
    }
}
