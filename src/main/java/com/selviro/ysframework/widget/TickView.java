/*
 * A gauge that draws a 240-degree grey track, a pink arc for the value out of 150, and the value
 * as centred text.
 */
package com.selviro.ysframework.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 *    desc   : 压力表盘 0-150，指针和数值
 */
public class TickView extends View {
    private static final int MAX = 150;
    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF mRect = new RectF();
    private int mValue;

    public TickView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mPaint.setTextAlign(Paint.Align.CENTER);
    }

    public void updateData(int value) {
        // Values are clamped to 0 to 150, so the pink arc never goes past the track.
        mValue = Math.max(0, Math.min(MAX, value));
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float size = Math.min(getWidth(), getHeight());
        float stroke = size / 14f;
        mRect.set(stroke, stroke, size - stroke, size - stroke);
        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setStrokeWidth(stroke);
        mPaint.setColor(0xFFEEEEEE);
        // Starts at 150 degrees, measured clockwise from 3 o'clock, and sweeps 240, leaving a gap
        // at the bottom; a value of 75 sweeps 120 degrees.
        canvas.drawArc(mRect, 150, 240, false, mPaint);
        mPaint.setColor(0xFFFF6B8B);
        canvas.drawArc(mRect, 150, 240f * mValue / MAX, false, mPaint);
        mPaint.setStyle(Paint.Style.FILL);
        mPaint.setTextSize(size / 5);
        mPaint.setColor(0xFF333333);
        // The baseline is moved down by a fourteenth of the size so the digits sit near the
        // centre.
        canvas.drawText(String.valueOf(mValue), size / 2, size / 2 + size / 14, mPaint);
    }
}
