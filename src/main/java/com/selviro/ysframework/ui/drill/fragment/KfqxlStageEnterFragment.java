/*
 * Shows one stage of the staged drill program: its title, description, day counters and progress
 * steps, plus a start button that unlocks only after the previous stage has its full number of
 * days. The stage index and day counts arrive as fragment arguments and are read in initData.
 * updateDrillCount renders them and sets the mIsCompleteBeforeStage flag that onClick checks.
 * Before starting, onClick asks the server for "BP" drill records from the last eight hours.
 * Outside debug builds, a completed record that ended under eight hours ago blocks the start;
 * otherwise startDrill opens the prepare screen with this stage's parameters.
 */
package com.selviro.ysframework.ui.drill.fragment;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.blankj.utilcode.util.LogUtils;
import com.blankj.utilcode.util.ResourceUtils;
import com.blankj.utilcode.util.SizeUtils;
import com.blankj.utilcode.util.StringUtils;
import com.blankj.utilcode.util.TimeUtils;
import com.hjq.http.listener.HttpCallback;
import com.selviro.ysframework.R;
import com.selviro.ysframework.aop.SingleClick;
import com.selviro.ysframework.app.AppConstant;
import com.selviro.ysframework.app.TitleBarFragment;
import com.selviro.ysframework.bean.KfqDrillParam;
import com.selviro.ysframework.http.kfq.KfqHttpUtils;
import com.selviro.ysframework.http.kfq.api.KfqReadRecordApi;
import com.selviro.ysframework.other.AppConfig;
import com.selviro.ysframework.ui.drill.activity.KfqxlPrepareActivity;
import com.selviro.ysframework.ui.drill.activity.KfqxlStageEnterActivity;
import com.selviro.ysframework.widget.DrawableTextView;
import com.selviro.ysframework.widget.ProgressStepView;

public final class KfqxlStageEnterFragment extends TitleBarFragment<KfqxlStageEnterActivity> {
    /**
     * The three counts are stored under the argument keys "data", "data2" and "data3", which
     * initData reads back in that order.
     */
    public static KfqxlStageEnterFragment newInstance(int stageIndex, int drillCount, int beforeDrillCount) {
        KfqxlStageEnterFragment fragment = new KfqxlStageEnterFragment();
        Bundle bundle = new Bundle();
        bundle.putInt("data", stageIndex);
        bundle.putInt("data2", drillCount);
        bundle.putInt("data3", beforeDrillCount);
        fragment.setArguments(bundle);
        return fragment;
    }

    TextView tv_title, tv_content, tv_current_day, tv_total_day, tv_drill_progress, tv_ball_num;
    ProgressStepView set_view;
    DrawableTextView btn_start;

    int mStageIndex;
    int mDrillCount;
    int mBeforeDrillCount;
    /**
     * Set only by updateDrillCount; false until then, so the start button is refused if initData
     * has not run.
     */
    boolean mIsCompleteBeforeStage;

    @Override
    protected int getLayoutId() {
        return R.layout.kfqxl_stage_enter_fragment;
    }

    @Override
    protected void initView() {
        tv_title = findViewById(R.id.tv_title);
        tv_content = findViewById(R.id.tv_content);
        tv_current_day = findViewById(R.id.tv_current_day);
        tv_total_day = findViewById(R.id.tv_total_day);
        tv_drill_progress = findViewById(R.id.tv_drill_progress);
        set_view = findViewById(R.id.step_view);
        tv_ball_num = findViewById(R.id.tv_ball_num);
        btn_start = findViewById(R.id.btn_start);
        setOnClickListener(R.id.btn_start);
    }

    @Override
    protected boolean isOnCreateViewInitData() {
        return true;
    }

    @Override
    protected void initData() {
        // Absent arguments read back as whatever getInt defaults to, which then picks the resource
        // names and day totals below.
        mStageIndex = getInt("data");
        mDrillCount = getInt("data2");
        mBeforeDrillCount = getInt("data3");

        // The title resource is looked up by name, so stage 3 needs a string named "stage_3".
        tv_title.setText(StringUtils.getString(ResourceUtils.getStringIdByName("stage_" + mStageIndex)));
        tv_ball_num.setText(StringUtils.getString(R.string.select_ball_num_d, mStageIndex));
        updateDrillCount(mDrillCount, mBeforeDrillCount);
    }

    @SingleClick
    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.btn_start) {
            // A locked stage never reaches the network request; the user only gets a toast.
            if (!mIsCompleteBeforeStage) {
                toast(R.string.please_first_complete_up_stage);
                return;
            }

            // The query window runs from now minus 8 hours (1000 * 60 * 60 * 8 = 28,800,000 ms) to
            // now, both divided by 1000 because the API takes seconds.
            KfqHttpUtils.readDrillRecord(getAttachActivity(), (TimeUtils.getNowMills() - 1000 * 60 * 60 * 8) / 1000,
                    TimeUtils.getNowMills() / 1000, "BP", "", 0, new HttpCallback<KfqReadRecordApi.Bean>(this) {
                        @Override
                        public void onSucceed(KfqReadRecordApi.Bean result) {
                            // With no record in the window there is nothing to wait for, so the
                            // drill starts at once.
                            if (result.getData() == null || result.getData().isEmpty()) {
                                startDrill();
                                return;
                            }
                            KfqReadRecordApi.Bean.Data data = result.getData().get(0);
                            // Rebuilds the last record's end as a millisecond time from the
                            // calendar day of enddate plus the hour and minute of endtime, both
                            // given in seconds; any seconds in endtime are dropped by the "HH:mm"
                            // step.
                            long endTime = TimeUtils.string2Millis(TimeUtils.millis2String((long) data.getEnddate() * 1000, "yyyy-MM-dd") + " " + TimeUtils.millis2String((long) data.getEndtime() * 1000, "HH:mm"), "yyyy-MM-dd HH:mm");
                            LogUtils.d("last drill endTime", TimeUtils.millis2String(endTime));
                            // Example: a completed record ending at 14:05 with the clock now at
                            // 20:00 gives 5 h 55 min, under 8 h, so the tip is shown; an
                            // incomplete record or a debug build always falls through to
                            // startDrill.
                            if (!AppConfig.isDebug() && data.isComplete() && TimeUtils.getNowMills() - endTime < 1000 * 60 * 60 * 8) {
                                toast(R.string.stress_stage_drill_time_limit_tip);
                            } else {
                                startDrill();
                            }
                        }

                        // A failed record query does not block training; the drill starts as if no
                        // record existed.
                        @Override
                        public void onFail(Exception e) {
                            startDrill();
                        }
                    });
        }
    }

    private void startDrill() {
        // The parameters depend on the attached activity's project code, this stage and the
        // current day count, so a later updateDrillCount changes what gets started.
        KfqDrillParam param = AppConstant.KfqDrill.getStageParam(getAttachActivity().mStageParam.getProjectcode(), mStageIndex, mDrillCount);
        KfqxlPrepareActivity.start(getContext(), StringUtils.getString(ResourceUtils.getStringIdByName("stage_drill_" + mStageIndex)), param);
    }

    /**
     * Public so the day counts can be refreshed while the fragment is shown; it stores drillCount
     * but not beforeDrillCount, which is used only for the lock state here.
     */
    public void updateDrillCount(int drillCount, int beforeDrillCount) {
        mDrillCount = drillCount;
        tv_current_day.setText(StringUtils.getString(drillCount > 0 ? R.string.yes_start_stage_drill : R.string.no_start_stage_drill));
        tv_total_day.setText(StringUtils.getString(R.string.all_day_d, getCurrentStageTotalDay()));
        // The remaining days are clamped at zero: stage 2 (7 days) with drillCount 9 shows 9 done
        // and 0 left, not -2.
        tv_drill_progress.setText(StringUtils.getString(R.string.complete_d_day_residue_d_day, mDrillCount, getCurrentStageTotalDay() - mDrillCount > 0 ? getCurrentStageTotalDay() - mDrillCount : 0));
        set_view.show(true, mDrillCount, getCurrentStageTotalDay());

        String pdjxl;
        // Picks the description variant by day: stages 1–4 switch from "123" to "4567" after day
        // 3, and stage 5 switches from "12345" to "45678910" after day 5. For example, stage 5 at
        // day 6 reads "kfqxl_stage_content_5_45678910"; stages above 5 use the bare key.
        if (mStageIndex <= 4) {
            pdjxl = drillCount <= 3 ? "123" : "4567";
        } else if (mStageIndex == 5) {
            pdjxl = drillCount <= 5 ? "12345" : "45678910";
        } else {
            pdjxl = "";
        }
        String contentStringIdName = "kfqxl_stage_content_" + mStageIndex + (TextUtils.isEmpty(pdjxl) ? "" : "_" + pdjxl);
        tv_content.setText(StringUtils.getString(ResourceUtils.getStringIdByName(contentStringIdName)));

        // Stage 1 compares against stage 0, whose total is 0, so it is unlocked for any
        // non-negative count; stage 6 needs at least 10 days in stage 5.
        mIsCompleteBeforeStage = beforeDrillCount >= getStageTotalDay(mStageIndex - 1);
        // A locked button shows only the lock drawable with no text.
        btn_start.setText(mIsCompleteBeforeStage ? StringUtils.getString(R.string.me_prepare_yes_start) : "");

        btn_start.setDrawable(0, ResourceUtils.getDrawable(mIsCompleteBeforeStage ? R.mipmap.ic_prepare_yes : R.mipmap.ic_white_lock), SizeUtils.dp2px(25), SizeUtils.dp2px(25));
    }

    private int getCurrentStageTotalDay() {
        return getStageTotalDay(mStageIndex);
    }

    /**
     * Stage lengths: 0 days for index 0 or below, 7 days for stages 1–4, 10 days for every later
     * stage.
     */
    private int getStageTotalDay(int stageIndex) {
        return stageIndex <= 0 ? 0 : stageIndex <= 4 ? 7 : 10;
    }
}
