/*
 * Image view that draws a rotating arc and keeps itself animating. Each frame draws the arc at the
 * current angle, advances the angle, and schedules the next frame while the view is visible; the
 * type sets the arc length.
 */
package com.elnovo.jjs.elnovo.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

/**
 * 转圈的加载动画
 */
public class ZLoadingView extends AppCompatImageView {
    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF mRect = new RectF();
    private Z_TYPE mType = Z_TYPE.ROTATE_CIRCLE;
    private float mAngle;

    public ZLoadingView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setStrokeCap(Paint.Cap.ROUND);
    }

    public void setLoadingBuilder(Z_TYPE type) {
        mType = type;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // The arc fits the shorter side and is inset by one stroke width: a 100x80 view gives size
        // 80, stroke 8 and bounds from 8 to 72.
        float size = Math.min(getWidth(), getHeight());
        float stroke = size / 10f;
        mPaint.setStrokeWidth(stroke);
        mPaint.setColorFilter(getColorFilter());
        mRect.set(stroke, stroke, size - stroke, size - stroke);
        // ROTATE_CIRCLE draws three quarters of a circle; any other type draws a quarter.
        float sweep = mType == Z_TYPE.ROTATE_CIRCLE ? 270f : 90f;
        canvas.drawArc(mRect, mAngle, sweep, false, mPaint);
        // Only a visible view schedules another frame, so the loop stops while the view is hidden
        // and resumes on its next draw.
        if (getVisibility() == VISIBLE) {
            // Adds 10 degrees per frame and wraps at 360, so 350 becomes 0.
            mAngle = (mAngle + 10f) % 360f;
            postInvalidateOnAnimation();
        }
    }
}
