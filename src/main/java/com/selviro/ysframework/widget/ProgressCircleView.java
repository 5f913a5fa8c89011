/*
 * A ring progress view: a grey full circle with a pink arc drawn clockwise from the top, sized by
 * mProgress out of 100. setProgress either jumps to the value or animates to it over 300 ms,
 * redrawing on each animation frame.
 */
package com.selviro.ysframework.widget;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 *    desc   : 环形进度 0-100
 */
public class ProgressCircleView extends View {
    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF mRect = new RectF();
    private float mProgress;
    private boolean mAnimatorEnable = true;

    public ProgressCircleView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setStrokeCap(Paint.Cap.ROUND);
    }

    public void setAnimatorEnable(boolean enable) {
        mAnimatorEnable = enable;
    }

    public void setProgress(int progress) {
        if (mAnimatorEnable) {
            // Animates from the value currently drawn, so a new call starts from where the ring is
            // now.
            ValueAnimator animator = ValueAnimator.ofFloat(mProgress, progress);
            animator.setDuration(300);
            animator.addUpdateListener(a -> {
                mProgress = (float) a.getAnimatedValue();
                invalidate();
            });
            animator.start();
        } else {
            mProgress = progress;
            invalidate();
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Stroke is a twelfth of the smaller side and the rect is inset by one stroke; a 120 px
        // view gets a 10 px stroke and a rect from 10 to 110.
        float stroke = Math.min(getWidth(), getHeight()) / 12f;
        mPaint.setStrokeWidth(stroke);
        mRect.set(stroke, stroke, getWidth() - stroke, getHeight() - stroke);
        mPaint.setColor(0xFFEEEEEE);
        canvas.drawArc(mRect, 0, 360, false, mPaint);
        mPaint.setColor(0xFFFF6B8B);
        // -90 degrees is 12 o'clock; progress 25 sweeps 90 degrees.
        canvas.drawArc(mRect, -90, 360 * mProgress / 100f, false, mPaint);
    }
}
