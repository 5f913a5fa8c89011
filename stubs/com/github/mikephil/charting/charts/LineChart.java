// Stand-in for MPAndroidChart's LineChart (served only on JitPack): draws line series over a fixed
// Y range and a window of X, with optional shaded background bands.
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

public class LineChart extends View {
    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final List<List<? extends Number>> mSeries = new ArrayList<>();
    private final List<Integer> mColors = new ArrayList<>();
    private List<Boolean> mBackground = new ArrayList<>();
    private float mYMin, mYMax = 100, mXFrom, mXRange = 300;

    public LineChart(Context context, AttributeSet attrs) {
        super(context, attrs);
        mPaint.setStrokeWidth(3);
    }

    public void setYRange(float min, float max) {
        mYMin = min;
        mYMax = max;
        invalidate();
    }

    /** Shows X values from..from+range. */
    public void setXWindow(float from, float range) {
        mXFrom = from;
        mXRange = range;
        invalidate();
    }

    /**
     * MPAndroidChart's LineChart has no such method. It takes its series as LineData through
     * setData and its ranges through its axes.
     */
    public void setSeries(int index, List<? extends Number> values, int color) {
        while (mSeries.size() <= index) {
            mSeries.add(new ArrayList<Integer>());
            mColors.add(0xFF000000);
        }
        mSeries.set(index, values);
        mColors.set(index, color);
        invalidate();
    }

    public void setBackgroundBands(List<Boolean> bands) {
        mBackground = bands;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float w = getWidth(), h = getHeight();
        float xScale = w / Math.max(1, mXRange), yScale = h / Math.max(1, mYMax - mYMin);
        mPaint.setStyle(Paint.Style.FILL);
        mPaint.setColor(0x22FF6B8B);
        for (int i = (int) mXFrom; i < Math.min(mBackground.size(), mXFrom + mXRange); i++) {
            if (mBackground.get(i)) {
                canvas.drawRect((i - mXFrom) * xScale, 0, (i + 1 - mXFrom) * xScale, h, mPaint);
            }
        }
        for (int s = 0; s < mSeries.size(); s++) {
            List<? extends Number> values = mSeries.get(s);
            mPaint.setColor(mColors.get(s));
            for (int i = Math.max(1, (int) mXFrom); i < Math.min(values.size(), mXFrom + mXRange + 1); i++) {
                canvas.drawLine((i - 1 - mXFrom) * xScale, h - (values.get(i - 1).floatValue() - mYMin) * yScale,
                        (i - mXFrom) * xScale, h - (values.get(i).floatValue() - mYMin) * yScale, mPaint);
            }
        }
    }
}
