/*
 * Keeps a list of half-second samples plus marks pinned to sample indexes, and redraws from both
 * via postInvalidate. Writers and onDraw synchronize on the view, so appends from the timer thread
 * don't interleave with a draw. onDraw shows as many of the newest samples as fit at 3 dp each. It
 * draws only marks whose sample is still on screen.
 */
package com.taltavel.fhr.checkAndPlay;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.taltavel.checkutils.UserInfoManager;
import com.taltavel.util.Listener;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

/**
 * 监护中的实时曲线：胎心(上 2/3，范围按"界面设置")和宫缩(下 1/3)，每秒两个点，最新的在右边；
 * 自动胎动、手动胎动和宫缩复位在曲线上做标记。addBeat 在计时线程上调用
 */
public class MonitorView extends View {
    private static final int AUTO = 1, SELF = 2, RESET = 3;
    /**
     * Not final, because setDataList swaps in the caller's own list, and addBeat and clear then
     * modify that list.
     */
    private LinkedList<Listener.TimeData> mData = new LinkedList<>();
    /** 标记：数据序号和种类 */
    private final List<int[]> mMarks = new ArrayList<>();
    private final Paint mGrid = new Paint();
    private final Paint mFhr = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mToco = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mMark = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float mDensity;

    public MonitorView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mDensity = context.getResources().getDisplayMetrics().density;
        mGrid.setColor(0xFFFFD6DF);
        mFhr.setColor(0xFFE91E63);
        mFhr.setStrokeWidth(1.5f * mDensity);
        mToco.setColor(0xFF1E88E5);
        mToco.setStrokeWidth(1.5f * mDensity);
        mMark.setStrokeWidth(2 * mDensity);
    }

    public void setDataList(LinkedList<Listener.TimeData> data) {
        // The list is replaced, not copied, so later addBeat calls append to the caller's list.
        mData = data;
        postInvalidate();
    }

    public void addBeat(Listener.TimeData data) {
        synchronized (this) {
            mData.add(data);
        }
        postInvalidate();
    }

    private void mark(int kind) {
        synchronized (this) {
            mMarks.add(new int[]{Math.max(0, mData.size() - 1), kind});
        }
        postInvalidate();
    }

    public void addAutoBeat() {
        mark(AUTO);
    }

    public void addSelfBeat() {
        mark(SELF);
    }

    public void addTocoReset() {
        mark(RESET);
    }

    public void clear() {
        synchronized (this) {
            mData.clear();
            // Both lists are cleared together so old marks don't point into new data.
            mMarks.clear();
        }
        postInvalidate();
    }

    @Override
    protected synchronized void onDraw(Canvas canvas) {
        canvas.drawColor(Color.WHITE);
        // Read from preferences on every frame, so a change to the range setting shows on the next
        // redraw.
        boolean wide = UserInfoManager.getJMIndex(getContext()) == 1;
        int low = wide ? 30 : 50, high = wide ? 240 : 210;
        float fhrSpan = getHeight() * 2f / 3;
        // Grid lines every 20 bpm, starting 10 above the low end: 60 to 200 for the 50-210 range,
        // and 40 to 220 for the 30-240 range.
        for (int bpm = low + 10; bpm < high; bpm += 20) {
            // With the 50-210 range in a 600 px tall view, fhrSpan is 400, so 130 bpm sits at 400
            // × 80 / 160 = 200 px.
            float y = fhrSpan * (high - bpm) / (high - low);
            canvas.drawLine(0, y, getWidth(), y, mGrid);
        }
        canvas.drawLine(0, fhrSpan, getWidth(), fhrSpan, mGrid);
        float step = 3 * mDensity;
        // 1080 px wide at density 3 gives a step of 9 px, so 120 samples fit, which is 60 seconds.
        int visible = (int) (getWidth() / step);
        // Older samples scroll off the left edge, and once the view is full the newest sample sits
        // at the right edge.
        int first = Math.max(0, mData.size() - visible);
        float lastFhr = -1, lastToco = -1;
        for (int i = first; i < mData.size(); i++) {
            Listener.TimeData data = mData.get(i);
            float x = (i - first) * step;
            // An out-of-range heart rate, including 0, gets -1 and breaks the line rather than
            // being clamped.
            float fhr = data.heartRate >= low && data.heartRate <= high ? fhrSpan * (high - data.heartRate) / (high - low) : -1;
            // Toco values are clamped at 100. 100 is drawn at the top of the lower band and 0 at
            // the view's bottom edge.
            float toco = fhrSpan + (getHeight() - fhrSpan) * (100 - Math.min(100, data.tocoWave)) / 100f;
            // A segment needs both of its ends valid, so one bad sample removes the segments on
            // either side of it.
            if (fhr >= 0 && lastFhr >= 0) {
                canvas.drawLine(x - step, lastFhr, x, fhr, mFhr);
            }
            if (lastToco >= 0) {
                canvas.drawLine(x - step, lastToco, x, toco, mToco);
            }
            lastFhr = fhr;
            lastToco = toco;
        }
        for (int[] mark : mMarks) {
            // Marks older than the visible window are skipped, but their entries stay in the list.
            if (mark[0] < first) {
                continue;
            }
            float x = (mark[0] - first) * step;
            mMark.setColor(mark[1] == AUTO ? 0xFF43A047 : mark[1] == SELF ? 0xFFFB8C00 : 0xFF1E88E5);
            // A reset mark spans the whole toco band. A beat mark is a 14 dp tick just above the
            // divider line.
            canvas.drawLine(x, mark[1] == RESET ? fhrSpan : fhrSpan - 14 * mDensity, x, mark[1] == RESET ? getHeight() : fhrSpan, mMark);
        }
    }
}
