/*
 * Draws total equal segments across its width, colouring the first current of them pink and the
 * rest grey; show sets both counts and the visibility.
 */
package com.selviro.ysframework.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 *    desc   : 分段进度：total 格中已完成 current 格
 */
public class ProgressStepView extends View {
    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private int mCurrent;
    private int mTotal;

    public ProgressStepView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void show(boolean visible, int current, int total) {
        setVisibility(visible ? VISIBLE : GONE);
        mCurrent = current;
        mTotal = total;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Nothing is drawn when total is 0 or less, which also avoids dividing by zero below.
        if (mTotal <= 0) {
            return;
        }
        float gap = getHeight() / 2f;
        // Gaps are half the height; width 320, height 20 and total 4 give gap 10 and segments of
        // (320 - 30) / 4 = 72.5.
        float width = (getWidth() - gap * (mTotal - 1)) / mTotal;
        for (int i = 0; i < mTotal; i++) {
            mPaint.setColor(i < mCurrent ? 0xFFFF6B8B : 0xFFEEEEEE);
            float left = i * (width + gap);
            canvas.drawRect(left, 0, left + width, getHeight(), mPaint);
        }
    }
}
