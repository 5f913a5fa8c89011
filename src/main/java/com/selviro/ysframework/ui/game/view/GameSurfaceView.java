/*
 * Runs a game round on its own thread: about every 50 ms, loop calls tick to advance time, scoring
 * and low-air checks, then draws a frame through the subclass draw. Callers feed force values
 * through setStrength and set mode, level and baseline through setters. initStart resets a round
 * and leaves it paused until setPause(false). score, countdown and end are called on the game
 * thread, while air is posted to the main thread.
 */
package com.selviro.ysframework.ui.game.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.blankj.utilcode.util.TimeUtils;

/**
 *    desc   : 游戏画面：角色随力量(压力或肌电)升降，力量达到难度对应的门槛时每秒得 1 分；
 *             一局 AMOUNT_TIME；压力游戏气压过低 120 秒后请求再充气
 */
public abstract class GameSurfaceView extends SurfaceView implements SurfaceHolder.Callback {
    /** 一局的时长，毫秒 */
    public static final long AMOUNT_TIME = 180000;
    /** 压力游戏：低于此气压需要充气 */
    public static final int LOW_AIR = 35;
    /**
     * Length of unbroken low-air time that triggers air, in milliseconds.
     */
    private static final long AIR_INTERVAL = 120000;
    private static final long FRAME = 50;

    public interface MmkCallBack {
        void countdown(String remainingText);

        void score(int score);

        void end();

        void air();
    }

    protected final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Handler mMain = new Handler(Looper.getMainLooper());
    private MmkCallBack mCallBack;
    private boolean mIsStress;
    private volatile boolean mRunState;
    private volatile boolean mPause;
    private int mLevel = 1;
    private int mLowStrength;
    protected volatile int mStrength;
    private int mScore;
    /** 已玩的毫秒 */
    private long mPlayed;
    private long mAboveTime;
    private long mLowAirTime;
    private Thread mThread;

    public GameSurfaceView(Context context, AttributeSet attrs) {
        super(context, attrs);
        getHolder().addCallback(this);
    }

    public void setMmkCallBack(boolean isStress, MmkCallBack callBack) {
        mIsStress = isStress;
        mCallBack = callBack;
    }

    public void setLevel(int level) {
        mLevel = level;
    }

    /** 肌电游戏的基线：倒计时期间的平均值 */
    public void setLowStrength(int lowStrength) {
        mLowStrength = lowStrength;
    }

    public void setStrength(int strength) {
        mStrength = strength;
    }

    /** 得分门槛：压力为充气压力加 10/25 mmHg，肌电为基线的 1.5/2.5 倍 */
    public int getThreshold() {
        if (mIsStress) {
            // Pressure: level 1 gives 60 and any other level gives 75.
            return 50 + (mLevel == 1 ? 10 : 25);
        }
        // EMG: baseline 40 gives 60 at level 1 and 100 otherwise; baseline 20 at level 1 gives 30,
        // which is raised to the floor of 50.
        return Math.max(50, mLowStrength * (mLevel == 1 ? 3 : 5) / 2);
    }

    /** 新的一局 */
    public void initStart() {
        mScore = 0;
        mPlayed = 0;
        mAboveTime = 0;
        mLowAirTime = 0;
        mRunState = true;
        // The round starts paused; tick does nothing until setPause(false).
        mPause = true;
        // A thread is started only when none is recorded; later rounds reuse the running one and
        // only reset the counters.
        if (mThread == null) {
            mThread = new Thread(this::loop, "game");
            mThread.start();
        }
    }

    public boolean isRunState() {
        return mRunState;
    }

    public void setRunState(boolean runState) {
        mRunState = runState;
    }

    public boolean isPause() {
        return mPause;
    }

    public void setPause(boolean pause) {
        mPause = pause;
    }

    /** 已玩的秒数，0 为没有玩 */
    public long getTime() {
        return mPlayed / 1000;
    }

    public int getScore() {
        return mScore;
    }

    /** 剩余毫秒，0 及以下为结束 */
    public long getLastTime() {
        return AMOUNT_TIME - mPlayed;
    }

    /** 一帧：计时、得分、气压过低和结束 */
    void tick(long elapsed) {
        if (!mRunState || mPause) {
            return;
        }
        long second = mPlayed / 1000;
        mPlayed += elapsed;
        if (mStrength >= getThreshold()) {
            // Above-threshold time accumulates and is not reset when force drops, so separate
            // stretches add up; at 50 ms a tick, 20 ticks above earn one point.
            mAboveTime += elapsed;
            if (mAboveTime >= 1000) {
                mAboveTime -= 1000;
                mScore++;
                mCallBack.score(mScore);
            }
        }
        if (mIsStress) {
            // Any reading of 35 or more resets the low-air timer, so air needs 120 s below 35
            // without a break, and then the timer restarts.
            mLowAirTime = mStrength < LOW_AIR ? mLowAirTime + elapsed : 0;
            if (mLowAirTime >= AIR_INTERVAL) {
                mLowAirTime = 0;
                mMain.post(mCallBack::air);
            }
        }
        if (mPlayed / 1000 != second) {
            // Fires once per crossed second, e.g. going from 950 to 1000 ms shows the remaining
            // 179000 ms as 02:59.
            mCallBack.countdown(TimeUtils.millis2String(Math.max(0, getLastTime()), "mm:ss"));
        }
        if (getLastTime() <= 0) {
            // After 3600 unpaused ticks the round stops; tick then returns early, while loop keeps
            // drawing.
            mRunState = false;
            mCallBack.end();
        }
    }

    private void loop() {
        while (mThread != null) {
            long start = System.currentTimeMillis();
            // Game time always advances by FRAME, not by measured time, so a slow frame does not
            // shorten the round.
            tick(FRAME);
            SurfaceHolder holder = getHolder();
            Canvas canvas = holder.getSurface() != null && holder.getSurface().isValid() ? holder.lockCanvas() : null;
            if (canvas != null) {
                // Height is force over 1.5 times the threshold, capped at 1: threshold 60 with
                // force 60 gives about 0.67.
                draw(canvas, Math.min(1f, mStrength / (getThreshold() * 1.5f)), mStrength >= getThreshold());
                holder.unlockCanvasAndPost(canvas);
            }
            // Sleeps only for what is left of the 50 ms; an interrupt ends the loop.
            long wait = FRAME - (System.currentTimeMillis() - start);
            if (wait > 0) {
                try {
                    Thread.sleep(wait);
                } catch (InterruptedException e) {
                    return;
                }
            }
        }
    }

    /**
     * 画一帧
     *
     * @param height 角色高度 0-1
     * @param above  达到门槛
     */
    protected abstract void draw(Canvas canvas, float height, boolean above);

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
    }

    @Override
    protected void onDetachedFromWindow() {
        // Clearing mThread ends loop after its current pass.
        mThread = null;
        super.onDetachedFromWindow();
    }
}
