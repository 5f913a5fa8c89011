/*
 * Draws a row of vertical bars whose heights are percentages of the view height: the header bars
 * stay fixed, the body bars rotate one step per tick while running, and the footer bars come last.
 * start posts mStep, which bumps mShift and redraws, repeating every mDuration divided by the body
 * count so that a full rotation takes about mDuration. stop cancels the step and resets the shift.
 */
package com.taltavel.app.view.voiceWaveView;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * 播放语音时跳动的竖条：头、身、尾各段的高度(百分比)，播放时每个周期整体错位一格
 */
public class DskVoiceWaveView extends View {
    private final List<Integer> mHeader = new ArrayList<>();
    private final List<Integer> mBody = new ArrayList<>();
    private final List<Integer> mFooter = new ArrayList<>();
    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private int mGravity = Gravity.CENTER;
    private float mLineWidth = 10;
    private float mLineSpace = 5;
    private long mDuration = 500;
    private int mShift;
    private boolean mRunning;
    private final Runnable mStep = new Runnable() {
        @Override
        public void run() {
            mShift++;
            invalidate();
            if (mRunning) {
                // 500 ms with 5 body bars reposts every 100 ms; an empty body uses a divisor of 1.
                postDelayed(this, mDuration / Math.max(1, mBody.size()));
            }
        }
    };

    public DskVoiceWaveView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mPaint.setColor(0xFFFF6B8B);
    }

    public void setShowGravity(int gravity) {
        mGravity = gravity;
    }

    public void setLineWidth(float width) {
        mLineWidth = width;
    }

    public void setLineSpace(float space) {
        mLineSpace = space;
    }

    public void setDuration(long duration) {
        mDuration = duration;
    }

    public void setLineColor(int color) {
        mPaint.setColor(color);
    }

    public void addHeader(int percent) {
        mHeader.add(percent);
    }

    public void addBody(int percent) {
        mBody.add(percent);
    }

    public void addFooter(int percent) {
        mFooter.add(percent);
    }

    public void start() {
        // The guard keeps repeated start calls from posting a second loop.
        if (!mRunning) {
            mRunning = true;
            post(mStep);
        }
    }

    public void stop() {
        mRunning = false;
        removeCallbacks(mStep);
        mShift = 0;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        List<Integer> bars = new ArrayList<>(mHeader);
        for (int i = 0; i < mBody.size(); i++) {
            // The index is rotated by mShift: with body [30,60,90] and shift 1, the drawn order is
            // 60, 90, 30. An empty body skips the loop, so the modulo never divides by 0.
            bars.add(mBody.get((i + mShift) % mBody.size()));
        }
        bars.addAll(mFooter);
        // The total is the width of all bars plus the gaps between them, with no gap after the
        // last bar.
        float total = bars.size() * (mLineWidth + mLineSpace) - mLineSpace;
        // Any gravity other than LEFT or RIGHT centers the row.
        float x = mGravity == Gravity.LEFT ? 0 : mGravity == Gravity.RIGHT ? getWidth() - total : (getWidth() - total) / 2;
        for (int percent : bars) {
            // Percentages above 100 are capped, and each bar is centered vertically.
            float h = getHeight() * Math.min(100, percent) / 100f;
            float top = (getHeight() - h) / 2;
            canvas.drawRect(x, top, x + mLineWidth, top + h, mPaint);
            x += mLineWidth + mLineSpace;
        }
    }
}
