/*
 * Runs an electrotherapy session on the connected device. initData sends the project type, an
 * optional custom project and the session length. The start button then toggles between startDrill
 * and pauseDrill, a one-second mTick counts the remaining time down, and the strength buttons send
 * absolute strength commands. The device reports the project name and current strength back as
 * events, which update the labels and the maximum strength. Stopping asks for confirmation; both
 * stopping and completing end in saveDrill, which uploads the record and closes the screen on
 * success.
 */
package com.selviro.ysframework.ui.drill.activity;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.blankj.utilcode.util.GsonUtils;
import com.hjq.base.BaseDialog;
import com.hjq.http.EasyHttp;
import com.hjq.http.listener.HttpCallback;
import com.selviro.ysframework.R;
import com.selviro.ysframework.aop.SingleClick;
import com.selviro.ysframework.bean.RecoveryDrillParam;
import com.selviro.ysframework.http.api.SaveRecordApi;
import com.selviro.ysframework.http.model.HttpData;
import com.selviro.ysframework.other.BleUtils;
import com.selviro.ysframework.other.CommandUtils;
import com.selviro.ysframework.other.DialogUtils;
import com.selviro.ysframework.other.LoginUtils;
import com.selviro.ysframework.other.MyUtils;
import com.selviro.ysframework.other.UserSPUtils;
import com.selviro.ysframework.other.event.EventUtils;
import com.selviro.ysframework.other.event.MessageEvent;
import com.selviro.ysframework.ui.common.dialog.MessageDialog;
import com.selviro.ysframework.ui.drill.base.BaseDrillActivity;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/**
 *    desc   : 电疗康复：运行设备切换到的项目(P1-P7 或自定义)，调节强度，计时，结束后保存记录
 */
public final class RecoveryDrillActivity extends BaseDrillActivity {
    /**
     * Default session length in seconds (20 minutes), used when the param gives no positive drill
     * time.
     */
    private static final int SECONDS = 20 * 60;
    private RecoveryDrillParam mDrillParam;
    private TextView mTvProject;
    private TextView mTvStrength;
    private TextView mTvTime;
    private TextView mTvStart;
    /**
     * Last strength reported by the device. It changes only through event 2001, never directly
     * from the buttons.
     */
    private int mStrength;

    public static void start(Context context, String typeId, RecoveryDrillParam param) {
        context.startActivity(new Intent(context, RecoveryDrillActivity.class).putExtra("type", typeId).putExtra("data", param));
    }

    @Override
    protected int getLayoutId() {
        return R.layout.recovery_drill_activity;
    }

    @Override
    protected void initView() {
        mTvProject = findViewById(R.id.tv_recovery_project);
        mTvStrength = findViewById(R.id.tv_recovery_strength);
        mTvTime = findViewById(R.id.tv_recovery_time);
        mTvStart = findViewById(R.id.tv_recovery_start);
        setOnClickListener(R.id.tv_recovery_start, R.id.tv_recovery_stop, R.id.tv_strength_add, R.id.tv_strength_sub);
    }

    @Override
    protected void initData() {
        super.initData();
        mDrillParam = getSerializable("data");
        setTitle(mDrillParam.getDrillName());
        // mPlanDrillTotalSecond is the planned length in seconds, and mDrillTotalTime is the
        // remaining time in milliseconds. A drill time of 0 gives 1200 s and 1,200,000 ms.
        mPlanDrillTotalSecond = mDrillParam.getDrillTime() > 0 ? mDrillParam.getDrillTime() : SECONDS;
        mDrillTotalTime = mPlanDrillTotalSecond * 1000;
        // The commands go out in this order: project type, then channel, wave mode and preset if
        // there is a custom param, then the session length in seconds.
        CommandUtils.sendSwitchTypeProject(getString("type"));
        if (mDrillParam.getCustomParam() != null) {
            CommandUtils.sendSwitchProject(mDrillParam.getCustomParam().channel, mDrillParam.getCustomParam().wavemode,
                    mDrillParam.getCustomParam().preset);
        }
        CommandUtils.sendTime((int) mPlanDrillTotalSecond);
        mTvTime.setText(MyUtils.ms2Time(mDrillTotalTime));
        mTvStrength.setText(String.valueOf(mStrength));
    }

    @Override
    protected int getDrillValueType() {
        return 0;
    }

    @SingleClick
    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.tv_recovery_start) {
            // The same button starts and pauses. Starting also requires MyUtils.checkConnect to
            // return true; otherwise nothing happens here.
            if (isDrilling()) {
                pauseDrill(false);
            } else if (MyUtils.checkConnect(this)) {
                startDrill();
            }
        } else if (id == R.id.tv_recovery_stop) {
            stopDrill(false, true);
        } else if (isDrilling()) {
            // The target is based on the last reported strength. Several taps before the device
            // answers therefore send the same value.
            setStrength(mStrength + (id == R.id.tv_strength_add ? 1 : -1));
        }
    }

    private void setStrength(int strength) {
        // The value is clamped to 0..99 and zero-padded to three digits: 7 is sent as C1007, and
        // 120 as C1099.
        BleUtils.getInstance().sendCommand(CommandUtils.frame(String.format(Locale.CHINA, "C1%03d", Math.max(0, Math.min(99, strength)))));
    }

    /**
     * Runs once a second while drilling. It takes 1000 ms off the remaining time, updates the
     * label, and either completes at zero or schedules itself again; pauseDrill removes it.
     */
    private final Runnable mTick = new Runnable() {
        @Override
        public void run() {
            mDrillTotalTime -= 1000;
            mTvTime.setText(MyUtils.ms2Time(mDrillTotalTime));
            if (mDrillTotalTime <= 0) {
                completeDrill();
            } else {
                postDelayed(this, 1000);
            }
        }
    };

    @Override
    protected void startDrill() {
        // The start time is set only on the first start, so resuming after a pause keeps the
        // original begin time. stopDrill treats zero as "never started". The value is in seconds,
        // since saveDrill multiplies it by 1000.
        if (mStartDrillTime == 0) {
            mStartDrillTime = MyUtils.getDateTimeStamp()[1];
        }
        setIsDrilling(true);
        mTvStart.setText(R.string.pause);
        BleUtils.getInstance().sendCommand(CommandUtils.frame("A51"));
        CommandUtils.sendDrillStatus(true);
        playSound(R.raw.cure_start);
        // The first tick comes one second after each start or resume.
        postDelayed(mTick, 1000);
    }

    @Override
    protected void pauseDrill(boolean isAuto) {
        // Pausing only stops the countdown; mDrillTotalTime is kept for the next startDrill.
        setIsDrilling(false);
        mTvStart.setText(R.string.continues);
        CommandUtils.sendDrillStatus(false);
        removeCallbacks(mTick);
    }

    @Override
    protected void restartDrill() {
        startDrill();
    }

    @Override
    protected void stopDrill(boolean isPassive, boolean isUp) {
        // If the drill never started, the screen closes without a dialog or a saved record.
        if (mStartDrillTime == 0) {
            finish();
            return;
        }
        // This is read before pausing, because pauseDrill clears the drilling flag and cancel must
        // resume only a session that was running.
        boolean wasDrilling = isDrilling();
        pauseDrill(false);
        DialogUtils.showConfirm(this, R.string.drill_stop_hint, new MessageDialog.OnListener() {
            @Override
            public void onConfirm(BaseDialog dialog) {
                // Confirm saves the record as not completed. The screen finishes only after the
                // upload succeeds.
                saveDrill(false);
            }

            @Override
            public void onCancel(BaseDialog dialog) {
                if (wasDrilling) {
                    restartDrill();
                }
            }
        });
    }

    @Override
    protected void completeDrill() {
        // Pausing first sets the button, the device status and the tick to stopped before the
        // completed record is saved.
        pauseDrill(false);
        playSound(R.raw.cure_end);
        saveDrill(true);
    }

    @Override
    protected void saveDrill(boolean isCompleted) {
        SimpleDateFormat date = new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA);
        SimpleDateFormat time = new SimpleDateFormat("HH:mm:ss", Locale.CHINA);
        // mStartDrillTime is in seconds, hence the multiplication to milliseconds for Date. The
        // end time is the moment of saving.
        Date begin = new Date(mStartDrillTime * 1000);
        Date end = new Date();
        Map<String, Object> values = new HashMap<>();
        values.put("strength", String.valueOf(mMaxStrength));
        values.put("project", mTvProject.getText().toString());
        // The used seconds are the plan minus the remaining time: 1200 s planned with 900,000 ms
        // left gives 300. The project code must be a decimal number string, or Long.parseLong
        // throws. The extra JSON holds the maximum strength and the project name shown on screen.
        EasyHttp.post(this).api(new SaveRecordApi(LoginUtils.readUserInfo().getDocmentidx(), mDrillParam.getProjectKind(),
                mDrillParam.getProjectTypeId(), Long.parseLong(mDrillParam.getProjectCode()), mDrillParam.getDrillName(),
                (int) mPlanDrillTotalSecond, (int) (mPlanDrillTotalSecond - mDrillTotalTime / 1000), date.format(begin), time.format(begin),
                date.format(end), time.format(end), mDrillParam.getSchemeCode(), mDrillParam.getSchemeStageCode(),
                mDrillParam.getSchemeStageProjectCode(), mDrillParam.getSchemeTcocomparitionCode(), isCompleted,
                mDrillParam.getProjectPlanCode(), UserSPUtils.getDeviceParam(), "{}", GsonUtils.toJson(values), ""))
                .request(new HttpCallback<HttpData<SaveRecordApi.Bean>>(this) {
                    @Override
                    public void onSucceed(HttpData<SaveRecordApi.Bean> result) {
                        // mIsSave records that the upload succeeded. A scheme drill also posts
                        // event 2005 carrying whether it completed.
                        mIsSave = true;
                        if (mDrillParam.isScheme()) {
                            EventUtils.post(2005, isCompleted);
                        }
                        toast(R.string.save_ok);
                        finish();
                    }
                });
    }

    @Override
    protected void quit() {
        // Back presses and event 2003 reach this through the base class, so they follow the same
        // confirm-and-save path as the stop button.
        stopDrill(false, true);
    }

    @Override
    protected int getCurrentDrillValue() {
        return mStrength;
    }

    @Override
    protected String getCurrentDrillTimeStr() {
        return mTvTime.getText().toString();
    }

    /** 设备回复的项目名(2011)和当前强度(2001) */
    @Override
    protected void onMessageEvent(MessageEvent event) {
        if (event.type == 2011) {
            String name = (String) event.data;
            // A device name of zdy is shown as the custom project label; any other name is shown
            // as sent.
            mTvProject.setText("zdy".equals(name) ? getString(R.string.custom_project) : name);
        } else if (event.type == 2001) {
            mStrength = (Integer) event.data;
            // mMaxStrength only grows, so the saved record holds the highest strength seen during
            // the session.
            mMaxStrength = Math.max(mMaxStrength, mStrength);
            mTvStrength.setText(String.valueOf(mStrength));
        }
    }
}
