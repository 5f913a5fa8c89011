/*
 * Base for drill screens. It keeps the drilling flag and shared counters, plays sounds only while
 * sound is on, and routes back presses and event 2003 to quit. Subclasses implement start, pause,
 * restart, stop, complete and save, and report the current value and time text. Events arrive on
 * the main thread through EventBus, and every type except 2003 goes to onMessageEvent. If the
 * screen stops during a drill with the floating-window setting on, a DrillWindow shows the title,
 * value type, time and value; onResume dismisses it again.
 */
package com.selviro.ysframework.ui.drill.base;

import com.selviro.ysframework.app.AppActivity;
import com.selviro.ysframework.other.SocketUtils;
import com.selviro.ysframework.other.SoundUtils;
import com.selviro.ysframework.other.UserSPUtils;
import com.selviro.ysframework.other.event.MessageEvent;
import com.selviro.ysframework.widget.DrillWindow;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 *    desc   : 训练界面的基类：训练状态和数据，提示音，返回时退出训练，
 *             训练中切到后台时显示悬浮窗(设置里打开时)
 */
public abstract class BaseDrillActivity extends AppActivity {
    /** 剩余训练时间，毫秒 */
    protected long mDrillTotalTime;
    /** 剩余次数 */
    protected int mDrillTotalCount;
    protected long mStartDrillDate;
    protected long mStartDrillTime;
    protected long mEndDrillDate;
    protected long mEndDrillTime;
    protected long mPlanDrillTotalSecond;
    protected float mStressAverage;
    protected boolean mIsSave;
    protected int mMaxStrength;
    protected int mIMaxValue;
    protected int mIIMaxValue;
    protected boolean mIsUpdateStartTime;
    private boolean mIsDrilling;
    private boolean mIsPlaySound = true;

    @Override
    protected void initData() {
        // Sound is switched back on whenever initData runs, so subclasses that override initData
        // must call super to get this reset.
        mIsPlaySound = true;
    }

    @Override
    protected boolean isUseEventBus() {
        return true;
    }

    public boolean isDrilling() {
        return mIsDrilling;
    }

    protected void setIsDrilling(boolean drilling) {
        mIsDrilling = drilling;
    }

    protected boolean isPlaySound() {
        return mIsPlaySound;
    }

    /** 打开/关闭提示音 */
    protected void switchSound() {
        mIsPlaySound = !mIsPlaySound;
    }

    protected void playSound(int rawId) {
        if (mIsPlaySound) {
            SoundUtils.getInstance().play(rawId);
        }
    }

    /** 压力评估 */
    protected boolean isPdjpg() {
        return false;
    }

    /** 悬浮窗显示的数值：-1 不显示，0 强度，1 压力，2 肌电 */
    protected int getDrillValueType() {
        // Pressure assessment screens show no value; all other screens default to pressure unless
        // they override this.
        return isPdjpg() ? -1 : 1;
    }

    protected boolean isShowDrillWindow() {
        // Both the user setting and an active drill are required, so a paused drill shows no
        // window.
        return UserSPUtils.readIsFloatingWindow() && isDrilling();
    }

    /** 告诉监测端开始的项目 */
    protected void saveProceedDrillProject(boolean isScheme, String projectCode, int projectTypeId) {
        // Scheme drills are reported as "scheme"; other drills are reported by their project type
        // id as text.
        SocketUtils.getInstance().sendStartProject(isScheme ? "scheme" : String.valueOf(projectTypeId), projectCode);
    }

    protected abstract void startDrill();

    protected abstract void pauseDrill(boolean isAuto);

    protected abstract void restartDrill();

    protected abstract void stopDrill(boolean isPassive, boolean isUp);

    protected abstract void completeDrill();

    protected abstract void saveDrill(boolean isPassive);

    protected abstract void quit();

    protected abstract int getCurrentDrillValue();

    protected abstract String getCurrentDrillTimeStr();

    protected abstract void onMessageEvent(MessageEvent event);

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(MessageEvent event) {
        // For this type, onMessageEvent is skipped, so subclasses never see it.
        if (event.type == 2003) {
            // 关闭了悬浮窗：结束训练
            quit();
            return;
        }
        onMessageEvent(event);
    }

    @Override
    public void onBackPressed() {
        // super.onBackPressed is not called, so the screen closes only if the subclass's quit
        // finishes it.
        quit();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Returning to the screen hides the window that onStop may have shown.
        if (DrillWindow.isShow()) {
            DrillWindow.getInstance(this).dismiss();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // The isFinishing check means a screen that is closing never leaves a window behind.
        if (isShowDrillWindow() && !isFinishing()) {
            DrillWindow.getInstance(this).show(String.valueOf(getTitle()), getDrillValueType(), getCurrentDrillTimeStr(),
                    getCurrentDrillValue());
        }
    }
}
