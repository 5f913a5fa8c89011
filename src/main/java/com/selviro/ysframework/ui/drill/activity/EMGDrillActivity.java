package com.selviro.ysframework.ui.drill.activity;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.blankj.utilcode.util.GsonUtils;
import com.hjq.http.EasyHttp;
import com.hjq.http.listener.HttpCallback;
import com.selviro.ysframework.R;
import com.selviro.ysframework.aop.SingleClick;
import com.selviro.ysframework.bean.EMGDrillParam;
import com.selviro.ysframework.http.api.SaveRecordApi;
import com.selviro.ysframework.http.model.HttpData;
import com.selviro.ysframework.manager.LineChartsManager;
import com.selviro.ysframework.other.CommandUtils;
import com.selviro.ysframework.other.DialogUtils;
import com.selviro.ysframework.other.LoginUtils;
import com.selviro.ysframework.other.MyUtils;
import com.selviro.ysframework.other.UserSPUtils;
import com.selviro.ysframework.other.event.EventUtils;
import com.selviro.ysframework.other.event.MessageEvent;
import com.selviro.ysframework.ui.drill.base.BaseDrillActivity;
import com.selviro.ysframework.widget.DrillWindow;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 *    desc   : 肌电训练：肌电评估、肌电触发、肌电生物反馈和排尿控制。设备上报肌电值，
 *             超过基线两倍算一次收缩；结束后保存记录
 */
public final class EMGDrillActivity extends BaseDrillActivity {
    private static final int DEFAULT_SECONDS = 5 * 60;
    private EMGDrillParam mDrillParam;
    private TextView mTvValue;
    private TextView mTvTime;
    private TextView mTvCount;
    private TextView mTvStart;
    private LineChartsManager mChartManager;
    private final List<Integer> mValues = new ArrayList<>();
    private int mCurrentValue;
    private int mContractions;
    private boolean mContracted;

    public static void start(Context context, EMGDrillParam param) {
        context.startActivity(new Intent(context, EMGDrillActivity.class).putExtra("data", param));
    }

    @Override
    protected int getLayoutId() {
        return R.layout.emg_drill_activity;
    }

    @Override
    protected void initView() {
        mTvValue = findViewById(R.id.tv_emg_value);
        mTvTime = findViewById(R.id.tv_emg_time);
        mTvCount = findViewById(R.id.tv_emg_count);
        mTvStart = findViewById(R.id.tv_emg_start);
        setOnClickListener(R.id.tv_emg_start, R.id.tv_emg_stop);
    }

    @Override
    protected void initData() {
        super.initData();
        mDrillParam = getSerializable("data");
        setTitle(mDrillParam.getTitle());
        mPlanDrillTotalSecond = mDrillParam.getDrillTime() > 0 ? mDrillParam.getDrillTime() : DEFAULT_SECONDS;
        mDrillTotalTime = mPlanDrillTotalSecond * 1000;
        mChartManager = new LineChartsManager(findViewById(R.id.line_chart), false, false, 2000, 60, (int) mPlanDrillTotalSecond, "μV");
        CommandUtils.sendSwitchMode(String.valueOf(mDrillParam.getProjectTypeId()));
        CommandUtils.sendSwitchTypeProject(String.valueOf(mDrillParam.getProjectTypeId()));
        showTime();
    }

    @Override
    protected int getDrillValueType() {
        return 2;
    }

    @SingleClick
    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.tv_emg_start) {
            if (isDrilling()) {
                pauseDrill(false);
            } else if (MyUtils.checkConnect(this)) {
                startDrill();
            }
        } else {
            stopDrill(false, true);
        }
    }

    private final Runnable mTick = new Runnable() {
        @Override
        public void run() {
            mDrillTotalTime -= 1000;
            showTime();
            if (mDrillTotalTime <= 0) {
                completeDrill();
            } else {
                postDelayed(this, 1000);
            }
        }
    };

    private void showTime() {
        mTvTime.setText(MyUtils.ms2Time(mDrillTotalTime));
        mTvCount.setText(String.valueOf(mContractions));
        if (DrillWindow.isShow()) {
            DrillWindow.getInstance(this).updateTime(getCurrentDrillTimeStr());
        }
    }

    @Override
    protected void startDrill() {
        if (mStartDrillDate == 0) {
            long[] stamp = MyUtils.getDateTimeStamp();
            mStartDrillDate = stamp[0];
            mStartDrillTime = stamp[1];
        }
        setIsDrilling(true);
        mTvStart.setText(R.string.pause);
        CommandUtils.sendDrillStatus(true);
        playSound(R.raw.drill_start);
        postDelayed(mTick, 1000);
    }

    @Override
    protected void pauseDrill(boolean isAuto) {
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
        boolean wasDrilling = isDrilling();
        pauseDrill(false);
        if (mValues.isEmpty()) {
            finish();
            return;
        }
        DialogUtils.showConfirm(this, R.string.drill_stop_hint, new com.selviro.ysframework.ui.common.dialog.MessageDialog.OnListener() {
            @Override
            public void onConfirm(com.hjq.base.BaseDialog dialog) {
                saveDrill(false);
            }

            @Override
            public void onCancel(com.hjq.base.BaseDialog dialog) {
                if (wasDrilling) {
                    restartDrill();
                }
            }
        });
    }

    @Override
    protected void completeDrill() {
        pauseDrill(false);
        playSound(R.raw.drill_end);
        saveDrill(true);
    }

    @Override
    protected void saveDrill(boolean isCompleted) {
        long[] end = MyUtils.getDateTimeStamp();
        SimpleDateFormat date = new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA);
        SimpleDateFormat time = new SimpleDateFormat("HH:mm:ss", Locale.CHINA);
        int average = 0;
        for (int value : mValues) {
            average += value;
        }
        average = mValues.isEmpty() ? 0 : average / mValues.size();
        Map<String, Object> chart = new HashMap<>();
        chart.put("line1", mValues);
        Map<String, Object> values = new HashMap<>();
        values.put("qty", String.valueOf(mContractions));
        values.put("muscle1", String.valueOf(mIMaxValue));
        values.put("rpressure", String.valueOf(average));
        int usedSeconds = (int) (mPlanDrillTotalSecond - mDrillTotalTime / 1000);
        EasyHttp.post(this).api(new SaveRecordApi(LoginUtils.readUserInfo().getDocmentidx(), mDrillParam.getProjectKind(),
                mDrillParam.getProjectTypeId(), Long.parseLong(mDrillParam.getProjectCode() == null ? "0" : mDrillParam.getProjectCode()),
                mDrillParam.getTitle(), (int) mPlanDrillTotalSecond, usedSeconds,
                date.format(new Date(mStartDrillTime * 1000)), time.format(new Date(mStartDrillTime * 1000)),
                date.format(new Date(end[1] * 1000)), time.format(new Date(end[1] * 1000)),
                mDrillParam.getSchemeCode(), mDrillParam.getSchemeStageCode(), mDrillParam.getSchemeStageProjectCode(),
                mDrillParam.getSchemeTcocomparitionCode(), isCompleted, mDrillParam.getProjectPlanCode(), UserSPUtils.getDeviceParam(),
                GsonUtils.toJson(chart), GsonUtils.toJson(values), "")).request(new HttpCallback<HttpData<SaveRecordApi.Bean>>(this) {
            @Override
            public void onSucceed(HttpData<SaveRecordApi.Bean> result) {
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
        stopDrill(false, true);
    }

    @Override
    protected int getCurrentDrillValue() {
        return mCurrentValue;
    }

    @Override
    protected String getCurrentDrillTimeStr() {
        return mTvTime.getText().toString();
    }

    /** 肌电值：基线(前几秒的平均)两倍以上为收缩，回落后计一次 */
    @Override
    protected void onMessageEvent(MessageEvent event) {
        if (event.type != 2008 || !isDrilling()) {
            return;
        }
        mCurrentValue = (Integer) event.data;
        mValues.add(mCurrentValue);
        mChartManager.addEntry(mCurrentValue);
        mIMaxValue = Math.max(mIMaxValue, mCurrentValue);
        mTvValue.setText(String.valueOf(mCurrentValue));
        int baseline = mValues.get(0);
        if (!mContracted && mCurrentValue > baseline * 2) {
            mContracted = true;
        } else if (mContracted && mCurrentValue <= baseline * 2) {
            mContracted = false;
            mContractions++;
        }
        if (DrillWindow.isShow()) {
            DrillWindow.getInstance(this).updateValue(mCurrentValue);
        }
    }
}
