/*
 * Custom view that draws a recorded fetal heart and contraction trace from TimeData samples, one
 * sample per 500 ms slot. In normal mode the playback time mTime stays at the horizontal center
 * and is redrawn whenever setTime or a drag changes it. A drag starts from the player's live
 * position and reports the new time to the listener on release. Capture mode disables touch and
 * draws the whole record from slot 0 along the canvas height. Both modes share drawTrace, which
 * maps time and value onto two axes and swaps them for the vertical layout.
 */
package com.taltavel.model;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.media.MediaPlayer;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.taltavel.util.Listener;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * 回放的胎心(上)和宫缩(下)曲线，每格 500 毫秒。平时横向显示播放位置前后几分钟，拖动改变位置；
 * 截图状态把整段记录竖着画满画布(每分钟 162dp)
 */
public class PlaydemoView extends View {
    public interface NotifyScrolledListener {
        void onScrolled(int millis);
    }

    /** 记录开始的时间(毫秒)，用来标时刻 */
    public String beginDate;
    /**
     * Never null: setDatas turns null into an empty array, which also disables dragging.
     */
    private Listener.TimeData[] mDatas = new Listener.TimeData[0];
    private MediaPlayer mPlayer;
    private NotifyScrolledListener mListener;
    /**
     * Current position in milliseconds; the centered slot index is mTime / 500.
     */
    private int mTime;
    private boolean mCapture;
    private float mDownX;
    private int mDownTime;
    private final Paint mGrid = new Paint();
    private final Paint mFhr = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mToco = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mMark = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mText = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float mDensity;

    public PlaydemoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mDensity = context.getResources().getDisplayMetrics().density;
        mGrid.setColor(0xFFFFD6DF);
        mFhr.setColor(0xFFE91E63);
        mFhr.setStrokeWidth(1.5f * mDensity);
        mToco.setColor(0xFF1E88E5);
        mToco.setStrokeWidth(1.5f * mDensity);
        mMark.setColor(0xFF43A047);
        mText.setColor(Color.DKGRAY);
        mText.setTextSize(10 * mDensity);
    }

    public void setNotifycrolledListener(NotifyScrolledListener listener) {
        mListener = listener;
    }

    public void setDatas(Listener.TimeData[] datas) {
        mDatas = datas == null ? new Listener.TimeData[0] : datas;
        invalidate();
    }

    public void setMediaPlay(MediaPlayer player) {
        mPlayer = player;
    }

    /** 播放位置(毫秒) */
    public void setTime(int millis) {
        mTime = millis;
        invalidate();
    }

    /** true：截图状态，整段记录竖着画 */
    public void switchDrawState(boolean captureMode) {
        mCapture = captureMode;
        invalidate();
    }

    /** 一格(500 毫秒)的像素 */
    private float slot() {
        // 120 slots make one minute, so a minute spans 162dp; at density 2 a slot is 2.7 px.
        return 162 * mDensity / 120;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (mCapture || mDatas.length == 0) {
            return false;
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mDownX = event.getX();
                // While playing, the drag starts from the player's real position, because mTime
                // only changes through setTime or dragging.
                mDownTime = mPlayer != null && mPlayer.isPlaying() ? mPlayer.getCurrentPosition() : mTime;
                return true;
            case MotionEvent.ACTION_MOVE:
            case MotionEvent.ACTION_UP:
                // Dragging right moves back in time. At 2.7 px per slot, a 270 px drag to the
                // right is 100 slots, 50,000 ms before the drag's start time.
                int time = (int) (mDownTime - (event.getX() - mDownX) / slot() * 500);
                // Clamped to the range from 0 to the end of the data, length * 500 ms.
                mTime = Math.max(0, Math.min(time, mDatas.length * 500));
                invalidate();
                // Moves only redraw; the listener hears the final position once, on release.
                if (event.getActionMasked() == MotionEvent.ACTION_UP && mListener != null) {
                    mListener.onScrolled(mTime);
                }
                return true;
            default:
                return false;
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        canvas.drawColor(Color.WHITE);
        if (mCapture) {
            // Capture mode runs time down the canvas height and values across its width.
            drawTrace(canvas, canvas.getHeight(), canvas.getWidth(), 0, true);
        } else {
            // The first slot is fractional so that mTime lands at the center. For example, mTime
            // 60,000 on a 540 px view at 2.7 px per slot starts at slot 120 - 100 = 20.
            float first = mTime / 500f - getWidth() / 2f / slot();
            drawTrace(canvas, getWidth(), getHeight(), first, false);
            canvas.drawLine(getWidth() / 2f, 0, getWidth() / 2f, getHeight(), mMark);
        }
    }

    /**
     * 沿时间轴 length 像素，另一轴 across 像素：胎心 50-210 占前 2/3，宫缩 0-100 占后 1/3
     */
    private void drawTrace(Canvas canvas, float length, float across, float firstSlot, boolean vertical) {
        // On the value axis, heart rate 210 sits at 0 and 50 at fhrSpan. For example, with across
        // 300, fhrSpan is 200 and 130 bpm sits at 100.
        float fhrSpan = across * 2 / 3;
        for (int bpm = 60; bpm <= 200; bpm += 20) {
            float a = fhrSpan * (210 - bpm) / 160;
            line(canvas, 0, a, length, a, vertical, mGrid);
            text(canvas, String.valueOf(bpm), 2, a, vertical);
        }
        SimpleDateFormat clock = new SimpleDateFormat("HH:mm", Locale.CHINA);
        // beginDate must be a decimal millisecond count; null or empty turns the time labels into
        // minute counts.
        long begin = beginDate == null || beginDate.isEmpty() ? 0 : Long.parseLong(beginDate);
        float lastFhr = -1, lastToco = -1;
        // Starts at the first visible slot and stops once t passes length, so only the visible
        // part is drawn.
        for (int i = Math.max(0, (int) firstSlot); i < mDatas.length; i++) {
            float t = (i - firstSlot) * slot();
            if (t > length) {
                break;
            }
            // A grid line and label every 120 slots, one minute: HH:mm from the start time,
            // otherwise minute counts like 2'.
            if (i % 120 == 0) {
                line(canvas, t, 0, t, across, vertical, mGrid);
                text(canvas, begin > 0 ? clock.format(new Date(begin + i * 500L)) : i / 120 + "'", t + 2, across - 2, vertical);
            }
            Listener.TimeData data = mDatas[i];
            // Rates outside 50-210 become -1, leaving a gap on both sides of that slot.
            float fhr = data.heartRate >= 50 && data.heartRate <= 210 ? fhrSpan * (210 - data.heartRate) / 160 : -1;
            // Toco is capped at 100 and maps 100 to fhrSpan and 0 to across, filling the lower
            // third.
            float toco = fhrSpan + (across - fhrSpan) * (100 - Math.min(100, data.tocoWave)) / 100;
            // Segments join the previous slot, so the first drawn sample has no segment to its
            // left.
            if (fhr >= 0 && lastFhr >= 0) {
                line(canvas, t - slot(), lastFhr, t, fhr, vertical, mFhr);
            }
            if (lastToco >= 0) {
                line(canvas, t - slot(), lastToco, t, toco, vertical, mToco);
            }
            // Either movement flag draws a 12dp tick just above the heart and toco boundary.
            if (data.beatZd != 0 || data.beatBd != 0) {
                line(canvas, t, fhrSpan - 12 * mDensity, t, fhrSpan, vertical, mMark);
            }
            lastFhr = fhr;
            lastToco = toco;
        }
    }

    /**
     * Takes points as time and value; vertical mode swaps them so x is the value and y is the
     * time.
     */
    private static void line(Canvas canvas, float t1, float a1, float t2, float a2, boolean vertical, Paint paint) {
        if (vertical) {
            canvas.drawLine(a1, t1, a2, t2, paint);
        } else {
            canvas.drawLine(t1, a1, t2, a2, paint);
        }
    }

    private void text(Canvas canvas, String text, float t, float a, boolean vertical) {
        // In vertical mode the text moves down one text height so it sits after the time position.
        canvas.drawText(text, vertical ? a : t, vertical ? t + mText.getTextSize() : a, mText);
    }
}
