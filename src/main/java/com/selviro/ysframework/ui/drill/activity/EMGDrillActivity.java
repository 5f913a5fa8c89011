/*
 * Runs one EMG training or assessment session against the connected device. initData reads the
 * EMGDrillParam extra, sets the planned length and sends mode commands. The start button then
 * toggles between startDrill and pauseDrill, which start or stop a one-second countdown Runnable
 * and tell the device the drill state. While drilling, value events feed the chart, the peak and a
 * contraction counter. When the countdown ends, a training saves at once, while an assessment
 * waits for the device's last report item; saveDrill posts the record and then either closes or
 * shows the assessment result.
 */
package com.selviro.ysframework.ui.drill.activity;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.blankj.utilcode.util.GsonUtils;
import com.blankj.utilcode.util.TimeUtils;
import com.hjq.http.EasyHttp;
import com.hjq.http.listener.HttpCallback;
import com.selviro.ysframework.R;
import com.selviro.ysframework.aop.SingleClick;
import com.selviro.ysframework.bean.EMGDrillParam;
import com.selviro.ysframework.bean.JdpgbgBleBean;
import com.selviro.ysframework.http.api.LoadReportApi;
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
import com.selviro.ysframework.ui.record.activity.YlpdjpgReportActivity;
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
 *             超过基线两倍算一次收缩；结束后保存记录。评估(1分钟、3分钟)在设备上报
 *             评估数据后保存，数据作为报告，结束时可查看报告
 */
public final class EMGDrillActivity extends BaseDrillActivity {
    /**
     * Length in seconds used when the parameter gives no time and the type is not an assessment.
     */
    private static final int DEFAULT_SECONDS = 5 * 60;
    private EMGDrillParam mDrillParam;
    private TextView mTvValue;
    private TextView mTvTime;
    private TextView mTvCount;
    private TextView mTvStart;
    private LineChartsManager mChartManager;
    /**
     * Every sample received while drilling; the first one is the contraction baseline, and the
     * whole list is sent as chart data.
     */
    private final List<Integer> mValues = new ArrayList<>();
    private int mCurrentValue;
    private int mContractions;
    /**
     * True while the current value is above twice the baseline, so a contraction is counted once,
     * when it falls back.
     */
    private boolean mContracted;
    /** 评估报告：设备上报的评估数据，键与 LoadReportApi.Bean.ReportParam 读取的相同 */
    private final Map<String, Object> mReport = new HashMap<>();
    /** 评估时间到了，等设备上报最后一项评估数据(类型 34)再保存 */
    private boolean mAwaitReport;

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
        int drillType = mDrillParam.getDrillType();
        // An explicit drill time wins; otherwise type 4 gives 60 s, type 5 gives 180 s and others
        // 300 s. mDrillTotalTime is the remaining time in milliseconds, so 60 s becomes 60000.
        mPlanDrillTotalSecond = mDrillParam.getDrillTime() > 0 ? mDrillParam.getDrillTime()
                : drillType == 4 ? 60 : drillType == 5 ? 180 : DEFAULT_SECONDS;
        mDrillTotalTime = mPlanDrillTotalSecond * 1000;
        mChartManager = new LineChartsManager(findViewById(R.id.line_chart), false, false, 2000, 60, (int) mPlanDrillTotalSecond, "μV");
        // Both commands carry the project type id and are sent before any drill starts.
        CommandUtils.sendSwitchMode(String.valueOf(mDrillParam.getProjectTypeId()));
        CommandUtils.sendSwitchTypeProject(String.valueOf(mDrillParam.getProjectTypeId()));
        // Shows the full planned time before the first tick.
        showTime();
    }

    /** 肌电评估：1分钟(4)、3分钟(5) */
    private boolean isAssessment() {
        return mDrillParam.getDrillType() == 4 || mDrillParam.getDrillType() == 5;
    }

    @Override
    protected int getDrillValueType() {
        return 2;
    }

    @SingleClick
    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.tv_emg_start) {
            // The same button starts, pauses and resumes; starting also needs the connection check
            // to pass.
            if (isDrilling()) {
                pauseDrill(false);
            } else if (MyUtils.checkConnect(this)) {
                startDrill();
            }
        } else {
            // Any other registered click is the stop button.
            stopDrill(false, true);
        }
    }

    /**
     * Counts down one second per run and reposts itself until the remaining time reaches 0, then
     * completes; 60000 ms reaches 0 on the sixtieth run.
     */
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
        // Called on each tick and once from initData, so the count shown can lag a value event by
        // up to a second.
        mTvTime.setText(MyUtils.ms2Time(mDrillTotalTime));
        mTvCount.setText(String.valueOf(mContractions));
        if (DrillWindow.isShow()) {
            DrillWindow.getInstance(this).updateTime(getCurrentDrillTimeStr());
        }
    }

    @Override
    protected void startDrill() {
        // The start stamp is taken only once, so resuming after a pause keeps the original start;
        // stamp[1] is later read as epoch seconds.
        if (mStartDrillDate == 0) {
            long[] stamp = MyUtils.getDateTimeStamp();
            mStartDrillDate = stamp[0];
            mStartDrillTime = stamp[1];
        }
        setIsDrilling(true);
        mTvStart.setText(R.string.pause);
        CommandUtils.sendDrillStatus(true);
        playSound(R.raw.drill_start);
        // The first tick comes a full second after a start or resume.
        postDelayed(mTick, 1000);
    }

    @Override
    protected void pauseDrill(boolean isAuto) {
        setIsDrilling(false);
        mTvStart.setText(R.string.continues);
        CommandUtils.sendDrillStatus(false);
        // Removing the tick stops the countdown; startDrill posts it again, so only one tick is
        // pending at a time.
        removeCallbacks(mTick);
    }

    @Override
    protected void restartDrill() {
        startDrill();
    }

    @Override
    protected void stopDrill(boolean isPassive, boolean isUp) {
        // Captured before pausing so that cancelling the prompt resumes only a drill that was
        // running.
        boolean wasDrilling = isDrilling();
        pauseDrill(false);
        // With no samples there is nothing to save, so the screen closes without asking.
        if (mValues.isEmpty()) {
            finish();
            return;
        }
        DialogUtils.showConfirm(this, R.string.drill_stop_hint, new com.selviro.ysframework.ui.common.dialog.MessageDialog.OnListener() {
            @Override
            public void onConfirm(com.hjq.base.BaseDialog dialog) {
                // Saving after a manual stop marks the record as not completed.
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
        if (isAssessment()) {
            // 停止上报后设备发来评估数据，收到最后一项时保存
            mAwaitReport = true;
            return;
        }
        saveDrill(true);
    }

    @Override
    protected void saveDrill(boolean isCompleted) {
        long[] end = MyUtils.getDateTimeStamp();
        SimpleDateFormat date = new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA);
        SimpleDateFormat time = new SimpleDateFormat("HH:mm:ss", Locale.CHINA);
        // Integer mean of all samples, truncated; 3 and 4 give 3, and no samples give 0.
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
        // Elapsed seconds are the plan minus the remaining time; 300 planned with 120000 ms left
        // gives 180.
        int usedSeconds = (int) (mPlanDrillTotalSecond - mDrillTotalTime / 1000);
        // Only an assessment sends the collected report map.
        String reportJson = isAssessment() ? GsonUtils.toJson(mReport) : "";
        // Times are epoch seconds multiplied by 1000 for Date; a null project code is sent as 0.
        EasyHttp.post(this).api(new SaveRecordApi(LoginUtils.readUserInfo().getDocmentidx(), mDrillParam.getProjectKind(),
                mDrillParam.getProjectTypeId(), Long.parseLong(mDrillParam.getProjectCode() == null ? "0" : mDrillParam.getProjectCode()),
                mDrillParam.getTitle(), (int) mPlanDrillTotalSecond, usedSeconds,
                date.format(new Date(mStartDrillTime * 1000)), time.format(new Date(mStartDrillTime * 1000)),
                date.format(new Date(end[1] * 1000)), time.format(new Date(end[1] * 1000)),
                mDrillParam.getSchemeCode(), mDrillParam.getSchemeStageCode(), mDrillParam.getSchemeStageProjectCode(),
                mDrillParam.getSchemeTcocomparitionCode(), isCompleted, mDrillParam.getProjectPlanCode(), UserSPUtils.getDeviceParam(),
                GsonUtils.toJson(chart), GsonUtils.toJson(values), reportJson)).request(new HttpCallback<HttpData<SaveRecordApi.Bean>>(this) {
            @Override
            public void onSucceed(HttpData<SaveRecordApi.Bean> result) {
                // Marks the record as stored; scheme drills also post event 2005 with the
                // completion flag.
                mIsSave = true;
                if (mDrillParam.isScheme()) {
                    EventUtils.post(2005, isCompleted);
                }
                // A completed assessment shows the result dialog with the new record code instead
                // of closing; a manually stopped one just toasts and closes.
                if (isAssessment() && isCompleted) {
                    showReportDialog(result.getData().getTbidocmentrecordcode(), reportJson, usedSeconds, end[1]);
                    return;
                }
                toast(R.string.save_ok);
                finish();
            }
        });
    }

    /** 评估结束：总评的评语，查看打开报告 */
    private void showReportDialog(long recordCode, String reportJson, int usedSeconds, long endSecond) {
        // Rebuilds the report bean from the same JSON that was saved, adding end time and
        // duration, so the report page shows what the server received.
        LoadReportApi.Bean bean = new LoadReportApi.Bean(reportJson);
        bean.time = TimeUtils.millis2String(endSecond * 1000);
        bean.duration = usedSeconds;
        LoadReportApi.Bean.ReportParam report = bean.getReportParam();
        // 总评由七项的分数加权，各项先算出分数
        report.getGrade();
        report.getKsGrade();
        report.getMssGrade();
        report.getHjxGrade();
        report.getPdjGrade();
        report.getPdjGrade2();
        report.getFjGrade();
        // The message is the remark for the overall grade. onConfirm only closes; onCancel first
        // opens the report page with the record code and bean.
        DialogUtils.showConfirm(this, R.string.evaluate_end, report.getLevelRemark2(report.getAllGrade()), R.string.ok, R.string.look,
                new com.selviro.ysframework.ui.common.dialog.MessageDialog.OnListener() {
                    @Override
                    public void onConfirm(com.hjq.base.BaseDialog dialog) {
                        finish();
                    }

                    @Override
                    public void onCancel(com.hjq.base.BaseDialog dialog) {
                        YlpdjpgReportActivity.start(EMGDrillActivity.this, recordCode, bean);
                        finish();
                    }
                });
    }

    @Override
    protected void quit() {
        // Leaving goes through the same stop prompt as the stop button.
        stopDrill(false, true);
    }

    @Override
    protected int getCurrentDrillValue() {
        return mCurrentValue;
    }

    @Override
    protected String getCurrentDrillTimeStr() {
        // The remaining time as it is currently displayed.
        return mTvTime.getText().toString();
    }

    /** 肌电值：基线(前几秒的平均)两倍以上为收缩，回落后计一次 */
    @Override
    protected void onMessageEvent(MessageEvent event) {
        // Assessment report items are accepted even while paused, since they arrive after the
        // countdown has stopped.
        if (event.type == 2010 && isAssessment()) {
            onAssessmentData((JdpgbgBleBean) event.data);
            return;
        }
        // Value events are ignored when not drilling, so paused time adds no samples.
        if (event.type != 2008 || !isDrilling()) {
            return;
        }
        mCurrentValue = (Integer) event.data;
        mValues.add(mCurrentValue);
        mChartManager.addEntry(mCurrentValue);
        mIMaxValue = Math.max(mIMaxValue, mCurrentValue);
        mTvValue.setText(String.valueOf(mCurrentValue));
        // The baseline is the first sample of the session. Example: with a baseline of 10, a value
        // of 25 exceeds 20 and starts a contraction, and a later 18 ends it and adds one; a
        // baseline of 0 makes any positive value count.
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

    /** 评估数据(类型 30-34)记入报告；评估时间到了之后收到最后一项(34)就保存 */
    private void onAssessmentData(JdpgbgBleBean data) {
        // Each type fills its own report keys; a repeated item of the same type overwrites the
        // earlier values.
        switch (data.type) {
            case 30:
                mReport.put("WB.B.AVG.V", data.avg);
                mReport.put("WB.B.CV.V", data.byxs);
                break;
            case 31:
                mReport.put("FS.S.MA.V", data.kssMax);
                mReport.put("FS.R.RT.V", data.kssRestTime);
                break;
            case 32:
                mReport.put("SS.S.AVG.V", data.mssAvg);
                mReport.put("SS.S.CV.V", data.mssByxs);
                mReport.put("SS.R.RT.V", data.mssRestTime);
                break;
            case 33:
                mReport.put("WA.B.AVG.V", data.hjxAvg);
                mReport.put("WA.B.CV.V", data.hjxByxs);
                break;
            case 34:
                mReport.put("CI.F.P.V", data.pdjFatigue);
                mReport.put("CII.F.P.V", data.pdjFatigue2);
                mReport.put("T.E.A.V", data.fjInvolvement);
                // Saves only if the countdown has already finished; a type 34 item that arrives
                // earlier just stores its values.
                if (mAwaitReport) {
                    mAwaitReport = false;
                    saveDrill(true);
                }
                break;
            default:
                break;
        }
    }
}
