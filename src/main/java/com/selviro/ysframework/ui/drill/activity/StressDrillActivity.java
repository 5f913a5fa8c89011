/*
 * Runs one pressure drill or pressure evaluation against a connected device, from inflation
 * through a countdown, live charting and the upload of a record. Button clicks and device events
 * delivered to onMessageEvent drive the flow. startAirInflate sends an inflate command and counts
 * down, startDrill shows a countdown dialog whose dismissal starts two runnables, and stopDrill or
 * completeDrill end the run and hand off to saveDrill. mTimeRun samples the latest pressure into
 * mPdjList five times a second, while mDrillRunnable draws those samples and looks up actions,
 * sounds and counts in mDrillBean by elapsed milliseconds. The drill type held in mDrillParam
 * selects stage, evaluation or template behaviour in nearly every method.
 */
package com.selviro.ysframework.ui.drill.activity;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.blankj.utilcode.util.GsonUtils;
import com.blankj.utilcode.util.LogUtils;
import com.blankj.utilcode.util.ScreenUtils;
import com.blankj.utilcode.util.SizeUtils;
import com.blankj.utilcode.util.StringUtils;
import com.blankj.utilcode.util.TimeUtils;
import com.github.mikephil.charting.charts.LineChart;
import com.gyf.immersionbar.BarProperties;
import com.hjq.base.BaseDialog;
import com.hjq.http.EasyHttp;
import com.hjq.http.listener.HttpCallback;
import com.hjq.http.request.PostRequest;
import com.hjq.toast.ToastUtils;
import com.selviro.ysframework.R;
import com.selviro.ysframework.aop.SingleClick;
import com.selviro.ysframework.app.AppConstant;
import com.selviro.ysframework.bean.AlarmBean;
import com.selviro.ysframework.bean.DeviceInfo;
import com.selviro.ysframework.bean.DrillBean;
import com.selviro.ysframework.bean.DrillCommandBean;
import com.selviro.ysframework.bean.ProjectParamBean;
import com.selviro.ysframework.bean.StressDrillParam;
import com.selviro.ysframework.http.api.LoadReportApi;
import com.selviro.ysframework.http.api.SaveRecordApi;
import com.selviro.ysframework.http.kfq.api.ConsumableUseApi;
import com.selviro.ysframework.http.model.HttpData;
import com.selviro.ysframework.manager.LineChartsManager;
import com.selviro.ysframework.other.AppConfig;
import com.selviro.ysframework.other.BleUtils;
import com.selviro.ysframework.other.CommandUtils;
import com.selviro.ysframework.other.DialogUtils;
import com.selviro.ysframework.other.DrillParamUtils;
import com.selviro.ysframework.other.LoginUtils;
import com.selviro.ysframework.other.MyUtils;
import com.selviro.ysframework.other.SocketUtils;
import com.selviro.ysframework.other.UserSPUtils;
import com.selviro.ysframework.other.event.EventUtils;
import com.selviro.ysframework.other.event.MessageEvent;
import com.selviro.ysframework.ui.common.dialog.DrillCountDownDialog;
import com.selviro.ysframework.ui.common.dialog.MessageDialog;
import com.selviro.ysframework.ui.common.dialog.SelectDialog;
import com.selviro.ysframework.ui.common.dialog.SetDrillTemplateDialog;
import com.selviro.ysframework.ui.drill.base.BaseDrillActivity;
import com.selviro.ysframework.ui.record.activity.RecordListActivity;
import com.selviro.ysframework.ui.record.activity.YlpdjpgReportActivity;
import com.selviro.ysframework.widget.DrillWindow;
import com.selviro.ysframework.widget.NumericalAdjustmentView;
import com.selviro.ysframework.widget.TickView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public final class StressDrillActivity extends BaseDrillActivity {

    /**
     * Refuses to open with a null param and shows a toast instead; otherwise the param travels as
     * the "data" extra, which initData reads back with getSerializable.
     */
    public static void start(Context context, StressDrillParam param) {
        if (param == null) {
            ToastUtils.show(R.string.error_null_param);
            return;
        }
        Intent intent = new Intent(context, StressDrillActivity.class);
        intent.putExtra("data", param);
        context.startActivity(intent);
    }

    /**
     * 充气时间（测试环境：5秒，正式环境：15秒）
     */
    private static final int AIR_INFLATE_TIME = AppConfig.isDebug() ? 5 : 15;
    /**
     * 充气提醒计数（每绘制一个数据点减1）
     */
    private static final int AIR_RESTOCK_TIME = 600;

    private View mLayoutDashboard;
    private TextView mTvSchemeCount;
    private TextView mTvDrillHint;
    private TextView mTvAirValue;
    private TextView mTvAirInflate;
    private Button mBtnSetDrillCommand;
    private TextView mTvAirStatus;
    private TickView mTickView;
    private TextView mTvActionName;
    private TextView mTvActionTime;
    private TextView mTvTitleDrillCount;
    private TextView mTvDrillCount;
    private TextView mTvTitleDrillTime;
    private NumericalAdjustmentView mTimeView;
    private View mLayoutXCount;
    private TextView mTvCommandName;
    private TextView mTvTitleCommandName;
    private TextView mTvXCount;
    private View sressCountLl;
    private LinearLayout mLayoutLineChart;
    private Button mBtnStart;
    private Button mBtnStop;
    private View btnCl;

    /**
     * Index into the 30/60/90/120/180 s choices of the X-axis dialog; the starting value 1 matches
     * the 60 s default in mOneScreenTime.
     */
    int mXCountSelectIndex = 1;
    int mOneScreenTime = 60;
    /**
     * Cleared when a pressure-abnormal (32) or leak (31) alarm is handled, so a repeated 32 alarm
     * is ignored; every startAirInflate sets it back to true.
     */
    private boolean isStressNormal = true;
    /**
     * True from startAirInflate until stopAirInflate, pauseDrill or stopDrill; together with
     * mAirInflateTime it decides whether isAirInflateIng() rejects clicks and quit.
     */
    private boolean isAirInflateIng;
    /**
     * startDrill refuses to begin unless this is set, and it is only set by stopAirInflate; pauses
     * and stops clear it so every start or resume needs a fresh inflation.
     */
    private boolean isAirInflateComplete;
    /**
     * Chooses between the two evaluation inflate commands and flips after each use; stopDrill
     * resets it to false for evaluations and to true for other types.
     */
    private boolean mIsAirInflateFull;
    private int mAirInflateTime;
    /**
     * True while the countdown dialog is up; pressure readings are collected into
     * mReadyStateStressList, and the dismiss listener only starts the drill while it is still
     * true.
     */
    private boolean isReadyState;
    /**
     * Set by saveDrill for stage drills only; once true, stopDrill leaves the manual inflate
     * control disabled.
     */
    private boolean isStageDrillComplete;

    private StressDrillParam mDrillParam;
    /**
     * Latest pressure reading within 0–150; out-of-range readings leave the previous value in
     * place.
     */
    private int mStress;
    private LineChartsManager mChartManager;
    /**
     * Pressure readings gathered during the countdown; startDrill averages the last ten of them
     * into mStressAverage.
     */
    private final List<Integer> mReadyStateStressList = new ArrayList<>();
    /**
     * One pressure sample per 200 ms of drill time, so five per second; capped at totalTime * 5 /
     * 1000 entries and uploaded as line1.
     */
    private final List<Integer> mPdjList = new ArrayList<>();
    /**
     * Next mPdjList index for mDrillRunnable to draw; multiplied by 200 it gives the elapsed
     * milliseconds used as keys into the mDrillBean maps.
     */
    private int mPdjIndex = 0;
    /**
     * Last section type read from typeMap; type 41 feeds mIIMaxValue and 42 feeds mIMaxValue.
     */
    private int mDrillType = 0;

    DrillCountDownDialog.Builder mDrillCountDownDialog;
    LoadReportApi.Bean.ReportParam mReportParam;

    /**
     * 命令行动的时间
     */
    private int commandCountDownTime = 0;
    /**
     * 充气提醒
     */
    private int restockCountDown = AIR_RESTOCK_TIME;
    /**
     * 是否正在显示漏气或压力异常弹窗
     */
    private boolean isShowLeakAirDialog;
    /**
     * Drill plan built by DrillParamUtils, whose maps are keyed by elapsed milliseconds; rebuilt
     * by rePreviewChart at each start.
     */
    private DrillBean mDrillBean = null;
    /**
     * Wall-clock millis when the drill started; mTimeRun measures elapsed time from here.
     */
    private long startTime = 0;
    /**
     * Wall-clock millis of the current pause, or 0 when not paused; only the first pause moment is
     * kept until stopAirInflate consumes it.
     */
    private long alarmStopTime = 0;
    /**
     * Sum of all paused spans in ms, subtracted from elapsed time so pauses do not use up drill
     * time.
     */
    private long alarmPauseTotalTime = 0;
    /**
     * Planned drill length in ms, fixed at start; bounds the number of samples and is the base for
     * the remaining time.
     */
    private long totalTime = 0;
    /**
     * Records whether the current inflation came from the inflate button; only a non-manual
     * inflation resumes the drill when it ends.
     */
    private boolean isManualAirInflate;

    @Override
    protected int getLayoutId() {
        return R.layout.stress_drill_activity;
    }

    @Override
    protected void initView() {
        mLayoutDashboard = findViewById(R.id.layout_dashboard);
        mTvSchemeCount = findViewById(R.id.tv_scheme_count);
        mTvDrillHint = findViewById(R.id.tv_drill_hint);
        mTvAirValue = findViewById(R.id.tv_air_value);
        mTvAirInflate = findViewById(R.id.tv_air_inflate);
        mBtnSetDrillCommand = findViewById(R.id.btn_set_drill_command);
        mTvAirStatus = findViewById(R.id.tv_air_status);
        mTickView = findViewById(R.id.tick_view);
        mTvActionName = findViewById(R.id.tv_action_name);
        mTvActionTime = findViewById(R.id.tv_action_time);
        mTvTitleDrillCount = findViewById(R.id.tv_title_drill_count);
        mTvDrillCount = findViewById(R.id.tv_drill_count);
        mTvTitleDrillTime = findViewById(R.id.tv_title_drill_time);
        mTimeView = findViewById(R.id.time_view);
        mLayoutXCount = findViewById(R.id.layout_x_count);
        mTvCommandName = findViewById(R.id.tv_command_name);
        mTvTitleCommandName = findViewById(R.id.tv_title_command_name);
        mTvXCount = findViewById(R.id.tv_x_count);
        sressCountLl = findViewById(R.id.sressCountLl);
        mLayoutLineChart = findViewById(R.id.layout_line_chart);
        btnCl = findViewById(R.id.btnCl);

        mBtnStart = findViewById(R.id.btn_start);
        mBtnStop = findViewById(R.id.btn_stop);

        // Each change in the time view becomes the planned length and is sent to the device at
        // once.
        mTimeView.setOnNumericalChangeListener(newValue -> {
            mPlanDrillTotalSecond = newValue;
            CommandUtils.sendTime(newValue);
        });

        // Step is 60 s up to five minutes and 300 s beyond; the boundary differs by direction, so
        // subtracting at 300 uses 60 (300 → 240) while adding at 300 uses 300 (300 → 600).
        mTimeView.setOnNumericalClickListener(new NumericalAdjustmentView.OnNumericalClickListener() {
            @Override
            public boolean onSubClick(int current) {
                mTimeView.setStep(current <= 5 * 60 ? 60 : 5 * 60);
                return false;
            }

            @Override
            public boolean onAddClick(int current) {
                mTimeView.setStep(current < 5 * 60 ? 60 : 5 * 60);
                return false;
            }
        });

        setOnClickListener(mBtnStart, mBtnStop, mTvAirInflate, mBtnSetDrillCommand, mLayoutXCount);

        // Once bar properties arrive they are stored and the chart margins are recomputed for
        // notch screens.
        getStatusBarConfig().titleBar(getTitleBar()).setOnBarListener(barProperties -> {
            this.mBarProperties = barProperties;
            onChangeChartLeftMargin();
        }).init();
    }

    @Override
    protected void initData() {
        super.initData();
        // Default of 15 minutes; scheme, stage and evaluation drills overwrite it below.
        mPlanDrillTotalSecond = 15 * 60;
        mDrillParam = (StressDrillParam) getSerializable("data");
        setTitle(getTitleText());

        //发送训练类型ID给下位机
        CommandUtils.sendSwitchTypeProject(String.valueOf(mDrillParam.getProjectTypeId()));

        // Template modes label the counter field as the template and show the template name there;
        // stage and evaluation show a count instead.
        mTvTitleDrillCount.setText(isTemplateMode() ? R.string.template_ : R.string.count_);
        // The template-picking button only appears in template mode outside a scheme.
        mBtnSetDrillCommand.setVisibility(mDrillParam.isScheme() || !isTemplateMode() ? View.GONE : View.VISIBLE);
        mTimeView.setBtnVisibility(isTemplateMode());
        // A scheme fixes the length and name from the param and locks the time view; other drills
        // let the user change the time.
        if (mDrillParam.isScheme()) {
            mPlanDrillTotalSecond = mDrillParam.getDrillTime();
            mTvDrillCount.setText(mDrillParam.getDrillName());
            mTvSchemeCount.setText(StringUtils.getString(R.string.current_total_count_d_d,
                    mDrillParam.getSchemeProjectCurrentIndex() + 1, mDrillParam.getSchemeProjectTotalCount()));

            mTimeView.setEnabled(false);
        } else {
            mTvSchemeCount.setText("");
            mTimeView.setEnabled(true);
        }

        mTvAirStatus.setVisibility(isPdjpgType() ? View.VISIBLE : View.GONE);
        // The X-axis selector is hidden for evaluations and in landscape.
        mLayoutXCount.setVisibility(isPdjpgType() || ScreenUtils.isLandscape() ? View.GONE : View.VISIBLE);

        // Evaluations pass 69 where other types pass 60 and the time view's current value.
        mChartManager = new LineChartsManager(findViewById(R.id.line_chart), true,
                true, 150, isPdjpg() ? 69 : 60, isPdjpg() ? 69 : mTimeView.getCurrent(), null);
        mChartManager.setDragEnabled(false);
        // Stage drills build the plan with -1 as the length and take the planned seconds from the
        // resulting drillTotalTime.
        if (isStageType()) {
            mDrillBean = DrillParamUtils.getDrillBean(-1, (int) mStressAverage, mDrillParam.getProjectParam(), true);
            mPlanDrillTotalSecond = mDrillBean.drillTotalTime;
        } else if (isPdjpg()) {
            // Evaluations hide the count row, append a fixed project param (52, YLPG) and run for
            // a fixed 69 s.
            sressCountLl.setVisibility(View.GONE);
            mDrillParam.addProjectParam(new ProjectParamBean(52, DrillParamUtils.YLPG));
            mPlanDrillTotalSecond = 69;

            if (AppConfig.isDebug()) {
                rePreviewChart();
            }
        }
        mTimeView.setCurrent((int) mPlanDrillTotalSecond);
        // Sends the time unchanged when it is a whole number of minutes and adds 60 otherwise: 900
        // → 900, 69 → 129.
        CommandUtils.sendTime(mTimeView.getCurrent() + (mTimeView.getCurrent() % 60 == 0 ? 0 : 60));
        // Evaluations show no stop button before they start; startDrill swaps start for stop and
        // resetData swaps back.
        if (isPdjpgType()) {
            mBtnStop.setVisibility(View.GONE);
        }
    }

    /**
     * Drill types 1–7 each get a title and any other value gets the default; type 1 uses the drill
     * name with a fixed phrase removed, or a preset title when the name is empty.
     */
    private String getTitleText() {
        switch (mDrillParam.getDrillType()) {
            case 1:
                if (!TextUtils.isEmpty(mDrillParam.getDrillName())) {
                    return mDrillParam.getDrillName().replace("压力阶段训练", "");
                } else {
                    return StringUtils.getString(R.string.preset_drill_mode);
                }
            case 2:
                return StringUtils.getString(R.string.pdjxl_ylpdjpg);
            case 3:
                return StringUtils.getString(R.string.template_fast_mode);
            case 4:
                return StringUtils.getString(R.string.template_slow_mode);
            case 5:
                return StringUtils.getString(R.string.template_fast_slow_mode);
            case 6:
                return StringUtils.getString(R.string.pnxl_low_stage);
            case 7:
                return StringUtils.getString(R.string.pnxl_height_stage);
            default:
                return StringUtils.getString(R.string.pdjxl_ylswfkxl);
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (isDrilling()) {
            outState.putBoolean("isDrilling", isDrilling());
            outState.putBoolean("mIsSave", mIsSave);
            outState.putLong("mPlanDrillTotalSecond", mPlanDrillTotalSecond);
            outState.putLong("mStartDrillDate", mStartDrillDate);
            outState.putLong("mStartDrillTime", mStartDrillTime);
            outState.putInt("yaxlemin1", mChartManager.getYAxisMinimum());
            outState.putInt("yaxlemax1", mChartManager.getYAxisMaximum());
            outState.putInt("mDrillTotalCount", mDrillTotalCount);
            outState.putInt("mMaxStrength", mMaxStrength);
            outState.putInt("mIMaxValue", mIMaxValue);
            outState.putInt("mIIMaxValue", mIIMaxValue);
            outState.putInt("mPdjIndex", mPdjIndex);
            outState.putIntegerArrayList("line1", (ArrayList<Integer>) mChartManager.getData());
            outState.putIntegerArrayList("templateline1", (ArrayList<Integer>) mChartManager.getDataAmplitude());
            outState.putFloat("mStressAverage", mStressAverage);

            if (mReportParam != null) {
                outState.putString("yl_pdjpg_result", mReportParam.getResult());
            }
            if (mDrillBean != null) {
                outState.putString("mDrillBean", GsonUtils.toJson(mDrillBean));
            }
            if (mReportParam != null) {
                outState.putString("mReportParam", GsonUtils.toJson(mReportParam));
            }
            if (mDrillParam != null) {
                outState.putString("mDrillParam", GsonUtils.toJson(mDrillParam));
            }
        }
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        boolean isDrilling = savedInstanceState.getBoolean("isDrilling");
        if (isDrilling) {
            setIsDrilling(true);
            mIsSave = savedInstanceState.getBoolean("mIsSave");
            mPlanDrillTotalSecond = savedInstanceState.getLong("mPlanDrillTotalSecond");
            mStartDrillDate = savedInstanceState.getLong("mStartDrillDate");
            mStartDrillTime = savedInstanceState.getLong("mStartDrillTime");
            mChartManager.setYAxisMinimum(savedInstanceState.getInt("yaxlemin1"));
            mChartManager.setYAxisMaximum(savedInstanceState.getInt("yaxlemax1"));
            mChartManager.addEntryList(savedInstanceState.getIntegerArrayList("line1"));
            mChartManager.addEntryAmplitudeList(savedInstanceState.getIntegerArrayList("templateline1"));
            mDrillTotalCount = savedInstanceState.getInt("mDrillTotalCount");
            mMaxStrength = savedInstanceState.getInt("mMaxStrength");
            mIMaxValue = savedInstanceState.getInt("mIMaxValue");
            mIIMaxValue = savedInstanceState.getInt("mIIMaxValue");
            mPdjIndex = savedInstanceState.getInt("mPdjIndex");
            mStressAverage = savedInstanceState.getFloat("mStressAverage");

            if (mReportParam != null) {
                mReportParam.setResult(savedInstanceState.getString("yl_pdjpg_result"));
            }

            // The report, drill params and plan are rebuilt from their JSON copies, replacing the
            // objects initData created.
            String mReportParamJson = savedInstanceState.getString("mReportParam");
            if (!TextUtils.isEmpty(mReportParamJson)) {
                mReportParam = GsonUtils.fromJson(mReportParamJson, LoadReportApi.Bean.ReportParam.class);
            }
            String mDrillParamJson = savedInstanceState.getString("mDrillParam");
            if (!TextUtils.isEmpty(mDrillParamJson)) {
                mDrillParam = GsonUtils.fromJson(mDrillParamJson, StressDrillParam.class);
            }
            String mDrillBeanJson = savedInstanceState.getString("mDrillBean");
            if (!TextUtils.isEmpty(mDrillBeanJson)) {
                mDrillBean = GsonUtils.fromJson(mDrillBeanJson, DrillBean.class);
            }
            // With mIsSave restored, this stop uploads the interrupted drill from the restored
            // data and resets the screen.
            stopDrill(false, true);
        }
    }


    @Override
    @SingleClick
    public void onClick(View view) {
        // The start button handles three states in order: resuming from a manual pause, pausing a
        // running drill, and starting a new drill.
        if (view.getId() == R.id.btn_start) {
            // The button text doubles as state and reads 继续 only after a manual pause. This check
            // must come before isDrilling() because a manual pause leaves the drilling flag set.
            // Resuming goes through a non-manual inflation whose end restarts the timers.
            if ("继续".equals(mBtnStart.getText().toString())) {
                playSound(R.raw.drill_agaiin);
                isAirInflateComplete = false;

                //继续训练前重新充气
                startAirInflate(false);
                mTvAirInflate.setEnabled(false);
                return;
            }

            // Ignored while the inflation countdown still has at least one second left.
            if (isAirInflateIng()) {
                return;
            }

            // Manual pause: keeps the earliest pause moment so the whole paused span is counted
            // later, clears the inflation state so resuming must reinflate, and stops the posted
            // timers.
            if (isDrilling()) {
                CommandUtils.sendDrillStatus(false);

                playSound(R.raw.drill_pause);
                if (alarmStopTime == 0) {
                    alarmStopTime = System.currentTimeMillis();
                }

                // 重置充气
                isAirInflateComplete = false;
                isAirInflateIng = false;
                mAirInflateTime = AIR_INFLATE_TIME;

                removeCallbacks();
                mBtnStart.setText("继续");
                return;
            }

            // A new drill needs a device connection and a non-empty template. Except for
            // evaluations, a known remaining count of exactly 0 blocks the start, while -1 and
            // positive counts pass.
            if (MyUtils.checkConnect(getContext())) {
                if (mDrillParam.getProjectParam().isEmpty()) {
                    toast(R.string.please_set_template);
                    return;
                }

                // 判断剩余次数是否足够
                DeviceInfo deviceInfo = BleUtils.getInstance().getDeviceInfo();
                // 如果不是用于评估，才判断剩余次数
                if (!isPdjpg() && deviceInfo != null && deviceInfo.getLeaseCount() != -1
                        && deviceInfo.getLeaseCount() == 0) {
                    DialogUtils.showTip(getContext(), R.string.lease_remaining_number_not_enough);
                    return;
                }
                showDialog();
                // After the consumable call succeeds, the cached remaining count is lowered by one
                // for non-evaluation drills with a positive count, and startDrill runs its own
                // inflation and pressure checks.
                ConsumableUseApi.useConsumable(this, "30", o -> {
                    if (!isPdjpg() && deviceInfo != null && deviceInfo.getLeaseCount() > 0) {
                        deviceInfo.setLeaseCount(deviceInfo.getLeaseCount() - 1);
                    }
                    hideDialog();
                    startDrill();
                });
            }

            return;
        }

        // Stopping asks for confirmation, then ends the drill as incomplete and saves it.
        if (view.getId() == R.id.btn_stop) {
            DialogUtils.showConfirm(getContext(), R.string.confirm_stop, dialog -> stopDrill(false, true));
            return;
        }

        // Manual inflation needs a connection and a template; with the manual flag set, its end
        // never resumes a paused drill.
        if (view.getId() == R.id.tv_air_inflate) {
            if (MyUtils.checkConnect(getContext())) {
                if (mDrillParam.getProjectParam().isEmpty()) {
                    toast(R.string.please_set_template);
                    return;
                }

                if (!isAirInflateIng()) {
                    startAirInflate(true);
                }
            }

            return;
        }

        // Template choice is blocked while the inflation countdown runs.
        if (view.getId() == R.id.btn_set_drill_command) {
            if (isAirInflateIng()) {
                return;
            }
            // Drill types 3, 4, 5, 6 and 7 map to template codes 41, 42, 43, 51 and 52; any other
            // type passes 0.
            new SetDrillTemplateDialog.Builder(getContext())
                    .setData(String.valueOf(mDrillParam.getProjectTypeId()), (mDrillParam.getDrillType() == 3) ? 41 : ((mDrillParam.getDrillType() == 4) ? 42 : ((mDrillParam.getDrillType() == 5) ? 43 : ((mDrillParam.getDrillType() == 6) ? 51 : ((mDrillParam.getDrillType() == 7) ? 52 : 0)))))
                    .setListener(new SetDrillTemplateDialog.OnListener() {
                        @Override
                        public void onSelected(BaseDialog dialog, String projectCode, String projectName, List<ProjectParamBean> list) {
                            // The chosen template replaces the project code, the shown name and
                            // the params that rePreviewChart turns into a plan at the next start.
                            mDrillParam.setProjectCode(projectCode);
                            mTvDrillCount.setText(projectName);
                            mDrillParam.setProjectParam(list);
                            if (AppConfig.isDebug()) {
                                rePreviewChart();
                            }
                        }

                        @Override
                        public void onDelete(long projectCode) {
                            deleteCommand(projectCode);
                        }
                    }).show();
            return;
        }

        // The X-axis window can only change while idle, because reCreate rebuilds the chart.
        if (view.getId() == R.id.layout_x_count) {
            if (isDrilling() || isAirInflateIng()) {
                return;
            }
            new SelectDialog.Builder(this)
                    .setTitle(R.string.set_x_count)
                    .setList("30s", "60s", "90s", "120s", "180s")
                    .setSingleSelect()
                    .setSelect(mXCountSelectIndex)
                    .setListener(new SelectDialog.OnListener<String>() {
                        @Override
                        public void onSelected(BaseDialog dialog, HashMap<Integer, String> data) {
                            Iterator<Integer> iterator = data.keySet().iterator();
                            if (iterator.hasNext()) {
                                Integer key = iterator.next();
                                mXCountSelectIndex = key;
                                // Maps the selected index to seconds: 0 → 30, 1 → 60, 2 → 90, 3 →
                                // 120, and anything else → 180.
                                mOneScreenTime = mXCountSelectIndex == 0 ? 30 : (mXCountSelectIndex == 1 ? 60 : (mXCountSelectIndex == 2 ? 90 : (mXCountSelectIndex == 3 ? 120 : 180)));
                                mTvXCount.setText(String.valueOf(mOneScreenTime));

                                mChartManager.setOneScreenTime(mOneScreenTime);
                                mChartManager.reCreate(mLayoutLineChart, (int) mPlanDrillTotalSecond);
                            }
                        }

                        @Override
                        public void onCancel(BaseDialog dialog) {

                        }
                    }).show();
            return;
        }
    }

    /**
     * Reacts only when the deleted template is the one in use; it then clears the code, the shown
     * name and the params.
     */
    private void deleteCommand(long projectCode) {
        if (String.valueOf(projectCode).equals(mDrillParam.getProjectCode())) {
            mDrillParam.setProjectCode("");
            mTvDrillCount.setText(null);
            mDrillParam.setProjectParam(null);
        }
    }

    /**
     * 开始充气
     */
    private void startAirInflate(boolean isManualAirInflate) {
        // Stops sampling while the chamber inflates. The countdown dialog ticks once a second
        // through mAirInflateWaitRunnable, and stopAirInflate decides whether to resume.
        removeCallbacks(mTimeRun);
        LogUtils.d("充气状态", isManualAirInflate);
        isAirInflateIng = true;
        isStressNormal = true;
        mAirInflateTime = AIR_INFLATE_TIME;
        this.isManualAirInflate = isManualAirInflate;
        showDialog();
        postDelayed(mAirInflateWaitRunnable, 1000);

        byte[] command;
        // Evaluations alternate commands, labelling the status before flipping the flag: after a
        // stop the flag is false, so the first press sends EVALUATION_35 as half full and the next
        // sends EVALUATION_50 as full.
        if (isPdjpgType()) {
            command = mIsAirInflateFull ? AppConstant.Command.PDJXL.EVALUATION_50 : AppConstant.Command.PDJXL.EVALUATION_35;
            updateAirStatus(mIsAirInflateFull ? R.string.status_full : R.string.status_half_full);
            mIsAirInflateFull = !mIsAirInflateFull;
        } else {
            command = AppConstant.Command.PDJXL.AIRTOFIVE;
        }
        BleUtils.getInstance().sendCommand(command);
    }

    /**
     * Decrements before showing the message, so with 15 s the dialog shows 14 down to 0 and
     * inflation ends about 15 s after startAirInflate posted the first tick.
     */
    Runnable mAirInflateWaitRunnable = new Runnable() {
        @Override
        public void run() {
            mAirInflateTime--;
            setDialogShowLoading(false);
            setDialogMessage(StringUtils.getString(R.string.d_second_wait_air_inflate_end, mAirInflateTime));
            if (mAirInflateTime <= 0) {
                hideDialog();
                stopAirInflate();
            } else {
                postDelayed(this, 1000);
            }
        }
    };

    /**
     * Marks inflation done and restarts the refill counter at 600 drawn points.
     */
    private void stopAirInflate() {
        isAirInflateIng = false;
        isAirInflateComplete = true;
        mTvTitleDrillTime.setVisibility(View.VISIBLE);
        restockCountDown = AIR_RESTOCK_TIME;

        // Resumes only after an automatic or alarm-driven inflation while time remains and a drill
        // is under way (the stop button is enabled). The paused span is added to the total, e.g.
        // paused at 100000 ms and resumed at 118000 ms adds 18000 ms.
        if (!isManualAirInflate && mDrillTotalTime > 0 && mBtnStop.isEnabled()) {
            alarmPauseTotalTime += System.currentTimeMillis() - alarmStopTime;
            alarmStopTime = 0;
            setIsDrilling(true);
            mBtnStart.setText("暂停");
            postDelayed(mTimeRun, 1000);
            postDelayed(mDrillRunnable, 1000);
        }
    }

    /**
     * Reports busy, with a toast, only while inflating and at least one second remains; at 0
     * callers go ahead.
     */
    private boolean isAirInflateIng() {
        if (isAirInflateIng) {
            if (mAirInflateTime >= 1) {
                toast(StringUtils.getString(R.string.please_d_second_later_operation, mAirInflateTime));
                return true;
            }
        }
        return false;
    }

    /**
     * Readings outside 0–150 are dropped. The peak strength only grows for updates made during a
     * drill, so the delayed reset to 0 in stopDrill leaves it alone.
     */
    private void updateStress(boolean isUpdate, int value) {
        if (value < 0 || value > 150) {
            return;
        }
        mTvAirValue.setText(String.valueOf(value));
        mTickView.updateData(value);
        if (isUpdate && isDrilling()) {
            mMaxStrength = Math.max(value, mMaxStrength);
        }
        if (DrillWindow.isShow()) {
            DrillWindow.getInstance(this).updateValue(value);
        }
    }

    @Override
    protected void startDrill() {
        // The remaining time is seeded from the planned length before the checks, so a refused
        // start still updates it.
        mDrillTotalTime = mPlanDrillTotalSecond * 1000;
        if (!isAirInflateComplete) {
            toast(R.string.please_air_inflate);
            return;
        }
        // A non-positive pressure blocks the start in release builds; debug builds only show the
        // toast and carry on.
        if (mStress <= 0) {
            toast(R.string.pressure_strange);
            if (!AppConfig.isDebug()) {
                return;
            }
        }

        // The flag set here guards the dismiss listener: pauseDrill and stopDrill clear it before
        // dismissing, so a cancelled countdown never starts the drill.
        isReadyState = true;
        mDrillCountDownDialog = new DrillCountDownDialog.Builder(getContext())
                .addOnDismissListener(dialog -> {
                    if (!isReadyState) {
                        return;
                    }
                    // Rotation is allowed while drilling; stopDrill forces portrait again.
                    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_USER);
                    setIsDrilling(true);

                    float add = 0;
                    int size = 0;
                    // Averages only the last ten readings and only when more than ten were
                    // collected, e.g. with 12 readings indices 2–11 are used. With ten or fewer,
                    // the previous mStressAverage stays, and if that is not positive the current
                    // pressure is used.
                    if (mReadyStateStressList.size() > 10) {
                        for (int i = mReadyStateStressList.size() - 10; i < mReadyStateStressList.size(); i++) {
                            size++;
                            add += mReadyStateStressList.get(i);
                        }
                    } else {
                        LogUtils.e("采集的列表数小于或等于10");
                    }

                    if (size > 0) {
                        add = add / size;
                        mStressAverage = add;
                    }

                    if (add <= 0 && mStressAverage <= 0) {
                        mStressAverage = mStress;
                    }

                    mLayoutXCount.setEnabled(false);
                    mTvXCount.setEnabled(false);
                    // The plan is rebuilt from the new average before any sample is drawn.
                    rePreviewChart();
                    mIsSave = true;
                    isReadyState = false;
                    isStressNormal = true;
                    mBtnStart.setText("暂停");
                    mBtnStop.setEnabled(true);
                    if (isPdjpgType()) {
                        mBtnStart.setVisibility(View.GONE);
                        mBtnStop.setVisibility(View.VISIBLE);
                    }
                    mTvDrillHint.setText("");
                    mBtnSetDrillCommand.setEnabled(false);
                    mTimeView.setEnabled(false);
                    mTvAirInflate.setEnabled(false);
                    mReportParam = null;
                    mChartManager.setDragEnabled(false);

                    // Sampling state starts empty, and totalTime and startTime give mTimeRun its
                    // fixed base for the rest of the run.
                    mPdjList.clear();
                    mPdjIndex = 0;
                    totalTime = mDrillTotalTime;
                    startTime = System.currentTimeMillis();
                    // Both runnables start at once: mTimeRun fills mPdjList and mDrillRunnable
                    // draws from it.
                    post(mTimeRun);
                    post(mDrillRunnable);

                    // 开始时间
                    mStartDrillDate = TimeUtils.getNowMills();
                    mStartDrillTime = TimeUtils.getNowMills();

                    saveProceedDrillProject(mDrillParam.isScheme(), mDrillParam.getProjectCode(), mDrillParam.getProjectTypeId());
                }).setListener((dialog, index) -> {
                    // Index 0 is the last step of the countdown and plays the start sound; every
                    // other index plays a countdown tick.
                    if (index == 0) {
                        playSound(isPdjpgType() ? R.raw.evaluate_start : R.raw.drill_start);
                    } else {
                        playSound(R.raw.countdown);
                    }
                });
        mDrillCountDownDialog.show();
    }

    /**
     * True while the current action has type 0; mDrillRunnable only pauses for a refill during
     * such an action.
     */
    boolean isRelax = false;
    private final Runnable mTimeRun = new Runnable() {
        @Override
        public void run() {
            // Remaining time comes from the wall clock minus paused time, not from tick counts, so
            // late callbacks cannot stretch the drill.
            long curTime = System.currentTimeMillis();
            long elapsedTime = curTime - startTime;

            long pastTime = elapsedTime - alarmPauseTotalTime;
            mDrillTotalTime = (totalTime - pastTime);

            // Samples expected by now at five per second, e.g. 10000 ms of drill time expects 50.
            long currSize = pastTime * 5 / 1000;

            //小于完整size，追加个点数
            if (mPdjList.size() < totalTime * 5 / 1000) {
                // Each tick appends the current pressure until the list reaches its full size,
                // e.g. 4500 samples for a 900 s drill.
                mPdjList.add(mStress);
                updateStress(true, mStress);
            }

            //小于当前size 的时间要追加点数
            if (!mPdjList.isEmpty()) {
                // When ticks ran late, one extra copy of the last sample is added per tick, so the
                // list catches up with the expected count without passing the full size.
                if (mPdjList.size() < currSize && mPdjList.size() < totalTime * 5 / 1000) {
                    mPdjList.add(mPdjList.get(mPdjList.size() - 1));
                }
            }

            // Reaching zero remaining time ends the drill through completeDrill, which is the only
            // normal completion path.
            if (mDrillTotalTime <= 0) {
                LogUtils.e("已画数量：" + mPdjIndex + ",size = " + mPdjList.size());
                completeDrill();
            } else {
                // 每200ms采集一次
                postDelayed(this, 200);
            }
        }
    };

    private final Runnable mDrillRunnable = new Runnable() {
        @Override
        public void run() {
            // The time view and counter follow the remaining time that mTimeRun computes.
            mTimeView.setCurrent((int) (mDrillTotalTime / 1000));
            updateDrillCount(mDrillTotalCount);

            // Runs every 100 ms but draws at most one sample per tick, so after a lag the chart
            // catches up at twice the sampling rate.
            if (mPdjIndex < mPdjList.size()) {
                int y = mPdjList.get(mPdjIndex);
                mChartManager.addEntry(y);
                if (mDrillParam.isScheme() || isPdjpgType()) {
                    SocketUtils.getInstance().sendData(y, -1);
                }
                // Sample index times 200 ms gives the key: at index 5 the key is 1000, the action
                // is read at 800, type and sound at 1000, and the remaining count at 1200.
                long count = mPdjIndex * 200L; //当前索引所对应的演练时间（毫秒）

                // 获取当前的动作
                DrillCommandBean commandBean = mDrillBean.commandMap.get(count - 200);
                if (commandBean != null) {
                    // The action countdown is held in 200 ms steps (seconds times five) and drops
                    // by one per drawn point.
                    commandCountDownTime = (int) (commandBean.secondTime * 5);
                    mTvActionName.setText(commandBean.name);
                    isRelax = commandBean.type == 0;
                }
                updateActionTime(commandCountDownTime);
                commandCountDownTime--;
                // 类型改变
                Integer type = mDrillBean.typeMap.get(count);
                if (type != null) {
                    mDrillType = type;
                }

                // Tracks peak pressure per section type for the upload: 41 into mIIMaxValue and 42
                // into mIMaxValue.
                switch (mDrillType) {
                    case 41:
                        mIIMaxValue = Math.max(y, mIIMaxValue);
                        break;
                    case 42:
                        mIMaxValue = Math.max(y, mIMaxValue);
                        break;
                }

                // 声音
                Integer sound = mDrillBean.soundMap.get(count);
                if (sound != null) {
                    playSound(sound);
                }
                // 剩余次数
                Integer countV = mDrillBean.countMap.get(count + 200);
                if (countV != null) {
                    // The count map gives how many repetitions remain, so done = total minus
                    // remaining.
                    mDrillTotalCount = mDrillBean.drillTotalCount - countV;
                    LogUtils.e("次数：" + mDrillTotalCount + "，数量：" + mPdjIndex);
                    LogUtils.e("列表打印： ", mDrillBean.countMap);
                }

                // 评估时按进度发送阶段指令
                if (isPdjpg()) {
                    // Evaluations send device commands at fixed sample indices: 0, 75, 130 and
                    // 225, which is 0 s, 15 s, 26 s and 45 s at 200 ms per sample.
                    switch (mPdjIndex) {
                        case 0:
                            BleUtils.getInstance().sendCommand(AppConstant.Command.PDJXL.REST);
                            break;
                        case 225:
                            BleUtils.getInstance().sendCommand(AppConstant.Command.PDJXL.FIBER_I);
                            break;
                        case 130:
                            BleUtils.getInstance().sendCommand(AppConstant.Command.PDJXL.FIBER_II);
                            break;
                        case 75:
                            BleUtils.getInstance().sendCommand(AppConstant.Command.PDJXL.SHRINK);
                            break;
                        default:
                            break;
                    }
                }

                mPdjIndex++;

                // 每一分钟发送一次剩余时间
                if (mTimeView.getCurrent() % 60 == 0 && mPdjIndex % 5 == 0) {
                    CommandUtils.sendTime(mTimeView.getCurrent());
                }
                // Counts down from 600 points, which is 120 s of drawn samples, before a refill
                // may be triggered.
                if (restockCountDown > 0) {
                    restockCountDown--;
                }
            }

            if (DrillWindow.isShow()) {
                DrillWindow.getInstance(getContext()).updateTime(mTimeView.getFormatData());
            }

            // A refill needs pressure below 35, more than 120 s left, a relax action and the
            // refill counter at zero. This runnable is then not reposted; stopAirInflate restarts
            // it after the non-manual inflation.
            if (mDrillTotalTime > 0) {
                // 压力低于35、剩余时间大于120秒、处于放松动作且充气提醒计数归零时，暂停演练并充气
                if (mStress < 35 && mDrillTotalTime / 1000 > 120 && isRelax && restockCountDown == 0) {
                    pauseDrill(false);
                    startAirInflate(false);
                } else {
                    // 每100ms刷新一次
                    postDelayed(this, 100);
                }
            } else {
                // At zero remaining time this runnable stops reposting; mTimeRun handles
                // completion.
                LogUtils.e("数量：" + mPdjIndex + ",size = " + mPdjList.size());
            }
        }
    };

    @Override
    protected void pauseDrill(boolean manualPause) {
        if (isDrilling()) {
            if (alarmStopTime == 0) {
                alarmStopTime = System.currentTimeMillis();
            }

            setIsDrilling(false);
            isAirInflateComplete = false;
            isAirInflateIng = false;
            mAirInflateTime = AIR_INFLATE_TIME;
            mTvAirInflate.setEnabled(true);
            removeCallbacks();
        } else if (isReadyState) {
            isReadyState = false;
            if (mDrillCountDownDialog != null && mDrillCountDownDialog.isShowing()) {
                mDrillCountDownDialog.dismiss();
            }
        }
    }

    @Override
    protected void restartDrill() {
        // 充气
        isAirInflateComplete = false;
        startAirInflate(false);
        mTvAirInflate.setEnabled(false);
    }

    @Override
    protected void stopDrill(boolean isComplete, boolean resetTime) {
        hideDialog();
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        if (isDrilling()) {
            // The end sound only plays if a drill was actually running.
            playSound(isPdjpgType() ? R.raw.evaluate_end : R.raw.drill_end);
        }
        if (isReadyState) {
            isReadyState = false;
            if (mDrillCountDownDialog != null && mDrillCountDownDialog.isShowing()) {
                mDrillCountDownDialog.dismiss();
            }
        }
        setIsDrilling(false);

        // 结束时间
        mEndDrillDate = System.currentTimeMillis();
        // End timestamps are taken before saveDrill, which uploads them.
        mEndDrillTime = System.currentTimeMillis();
        if (resetTime) {
            // A completed evaluation is not saved here; it is saved when the report arrives as
            // event 2006. Incomplete evaluations and every other type save now.
            if (isPdjpgType()) {
                if (!isComplete) {
                    saveDrill(isComplete);
                }
            } else {
                saveDrill(isComplete);
            }
        }
        isReadyState = false;
        isAirInflateIng = false;
        mAirInflateTime = AIR_INFLATE_TIME;
        isAirInflateComplete = false;
        resetData();
        // Must follow resetData, which re-enables the control unconditionally; a completed stage
        // drill keeps manual inflation disabled.
        mTvAirInflate.setEnabled(!isStageType() || !isStageDrillComplete);
        mReadyStateStressList.clear();
        // Sets up the alternation in startAirInflate so the next evaluation begins with the
        // half-full command.
        mIsAirInflateFull = !isPdjpgType();
        mTvDrillHint.setText(R.string.prepare);
        mChartManager.setDragEnabled(true);
        removeCallbacks();
        CommandUtils.sendDrillStatus(false);
        if (isStageType()) {
            BleUtils.getInstance().sendCommand(AppConstant.Command.PDJXL.STAGESTOP);
        }

        // The gauge drops to 0 after half a second without touching the peak strength.
        postDelayed(() -> updateStress(false, 0), 500);
    }


    @Override
    protected void completeDrill() {
        if (isPdjpgType()) {
            // 通知设备评估结束
            BleUtils.getInstance().sendCommand(AppConstant.Command.PDJXL.ASSESS_FINNISH);
        }
        stopDrill(true, true);
    }

    @Override
    protected void saveDrill(boolean isCompleted) {
        if (!mIsSave) {
            return;
        }
        mIsSave = false;
        int planDrillTotalSecond = (int) mPlanDrillTotalSecond;
        // Actual seconds are planned minus remaining, e.g. planned 900 with 180500 ms left → 180 →
        // 720 s drilled.
        int realDrillTimeSecond = planDrillTotalSecond - (int) (Math.max(mDrillTotalTime, 0) / 1000);

        // Stage drills count as completed only at 80 % or more of the plan, overriding the caller:
        // 720 of 900 is 80 %, while 711 is 79 % and incomplete.
        if (isStageType()) {
            int percent = realDrillTimeSecond * 100 / planDrillTotalSecond;
            if (percent < 80) {
                isCompleted = false;
            } else {
                isCompleted = true;
            }
            isStageDrillComplete = isCompleted;
        }

        // 上传到服务器
        String startDrillDate = String.valueOf(mStartDrillDate);
        String startDrillTime = String.valueOf(mStartDrillTime);
        String endDrillDate = String.valueOf(mEndDrillDate);
        String endDrillTime = String.valueOf(mEndDrillTime);
        String deviceParam = UserSPUtils.getDeviceParam();

        Map<String, Object> chartParams = new HashMap<>();
        chartParams.put("yaxlemin1", mChartManager.getYAxisMinimum());
        chartParams.put("yaxlemax1", mChartManager.getYAxisMaximum());

        if (!mPdjList.isEmpty()) {
            // Pads the samples with the last value up to five per drilled second, e.g. 720 s
            // expects 3600, so 3590 samples gain 10 copies.
            if (mPdjList.size() < realDrillTimeSecond * 5) {
                //补点：点数不足实际演练时长时，用最后一个值补齐
                int size = realDrillTimeSecond * 5 - mPdjList.size();
                for (int i = 0; i < size; i++) {
                    mPdjList.add(mPdjList.get(mPdjList.size() - 1));
                }

                LogUtils.e("补点数量：" + size);
            }
        }

        chartParams.put("line1", mPdjList);
        chartParams.put("templateline1", mChartManager.getDataAmplitude());
        String chartJson = GsonUtils.toJson(chartParams);

        Map<String, Object> valueParams = new HashMap<>();
        // Repetitions done = planned total minus remaining count.
        valueParams.put("qty", String.valueOf(mDrillBean.drillTotalCount - mDrillTotalCount));
        valueParams.put("strength", String.valueOf(mMaxStrength));

        // Evaluations upload their result text; other drills upload the average starting pressure
        // and the two section peaks.
        if (isPdjpgType()) {
            if (mReportParam != null) {
                valueParams.put("yl_pdjpg_result", mReportParam.getResult());
            }
        } else {
            valueParams.put("rpressure", String.valueOf((int) mStressAverage));
            valueParams.put("muscle1", String.valueOf(mIMaxValue));
            valueParams.put("muscle2", String.valueOf(mIIMaxValue));
        }

        String valuesJson = GsonUtils.toJson(valueParams);

        Map<String, Object> reportParams = new HashMap<>();
        // The report fields are only filled for an evaluation that already has its report; the air
        // status shown on screen is copied into it first.
        if (isPdjpgType() && mReportParam != null) {
            mReportParam.air_status = mTvAirStatus.getText().toString();
            reportParams.put("AP.P.S.V", mReportParam.air_status);
            reportParams.put("AP.S.A.V", mReportParam.getResult());
            reportParams.put("AP.C.I.V", String.valueOf(mReportParam.i_level));
            reportParams.put("AP.C.II.V", String.valueOf(mReportParam.ii_level));
            reportParams.put("AP.S.R.V", String.valueOf(mReportParam.jxy));
            reportParams.put("AP.S.S.V", String.valueOf(mReportParam.pdssy));

            reportParams.put("AP.CI.SS.V", String.valueOf(mReportParam.i_xw_cxssy));
            reportParams.put("AP.CI.ST.V", String.valueOf(mReportParam.i_xw_cxsj));
            reportParams.put("AP.CI.LV.V", String.valueOf(mReportParam.i_xw_level));

            reportParams.put("AP.CII.FS.V", String.valueOf(mReportParam.ii_xw_ksssy));
            reportParams.put("AP.CII.SC.V", String.valueOf(mReportParam.ii_xw_ssgs));
            reportParams.put("AP.CII.LV.V", String.valueOf(mReportParam.ii_xw_level));
        }

        // Non-evaluation drills send an empty report string.
        String reportParamsJson = isPdjpgType() ? GsonUtils.toJson(reportParams) : "";
        // A final copy of the completion flag, since isCompleted may be reassigned above and the
        // callbacks need a fixed value.
        boolean finalIsCompleted = isCompleted;

        ((PostRequest) EasyHttp.post(this)
                .api(new SaveRecordApi(LoginUtils.readUserInfo().getDocmentidx(), mDrillParam.getProjectKind(),
                        mDrillParam.getProjectTypeId(), Long.parseLong(mDrillParam.getProjectCode()),
                        mDrillParam.getDrillName(), planDrillTotalSecond, realDrillTimeSecond,
                        startDrillDate, startDrillTime, endDrillDate, endDrillTime,
                        mDrillParam.getSchemeCode(), mDrillParam.getSchemeStageCode(),
                        mDrillParam.getSchemeStageProjectCode(),
                        mDrillParam.getSchemeTcocomparitionCode(), isCompleted,
                        mDrillParam.getProjectPlanCode(), deviceParam, chartJson, valuesJson, reportParamsJson)))
                .request(new HttpCallback<HttpData<SaveRecordApi.Bean>>(this) {
                    @Override
                    public void onSucceed(HttpData<SaveRecordApi.Bean> result) {
                        // Evaluations offer to open the report built from the same JSON that was
                        // uploaded. Scheme drills close at once; other drills show a summary, and
                        // stage drills close after either choice.
                        mIsUpdateStartTime = true;
                        if (isPdjpgType()) {
                            if (finalIsCompleted) {
                                DialogUtils.showConfirm(getContext(), R.string.evaluate_end,
                                        mReportParam.getLevelRemark(), R.string.ok,
                                        R.string.look, new MessageDialog.OnListener() {
                                            @Override
                                            public void onConfirm(BaseDialog dialog) {
                                            }

                                            @Override
                                            public void onCancel(BaseDialog dialog) {
                                                LoadReportApi.Bean bean = new LoadReportApi.Bean(reportParamsJson);
                                                bean.time = TimeUtils.millis2String(mEndDrillDate);
                                                bean.duration = realDrillTimeSecond;
                                                YlpdjpgReportActivity.start(getContext(), result.getData().getTbidocmentrecordcode(), bean);
                                            }
                                        });
                            } else {
                                DialogUtils.showTip(getContext(), R.string.evaluate_end, R.string.evaluate_no_complete, R.string.ok, null);
                            }
                        } else {
                            if (mDrillParam.isScheme()) {
                                finish();
                            } else {
                                DialogUtils.showConfirm(getContext(), R.string.drill_end,
                                        finalIsCompleted ? R.string.drill_completed_end_tip : R.string.drill_no_completed_end_tip,
                                        R.string.ok, R.string.look, new MessageDialog.OnListener() {
                                            @Override
                                            public void onConfirm(BaseDialog dialog) {
                                                //stage 显示完数据， 直接关闭
                                                if (isStageType()) {
                                                    finish();
                                                }
                                            }

                                            @Override
                                            public void onCancel(BaseDialog dialog) {
                                                String type = String.valueOf(mDrillParam.getProjectTypeId());
                                                RecordListActivity.start(getContext(), mDrillParam.getDrillName(), type, type);
                                                //stage 显示完数据， 直接关闭
                                                if (isStageType()) {
                                                    finish();
                                                }
                                            }
                                        });
                            }
                            // Non-evaluation drills post event 2005 with the completion flag after
                            // a successful save.
                            EventUtils.post(2005, finalIsCompleted);
                        }
                    }

                    @Override
                    public void onFail(Exception e) {
                        // A failed upload offers a retry that resends with the same completion
                        // flag.
                        DialogUtils.showConfirm(getContext(), R.string.save_error,
                                StringUtils.getString(R.string.status_layout_retry), dialog -> {
                                    mIsSave = true;
                                    saveDrill(finalIsCompleted);
                                });
                    }
                });
    }

    @Override
    protected void quit() {
        if (isAirInflateIng()) {
            return;
        }
        if (isDrilling()) {
            DialogUtils.showConfirm(getContext(), R.string.confirm_quit, R.string.quit_end_drill, (d) -> {
                stopDrill(false, true);
                finish();
            });
            return;
        }

        stopDrill(false, false);
        finish();
    }

    /**
     * 是否是阶段训练
     */
    private boolean isStageType() {
        // Drill type 1 is the stage drill.
        return mDrillParam.getDrillType() == 1;
    }

    /**
     * 是否是压力评估
     */
    private boolean isPdjpgType() {
        // Drill type 2 is the pressure evaluation.
        return mDrillParam.getDrillType() == 2;
    }

    /**
     * 是否是模板模式
     */
    private boolean isTemplateMode() {
        // Any type other than 1 or 2 counts as template mode, including 0 and 3–7.
        return mDrillParam.getDrillType() != 1 && mDrillParam.getDrillType() != 2;
    }

    /**
     * 更新动作时间
     */
    private void updateActionTime(int time) {
        // Turns 200 ms steps into whole seconds rounded up: 11 → 3 s, 10 → 2 s, and negative
        // values show 0 s.
        if (time <= 0) {
            time = 0;
        }
        mTvActionTime.setText((time / 5 + (time % 5 != 0 ? 1 : 0)) + "s");
    }

    /**
     * 更新总训练次数
     */
    private void updateDrillCount(int total) {
        // In template mode the field shows the template name instead, so counts are not written
        // over it.
        if (isTemplateMode()) {
            return;
        }
        mTvDrillCount.setText(String.valueOf(total));
    }

    private void updateAirStatus(int resId) {
        if (isPdjpgType()) {
            mTvAirStatus.setText(resId);
            mTvAirStatus.setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected void onMessageEvent(MessageEvent event) {
        switch (event.type) {
            case 2004:
                //设备压力值
                int mStress = (Integer) event.data;
                if (isReadyState) {
                    //没开始前，采集值
                    mReadyStateStressList.add(mStress);
                } else if (mPdjList.size() < (totalTime * 5) / 1000 && !isAirInflateIng) {
                    isDrilling();
                }
                // Only readings within 0–150 replace the latest pressure that mTimeRun samples.
                if (mStress >= 0 && mStress <= 150) {
                    this.mStress = mStress;
                }

                // While drilling, the gauge is updated from mTimeRun's sampled value rather than
                // every raw reading.
                if (!isDrilling()) {
                    updateStress(true, mStress);
                }
                break;
            case 2007:
                deleteCommand((Long) event.data);
                break;
            case 2006:
                // Only the first report of a run is kept, since startDrill clears it; an
                // evaluation then saves as completed.
                if (mReportParam == null) {
                    mReportParam = (LoadReportApi.Bean.ReportParam) event.data;
                    if (isPdjpgType()) {
                        saveDrill(true);
                    }
                }
                break;
            case 2002:
                // Alarms are ignored while the drill is manually paused.
                if ("继续".equals(mBtnStart.getText().toString())) {
                    return;
                }
                String b = ((AlarmBean) event.data).b;
                switch (b) {
                    // Alarm 33 pauses the drill without a dialog.
                    case "33":
                        pauseDrill(false);
                        break;
                    case "32":
                        // 压力异常
                        if (isStressNormal) {
                            playSound(R.raw.stress_error);
                            isStressNormal = false;
                            isShowLeakAirDialog = true;
                            pauseDrill(false);
                            if (isPdjpg()) {
                                DialogUtils.showTip(getContext(), R.string.stress_error_drill_end, dialog -> {
                                    stopDrill(false, true);
                                    isShowLeakAirDialog = false;
                                });
                            } else {
                                DialogUtils.showConfirm(getContext(), R.string.notice, R.string.air_over, R.string.retry, R.string.common_cancel, new MessageDialog.OnListener() {
                                    @Override
                                    public void onConfirm(BaseDialog dialog) {
                                        mIsUpdateStartTime = false;
                                        isShowLeakAirDialog = false;
                                        restartDrill();
                                    }

                                    @Override
                                    public void onCancel(BaseDialog dialog) {
                                        isShowLeakAirDialog = false;
                                        stopDrill(false, true);
                                    }
                                });
                            }
                        }
                        break;
                    case "31":
                        // 漏气
                        pauseDrill(false);
                        // Every leak alarm pauses the drill, but the sound and dialog only appear
                        // when no alarm dialog is open.
                        if (isShowLeakAirDialog) {
                            return;
                        }
                        playSound(R.raw.leak);
                        isShowLeakAirDialog = true;
                        isStressNormal = false;
                        if (isPdjpg()) {
                            DialogUtils.showTip(getContext(), R.string.notice, R.string.air_leak, R.string.ok_2, dialog -> {
                                stopDrill(false, true);
                                isShowLeakAirDialog = false;
                            });
                        } else {
                            DialogUtils.showConfirm(getContext(), R.string.notice, R.string.air_leak,
                                    R.string.retry, R.string.common_cancel, new MessageDialog.OnListener() {
                                        @Override
                                        public void onConfirm(BaseDialog dialog) {
                                            mIsUpdateStartTime = false;
                                            restartDrill();
                                            isShowLeakAirDialog = false;
                                        }

                                        @Override
                                        public void onCancel(BaseDialog dialog) {
                                            stopDrill(false, true);
                                            isShowLeakAirDialog = false;
                                        }
                                    });
                        }
                        break;
                    case "34":
                        break;
                }
                break;
        }
    }

    @Override
    protected boolean isPdjpg() {
        return isPdjpgType();
    }

    @Override
    protected int getCurrentDrillValue() {
        return mStress;
    }

    @Override
    protected String getCurrentDrillTimeStr() {
        return mTimeView.getFormatData();
    }

    @Override
    protected boolean isShowDrillWindow() {
        // The floating drill window is also wanted during the countdown.
        return super.isShowDrillWindow() || isReadyState;
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Portrait shows the dashboard, inflate control and buttons; landscape hides them and
        // leaves the chart. The X-axis selector returns in portrait only for non-evaluation
        // drills.
        updateScreenOrientation();
    }

    private void updateScreenOrientation() {
        if (ScreenUtils.isPortrait()) {
            mLayoutDashboard.setVisibility(View.VISIBLE);
            mTvAirInflate.setVisibility(View.VISIBLE);
            if (!isPdjpgType()) {
                mLayoutXCount.setVisibility(View.VISIBLE);
            }
            btnCl.setVisibility(View.VISIBLE);
            mTimeView.setBtnVisibility(isTemplateMode());
        } else {
            mLayoutDashboard.setVisibility(View.GONE);
            mTvAirInflate.setVisibility(View.GONE);
            mLayoutXCount.setVisibility(View.GONE);
            btnCl.setVisibility(View.GONE);
            mTimeView.setBtnVisibility(false);
        }
        if (mChartManager != null) {
            // The chart scrolls back to the current X window after rotating.
            mChartManager.moveCurrentScreenX();
        }
    }

    BarProperties mBarProperties;

    /**
     * On notch screens in landscape the chart gets 10 dp margins on both sides; otherwise none.
     */
    private void onChangeChartLeftMargin() {
        if (mBarProperties != null) {
            LineChart lineChart = findViewById(R.id.line_chart);
            LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) lineChart.getLayoutParams();

            if (mBarProperties.isNotchScreen() && ScreenUtils.isLandscape()) {
                layoutParams.leftMargin = SizeUtils.dp2px(10);
                layoutParams.rightMargin = layoutParams.leftMargin;
            } else {
                layoutParams.leftMargin = 0;
                layoutParams.rightMargin = 0;
            }
            lineChart.setLayoutParams(layoutParams);
        }
    }

    /**
     * 重置总训练数据
     */
    private void resetData() {
        // Clears the section peaks, the pause bookkeeping and the refill counter, and restores the
        // controls to the idle state.
        mIMaxValue = 0;
        mIIMaxValue = 0;

        alarmStopTime = 0;
        alarmPauseTotalTime = 0;
        restockCountDown = AIR_RESTOCK_TIME;

        mBtnSetDrillCommand.setEnabled(true);
        mTvAirInflate.setEnabled(true);
        mTimeView.setEnabled(true);
        mTimeView.setCurrent((int) mPlanDrillTotalSecond);
        // Sends the same rounded time as initData, e.g. 69 becomes 129.
        CommandUtils.sendTime(mTimeView.getCurrent() + (mTimeView.getCurrent() % 60 == 0 ? 0 : 60));
        mBtnStart.setText(R.string.start);
        mBtnStop.setEnabled(false);
        if (isPdjpgType()) {
            mBtnStart.setVisibility(View.VISIBLE);
            mBtnStop.setVisibility(View.GONE);
        }

        mLayoutXCount.setEnabled(true);
        mTvXCount.setEnabled(true);
        //恢复数据
        if (mDrillBean != null) {
            DrillCommandBean commandBean = mDrillBean.commandMap.get(0L);
            if (commandBean != null) {
                commandCountDownTime = (int) (commandBean.secondTime * 5);
                mTvActionName.setText(commandBean.name);
                mTvActionTime.setText(commandBean.secondTime + "s");
            }
            updateDrillCount(mDrillBean.countMap.size());
        }
    }

    private void rePreviewChart() {
        // Nothing is rebuilt without template params.
        if (mDrillParam.getProjectParam().isEmpty()) {
            return;
        }

        // The plan uses the planned length and the average starting pressure, so its amplitude
        // line and maps match this run; the count starts at the number of count-map entries.
        mDrillBean = DrillParamUtils.getDrillBean((int) mPlanDrillTotalSecond, (int) mStressAverage, mDrillParam.getProjectParam(), true);
        mChartManager.reCreate(mLayoutLineChart, (int) mPlanDrillTotalSecond);
        mChartManager.addEntryAmplitude(mDrillBean.amplitudeList);
        mDrillTotalCount = mDrillBean.countMap.size();
        updateDrillCount(mDrillTotalCount);
        // 恢复数据
        DrillCommandBean commandBean = mDrillBean.commandMap.get(0L);
        if (commandBean != null) {
            commandCountDownTime = (int) (commandBean.secondTime * 5);
            mTvActionName.setText(commandBean.name);
            mTvActionTime.setText(commandBean.secondTime + "s");
        }
    }
}
