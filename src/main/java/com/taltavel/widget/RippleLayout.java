/*
 * Draws three fading rings that grow from the view's centre while a repeating animator runs. Start
 * creates the animator only once, each frame stores the progress and redraws, and stop cancels the
 * animator and clears the rings.
 */
package com.taltavel.widget;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.animation.LinearInterpolator;
import android.widget.RelativeLayout;

/**
 * 搜索设备时从中心向外扩散的波纹
 */
public class RippleLayout extends RelativeLayout {
    private static final int RIPPLES = 3;
    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private ValueAnimator mAnimator;
    private float mProgress;

    public RippleLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        // A ViewGroup skips onDraw by default, so without this the rings would never be drawn.
        setWillNotDraw(false);
        mPaint.setColor(Color.parseColor("#FF6B8B"));
    }

    public void startRippleAnimation() {
        if (mAnimator != null) {
            return;
        }
        mAnimator = ValueAnimator.ofFloat(0f, 1f);
        mAnimator.setDuration(2400);
        mAnimator.setRepeatCount(ValueAnimator.INFINITE);
        mAnimator.setInterpolator(new LinearInterpolator());
        mAnimator.addUpdateListener(a -> {
            mProgress = (float) a.getAnimatedValue();
            invalidate();
        });
        mAnimator.start();
    }

    public void stopRippleAnimation() {
        if (mAnimator != null) {
            mAnimator.cancel();
            mAnimator = null;
        }
        mProgress = 0f;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (mAnimator == null) {
            return;
        }
        float maxRadius = Math.min(getWidth(), getHeight()) / 2f;
        for (int i = 0; i < RIPPLES; i++) {
            // Rings are offset by a third of a cycle, so at progress 0.5 the phases are 0.5, 0.83
            // and 0.17. A phase sets the radius as a share of half the smaller side and the alpha
            // as 120 times what remains, so phase 0.5 gives alpha 60.
            float phase = (mProgress + (float) i / RIPPLES) % 1f;
            mPaint.setAlpha((int) (120 * (1 - phase)));
            canvas.drawCircle(getWidth() / 2f, getHeight() / 2f, maxRadius * phase, mPaint);
        }
    }
}
