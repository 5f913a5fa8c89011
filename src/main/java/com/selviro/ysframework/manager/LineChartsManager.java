/*
 * Keeps the data behind a training chart and pushes it to a LineChart. Series 0 is the template
 * amplitude, series 1 is the live data, and background bands mark shaded points. Int readings go
 * to mData and float values go to mPlayData. Each add moves a window mOneScreenSeconds wide so it
 * ends at the newest point, unless dragging is enabled. init reapplies every setting and reruns
 * after the chart, the screen width or the template changes.
 */
package com.selviro.ysframework.manager;

import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.github.mikephil.charting.charts.LineChart;

import java.util.ArrayList;
import java.util.List;

/**
 *    desc   : 训练曲线：实时数据、模板曲线和收缩段背景，每秒 5 个点，超过一屏时跟随最新的点
 */
public final class LineChartsManager {
    /**
     * Converts seconds to a count of points: a 10-second screen holds 50 points.
     */
    public static final int POINTS_PER_SECOND = 5;
    private LineChart mChart;
    private final boolean mShowTemplate;
    private final boolean mShowBackground;
    private int mYMin;
    private int mYMax;
    private int mOneScreenSeconds;
    private int mTotalSeconds;
    private final String mUnit;
    private boolean mDragEnabled;
    private ArrayList<Integer> mData = new ArrayList<>();
    private ArrayList<Integer> mAmplitude = new ArrayList<>();
    /**
     * Filled by the float and list overloads of addEntry, and shown only while mData is empty.
     */
    private final List<Float> mPlayData = new ArrayList<>();
    /**
     * One flag per point, appended by addBackgroundEntry and cleared along with the data.
     */
    private final List<Boolean> mBackground = new ArrayList<>();
    private int mScreenStart;

    public LineChartsManager(LineChart chart, boolean showTemplate, boolean showBackground, int yMax, int oneScreenSeconds,
                             int totalSeconds, String unit) {
        mChart = chart;
        mShowTemplate = showTemplate;
        mShowBackground = showBackground;
        mYMax = yMax;
        mOneScreenSeconds = oneScreenSeconds;
        mTotalSeconds = totalSeconds;
        mUnit = unit;
        init();
    }

    public void init() {
        mChart.setYRange(mYMin, mYMax);
        mChart.setXWindow(mScreenStart, mOneScreenSeconds * POINTS_PER_SECOND);
        // When the template is hidden, series 0 gets an empty list, so no amplitude is drawn even
        // if values were added.
        mChart.setSeries(0, mShowTemplate ? mAmplitude : new ArrayList<Integer>(), 0xFF9FA8DA);
        // Which list feeds series 1 is decided only when init runs.
        mChart.setSeries(1, mData.isEmpty() ? mPlayData : mData, 0xFFFF6B8B);
        mChart.setBackgroundBands(mShowBackground ? mBackground : new ArrayList<>());
    }

    /** 新的图表(如屏幕方向改变后)，保留数据 */
    public void reCreate(LinearLayout container, int totalSeconds) {
        mTotalSeconds = totalSeconds;
        LineChart chart = new LineChart(container.getContext(), null);
        // The new chart takes the old one's position, id and layout params. If the old chart is
        // not in container, the new one is not added but still replaces mChart.
        int index = container.indexOfChild(mChart);
        if (index >= 0) {
            ViewGroup.LayoutParams params = mChart.getLayoutParams();
            container.removeViewAt(index);
            chart.setId(mChart.getId());
            container.addView(chart, index, params);
        }
        mChart = chart;
        // The template list is reset, so add the amplitude again after recreating; the live data
        // and background stay.
        mAmplitude = new ArrayList<>();
        init();
    }

    public void setOneScreenTime(int seconds) {
        // init reruns, so the window width becomes seconds times POINTS_PER_SECOND, starting from
        // the current mScreenStart.
        mOneScreenSeconds = seconds;
        init();
    }

    public void setDrillTime(int seconds) {
        mTotalSeconds = seconds;
    }

    public void setDragEnabled(boolean enabled) {
        // While this is true, new points only invalidate the chart, so the window stays where
        // moveX last put it.
        mDragEnabled = enabled;
    }

    public int getYAxisMinimum() {
        return mYMin;
    }

    public int getYAxisMaximum() {
        return mYMax;
    }

    public void setYAxisMinimum(int min) {
        mYMin = min;
        mChart.setYRange(mYMin, mYMax);
    }

    public void setYAxisMaximum(int max) {
        mYMax = max;
        mChart.setYRange(mYMin, mYMax);
    }

    public List<Integer> getData() {
        return mData;
    }

    public List<Integer> getDataAmplitude() {
        return mAmplitude;
    }

    public void addEntry(int value) {
        mData.add(value);
        followLatest();
    }

    public void addEntry(float value) {
        mPlayData.add(value);
        followLatest();
    }

    public void addEntry(List<Float> values) {
        mPlayData.addAll(values);
        followLatest();
    }

    public void addEntryList(ArrayList<Integer> values) {
        if (values != null) {
            mData.addAll(values);
            followLatest();
        }
    }

    /**
     * Stores ints by truncation, so 3.7 becomes 3, then reruns init to refresh series 0.
     */
    public void addEntryAmplitude(List<? extends Number> values) {
        for (Number value : values) {
            mAmplitude.add(value.intValue());
        }
        init();
    }

    public void addEntryAmplitudeList(ArrayList<Integer> values) {
        if (values != null) {
            addEntryAmplitude(values);
        }
    }

    public float getAmplitudeMaxValue() {
        int max = 0;
        for (int value : mAmplitude) {
            max = Math.max(max, value);
        }
        return max;
    }

    /** 下一个点是否在收缩段(背景) */
    public void addBackgroundEntry(boolean shaded) {
        mBackground.add(shaded);
    }

    /**
     * The longer of the two streams decides where the window ends: with 120 int points and 40
     * floats it is 120.
     */
    private int latest() {
        return Math.max(mData.size(), mPlayData.size());
    }

    private void followLatest() {
        if (!mDragEnabled) {
            moveCurrentScreenX();
        } else {
            mChart.invalidate();
        }
    }

    /** 显示最新的一屏 */
    public void moveCurrentScreenX() {
        // With a 10-second screen and 120 points, the window starts at 120 - 50 = 70; with fewer
        // than 50 points it stays at 0.
        moveX(Math.max(0, latest() - mOneScreenSeconds * POINTS_PER_SECOND));
    }

    public void moveX(int point) {
        mScreenStart = point;
        mChart.setXWindow(point, mOneScreenSeconds * POINTS_PER_SECOND);
    }

    /**
     * The template amplitude is kept; only the live, play and background points are removed, and
     * the window returns to 0.
     */
    public void clearData() {
        mData.clear();
        mPlayData.clear();
        mBackground.clear();
        moveX(0);
    }

    public String getUnit() {
        return mUnit;
    }

    public int getTotalSeconds() {
        return mTotalSeconds;
    }
}
