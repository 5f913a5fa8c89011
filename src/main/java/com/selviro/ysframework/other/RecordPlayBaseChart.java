/*
 * Drives a playback view of a recorded session. A template line and a recorded drill line are held
 * in memory. The template is drawn once through the chart manager, and the drill line is then
 * revealed sample by sample as callers advance a progress value. The constructor fixes the seek
 * bar's scale, and initData must run before playback so both lines and the Y axis are in place.
 * This class holds no timer: startPlay resets the view, callers then feed setProgress or
 * addProgress, and the pause, resume and stop methods only toggle chart dragging and scrolling.
 */
package com.selviro.ysframework.other;

import android.widget.TextView;

import androidx.appcompat.widget.AppCompatSeekBar;

import com.blankj.utilcode.util.LogUtils;
import com.selviro.ysframework.manager.LineChartsManager;

import java.util.ArrayList;
import java.util.List;

public class RecordPlayBaseChart {

    protected final List<Float> templateLine = new ArrayList<>();
    /**
     * Indexed by seek-bar step, since setProgress reads sample n for progress n.
     */
    protected final List<Float> drillLine = new ArrayList<>();

    /**
     * Only used to hand the drill time to the chart manager in initData.
     */
    private int planTime = 0;

    private final TextView tvTitleChart;
    private final TextView unit;
    private final TextView tvPlayTimeCurrent;
    private final AppCompatSeekBar seekBarPlay;
    private final TextView tvPlayTimeTotal;
    private final LineChartsManager mChartsManager;

    public RecordPlayBaseChart(int planTime,
                               int totalTime,
                               TextView tvTitleChart,
                               TextView unit,
                               TextView tvPlayTimeCurrent,
                               AppCompatSeekBar seekBarPlay,
                               TextView tvPlayTimeTotal,
                               LineChartsManager mChartsManager) {
        this.planTime = planTime;
        this.tvTitleChart = tvTitleChart;
        this.unit = unit;
        this.tvPlayTimeCurrent = tvPlayTimeCurrent;
        this.seekBarPlay = seekBarPlay;
        this.tvPlayTimeTotal = tvPlayTimeTotal;
        this.mChartsManager = mChartsManager;

        // totalTime is in seconds, and multiplying by 1000L in long arithmetic gives milliseconds
        // without int overflow.
        tvPlayTimeTotal.setText(MyUtils.ms2Time(totalTime * 1000L));
        // Consuming every touch stops the user from dragging the seek bar, so it only moves
        // through setProgress and startPlay.
        seekBarPlay.setOnTouchListener((v, event) -> true);
        // Five seek-bar steps per second, so a 60-second record gives a max of 300.
        seekBarPlay.setMax(totalTime * 5);

    }

    public void setTitle(int id) {
        tvTitleChart.setText(id);
    }

    public void setTitle(String text) {
        tvTitleChart.setText(text);
    }

    public void setUnit(String text) {
        unit.setText(text);
    }

    /**
     * 初始化数据用
     *
     * @param templateDate 模板数据
     */
    public void initData(List<Float> templateDate, List<Float> drillData, int max, int min) {
        // Null or empty input keeps the line loaded before, so a call with only one list refreshes
        // just that one.
        if (drillData != null && !drillData.isEmpty()) {
            drillLine.clear();
            drillLine.addAll(drillData);
        }
        if (templateDate != null && !templateDate.isEmpty()) {
            templateLine.clear();
            templateLine.addAll(templateDate);
        }
        // set y
        if (max == -1 || min == -1) {
            MyUtils.setLineChartY(mChartsManager, templateDate);
        } else {
            mChartsManager.setYAxisMaximum(max);
            mChartsManager.setYAxisMinimum(min);
        }
        // Drill time and axis limits are set before init() so the chart is built with them, and
        // then the whole template line is drawn at once.
        mChartsManager.setDrillTime(planTime);
        mChartsManager.init();
        mChartsManager.addEntryAmplitude(templateLine);
        LogUtils.e("初始化了");
    }

    public float getDrillData(int min) {
        // Out of range or empty returns -1 as a sentinel, which setProgress passes straight to the
        // chart.
        if (drillLine.isEmpty() || min > drillLine.size() - 1) {
            return -1;
        }
        return drillLine.get(min);
    }

    public float getTemplateData(int min) {
        if (templateLine.isEmpty() || min > templateLine.size() - 1) {
            return -1;
        }
        return templateLine.get(min);
    }

    public float getMaxTemplateValue() {
        return mChartsManager.getAmplitudeMaxValue();
    }

    /**
     * Returns the first minute samples: with 10 stored, minute 4 gives indices 0 to 3, but minute
     * must be at most size-1, so minute 10 gives an empty list, as does null.
     */
    public List<Float> getDrillDataList(Integer minute) {
        List<Float> ret = new ArrayList<>();
        if (minute == null) {
            return ret;
        }
        if (drillLine.isEmpty() || minute > drillLine.size() - 1) {
            return ret;
        }
        for (int i = 0; i < minute; i++) {
            ret.add(drillLine.get(i));
        }
        return ret;
    }

    public boolean isDataEmpty() {
        return templateLine.isEmpty() || drillLine.isEmpty();
    }

    /**
     * One seek step per drill sample, so progress can run up to this size.
     */
    public int getMaxProgress() {
        return drillLine.size();
    }

    /**
     * 设置播放进度时间
     *
     * @param progress 进度时间
     */
    public void setProgress(int progress, boolean background) {
        seekBarPlay.setProgress(progress);
        // Rounds steps up to whole seconds: progress 7 gives 1 + 1 = 2, and progress 10 gives
        // exactly 2.
        int min = (progress / 5) + (progress % 5 == 0 ? 0 : 1);
        tvPlayTimeCurrent.setText(MyUtils.ms2Time(min * 1000L));

        mChartsManager.addEntry(getDrillData(progress));

        mChartsManager.addBackgroundEntry(background);
    }

    /**
     * Appends a batch without moving the seek bar or time label, then scrolls the chart to its
     * current screen position.
     */
    public void addProgress(List<Float> data) {
        if (data == null || data.isEmpty()) {
            return;
        }
        mChartsManager.addEntry(data);
        mChartsManager.moveCurrentScreenX();
    }

    public void addBackgroundEntry(boolean b) {
        mChartsManager.addBackgroundEntry(b);
    }


    /**
     * Resets the label, seek bar and scroll to zero and clears plotted data, with dragging locked
     * while playing; pausePlay and stopPlay unlock it.
     */
    public void startPlay() {
        tvPlayTimeCurrent.setText(MyUtils.ms2Time(0L));
        mChartsManager.setDragEnabled(false);
        mChartsManager.moveX(0);
        seekBarPlay.setProgress(0);
        mChartsManager.clearData();
    }

    public void pausePlay() {
        mChartsManager.setDragEnabled(true);
    }

    public void resumePlay() {
        mChartsManager.setDragEnabled(false);
        mChartsManager.moveCurrentScreenX();
    }

    public void moveToCurrent() {
        mChartsManager.moveCurrentScreenX();
    }

    public void stopPlay() {
        mChartsManager.setDragEnabled(true);
    }


}
