/*
 * Shows one training plan's details and starts its next unfinished project. initData refreshes the
 * plan's remaining count and time, loads the plan's stages into the adapter, then sends one
 * request per stage for its project list and shows the content once every per-stage request has
 * ended. The start button picks the first unfinished stage and its first unfinished project, calls
 * the interval-time API, and on success startDrill sends device commands and opens the screen
 * chosen by the project type id. A message event then moves to the next project of the same stage.
 */
package com.selviro.ysframework.ui.drill.activity;

import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.blankj.utilcode.util.ColorUtils;
import com.blankj.utilcode.util.LogUtils;
import com.blankj.utilcode.util.SpanUtils;
import com.blankj.utilcode.util.StringUtils;
import com.hjq.http.EasyHttp;
import com.hjq.http.listener.HttpCallback;
import com.selviro.ysframework.R;
import com.selviro.ysframework.aop.SingleClick;
import com.selviro.ysframework.bean.BaseDrillParam;
import com.selviro.ysframework.bean.EMGDrillParam;
import com.selviro.ysframework.bean.ProjectParamBean;
import com.selviro.ysframework.bean.RecoveryDrillParam;
import com.selviro.ysframework.bean.StressDrillParam;
import com.selviro.ysframework.http.api.DrillIntervalTimeApi;
import com.selviro.ysframework.http.api.LoadMyPlanDetailsApi;
import com.selviro.ysframework.http.api.LoadMyPlanDetailsDrillListApi;
import com.selviro.ysframework.http.api.LoadMyPlanDetailsStageListApi;
import com.selviro.ysframework.http.api.LoadMyPlanListApi;
import com.selviro.ysframework.http.model.HttpData;
import com.selviro.ysframework.other.CommandUtils;
import com.selviro.ysframework.other.LoginUtils;
import com.selviro.ysframework.other.MyUtils;
import com.selviro.ysframework.other.event.MessageEvent;
import com.selviro.ysframework.ui.drill.adapter.MyPlanDetailsAdapter;
import com.selviro.ysframework.ui.drill.base.BaseDrillEntryActivity;
import com.selviro.ysframework.ui.game.activity.BearGameActivity;
import com.selviro.ysframework.ui.game.activity.SharkGameActivity;
import com.selviro.ysframework.widget.DrillWindow;

import java.util.List;

import okhttp3.Call;

/**
 * 我的计划 - 详情
 */
public final class MyPlanDetailsActivity extends BaseDrillEntryActivity {
    /**
     * Kept hidden until every per-stage project request has ended; see loadPlanDrillProject.
     */
    View layout_content; // 计划内容的大容器
    TextView tv_my_plan_count; // 计划的剩余次数
    TextView tv_my_plan_time; // 计划的剩余时长
    RecyclerView recycler_view; // 列表
    /**
     * Holds the stage beans; the stage index used by onClick and getCurrentStageIndex is a
     * position in this adapter's data.
     */
    MyPlanDetailsAdapter mMyPlanDetailsAdapter; // 列表适配器

    /**
     * Read once from the launch extra, then replaced by the first entry of each successful details
     * response.
     */
    LoadMyPlanListApi.Bean mPlanBean; // 我的计划的详情
    /**
     * Set in onClick; startDrill and onMessageEvent read its project list, so it must be set
     * before either of them runs.
     */
    LoadMyPlanDetailsStageListApi.Bean mCurrentStage; // 当前开始执行的阶段

    /**
     * Set in onClick from getCurrentProject, and moved to the next entry of mCurrentStage by
     * onMessageEvent.
     */
    public LoadMyPlanDetailsDrillListApi.Bean mCurrentSelectDrillProject; // 当前选中的执行项目
    /**
     * Position of mCurrentSelectDrillProject in mCurrentStage's project list; written as a side
     * effect of getCurrentProject and incremented by onMessageEvent.
     */
    int mCurrentSelectDrillProjectIndex; // 当前选中的执行项目的索引

    /**
     * Counts ended per-stage project requests, successful or not, so the content can be shown once
     * this equals the stage count.
     */
    int loadPlanDrillProjectCount; // 加载完成方案中的运动项目的数量

    /**
     * Passes the plan bean as the serializable extra "data", which initData reads back with
     * getSerializable.
     */
    public static void start(Context context, LoadMyPlanListApi.Bean data) {
        Intent intent = new Intent(context, MyPlanDetailsActivity.class);
        intent.putExtra("data", data);
        context.startActivity(intent);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.my_plan_details_activity;
    }


    @Override
    protected void initView() {
        layout_content = findViewById(R.id.layout_content);
        tv_my_plan_count = findViewById(R.id.tv_my_plan_count);
        tv_my_plan_time = findViewById(R.id.tv_my_plan_time);
        recycler_view = findViewById(R.id.recycler_view);

        mMyPlanDetailsAdapter = new MyPlanDetailsAdapter(this);
        recycler_view.setAdapter(mMyPlanDetailsAdapter);

        // Clicks on the start button are delivered to onClick below.
        setOnClickListener(R.id.btn_start);
    }

    // 强制刷新界面
    @Override
    protected void onRestart() {
        super.onRestart();
        // Runs initData again on return to this screen, so remaining count, time and completion
        // flags are reloaded; mPlanBean is kept, so the plan code stays the same.
        initData();
    }

    @Override
    protected void initData() {
        // Only the first call reads the extra; later calls from onRestart reuse the bean that the
        // details request last stored.
        if (mPlanBean == null) {
            mPlanBean = (LoadMyPlanListApi.Bean) getSerializable("data");
        }
        // The title uses whichever bean is current, before the refresh below replaces it.
        setTitle(mPlanBean.getTbidocmentschemeDesc());

        // 更新方案的详情 用于更新剩余次数和时长
        EasyHttp.post(this)
                .api(new LoadMyPlanDetailsApi(
                        LoginUtils.readUserInfo().getPersonphone(),
                        mPlanBean.getTbidocmentschemeCode()
                ))
                .request(new HttpCallback<HttpData<List<LoadMyPlanDetailsApi.Bean>>>(this) {
                    @Override
                    public void onSucceed(HttpData<List<LoadMyPlanDetailsApi.Bean>> data) {
                        try {
                            // If the response list is empty or null, the exception is caught and
                            // the earlier bean is kept, so the text below shows its older values.
                            mPlanBean = data.getData().get(0);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                        // 剩余次数
                        int residueCount = mPlanBean.getTbidocmentschemeStageqty() - mPlanBean.getTbidocmentschemeDonestageqty();
                        // Negative remainders are shown as 0: e.g. 10 stages with 12 done gives
                        // -2, displayed as 0, with the number in the accent red color between the
                        // two label strings.
                        SpanUtils.with(tv_my_plan_count)
                                .append(StringUtils.getString(R.string.my_plan_residue_count))
                                .append(String.valueOf(Math.max(residueCount, 0))).setForegroundColor(ColorUtils.getColor(R.color.common_accent_red_color))
                                .append(StringUtils.getString(R.string.record_count))
                                .create();

                        // 剩余时长
                        String timeStr = MyUtils.ms2TimeStr(mPlanBean.getTbidocmentschemeLongtime() - mPlanBean.getTbidocmentschemeDonelongtime());
                        // The remaining time is the scheme's total time minus its done time,
                        // passed to ms2TimeStr without the clamping that the count gets.
                        SpanUtils.with(tv_my_plan_time)
                                .append(StringUtils.getString(R.string.my_plan_residue_time))
                                .append(timeStr).setForegroundColor(ColorUtils.getColor(R.color.common_accent_red_color))
                                .create();
                    }
                });


        // 获取该方案下的所有阶段 - 并且 获取每个阶段下的项目
        EasyHttp.post(this)
                .api(new LoadMyPlanDetailsStageListApi(LoginUtils.readUserInfo().getPersonphone(), String.valueOf(mPlanBean.getTbidocmentschemeCode())))
                .request(new HttpCallback<HttpData<List<LoadMyPlanDetailsStageListApi.Bean>>>(this) {
                    @Override
                    public void onSucceed(HttpData<List<LoadMyPlanDetailsStageListApi.Bean>> data) {
                        // Order matters: the adapter must hold the stages before
                        // scrollToCurrentStage searches them, and loadPlanDrillProject then fills
                        // each stage bean's project list. The two requests in initData run
                        // independently, so either may finish first.
                        mMyPlanDetailsAdapter.setData(data.getData());
                        scrollToCurrentStage();
                        loadPlanDrillProject(data.getData());
                    }
                });
    }

    // 加载方案中的运动项目
    private void loadPlanDrillProject(List<LoadMyPlanDetailsStageListApi.Bean> data) {
        // Reset so that a repeated initData counts from zero for the new stage list. With an empty
        // list no request is sent, so this method does not make the content visible.
        loadPlanDrillProjectCount = 0;
        for (LoadMyPlanDetailsStageListApi.Bean plan : data) {
            // One request per stage; responses may arrive in any order, and each callback writes
            // only to its own stage bean.
            EasyHttp.post(this)
                    .api(new LoadMyPlanDetailsDrillListApi(
                            LoginUtils.readUserInfo().getPersonphone(),
                            plan.getTbidocmentschemestageCode()
                    ))
                    .request(new HttpCallback<HttpData<List<LoadMyPlanDetailsDrillListApi.Bean>>>(this) {
                        @Override
                        public void onSucceed(HttpData<List<LoadMyPlanDetailsDrillListApi.Bean>> drillListData) {
                            // The list is stored on the stage bean from the loop, and the adapter
                            // is refreshed so the rows are redrawn.
                            plan.setDrillProjectList(drillListData.getData());
                            mMyPlanDetailsAdapter.notifyDataSetChanged();
                        }

                        @Override
                        public void onEnd(Call call) {
                            super.onEnd(call);
                            // EasyHttp calls onEnd after success and after failure, so a failed
                            // stage request still counts; e.g. with 3 stages the content appears
                            // when the third request ends, whatever its outcome.
                            loadPlanDrillProjectCount++;
                            if (loadPlanDrillProjectCount == data.size()) {
                                // 所有阶段的项目请求结束后 才显示内容
                                layout_content.setVisibility(View.VISIBLE);
                            }
                        }
                    });
        }
    }

    // 将列表滚动到当前未完成的阶段
    private void scrollToCurrentStage() {
        // Scrolls only when some stage is unfinished; with no data or all stages completed, the
        // index is -1 and the list stays where it is.
        int index = getCurrentStageIndex();
        if (index >= 0) {
            recycler_view.smoothScrollToPosition(index);
        }
    }

    // 获取当前未完成阶段的索引
    private int getCurrentStageIndex() {
        // Returns the first stage whose isCompleted is false: e.g. flags [true, false, false] give
        // 1. The result is -1 when there is no data or every stage is completed.
        if (mMyPlanDetailsAdapter.getData() != null) {
            for (int i = 0; i < mMyPlanDetailsAdapter.getData().size(); i++) {
                if (!mMyPlanDetailsAdapter.getData().get(i).isCompleted()) {
                    return i;
                }
            }
        }
        return -1;
    }

    // 获取该阶段下 当前需要执行的项目
    private LoadMyPlanDetailsDrillListApi.Bean getCurrentProject(LoadMyPlanDetailsStageListApi.Bean bean) {
        // Returns the first unfinished project and records its position in
        // mCurrentSelectDrillProjectIndex. A null stage, a project list not loaded yet, or all
        // projects completed give null and leave the index unchanged.
        if (bean != null) {
            if (bean.getDrillProjectList() != null) {
                for (int i = 0; i < bean.getDrillProjectList().size(); i++) {
                    if (!bean.getDrillProjectList().get(i).isCompleted()) {
                        mCurrentSelectDrillProjectIndex = i;
                        return bean.getDrillProjectList().get(i);
                    }
                }
            }
        }

        return null;
    }

    @SingleClick
    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btn_start) {
            int currentStageIndex = getCurrentStageIndex(); // 先找到当前未完成的阶段
            // A negative index means no unfinished stage was found, which leads to the completion
            // toast instead.
            if (currentStageIndex >= 0) {

                // 取出当前未完成的阶段
                mCurrentStage = mMyPlanDetailsAdapter.getData().get(currentStageIndex);

                // 然后找到当前阶段 - 未完成的项目
                mCurrentSelectDrillProject = getCurrentProject(mCurrentStage);
                // Stops silently when the stage's projects are not loaded yet or are all
                // completed, so startDrill never runs without a selected project.
                if (mCurrentSelectDrillProject == null) return;

                LogUtils.d("当前未完成阶段：" + mCurrentStage.getTbidocmentschemestageDesc(), "未完成项目：" + mCurrentSelectDrillProject.tbidocmentschemestageprojectDesc);

                // startDrill runs only after this request succeeds; the returned bean is not read
                // here, and a failed request starts nothing.
                EasyHttp.post(this)
                        .api(new DrillIntervalTimeApi(
                                mCurrentSelectDrillProject.tbidocmentschemestageprojectDocmentschemecode,
                                "SCHEME"))
                        .request(new HttpCallback<HttpData<DrillIntervalTimeApi.Bean>>(this) {
                            @Override
                            public void onSucceed(HttpData<DrillIntervalTimeApi.Bean> data) {
                                startDrill();
                            }
                        });
            } else {
                // Also shown when the stage list has not loaded yet, since getCurrentStageIndex
                // returns -1 for missing data.
                toast(R.string.my_plan_stage_complete);
            }
        }
    }

    @Override
    public void startDrill() {
        // 跳转正式训练
        if (!MyUtils.checkConnectFunction(mCurrentSelectDrillProject.getProjectTypeId())) {
            // Returns without sending commands or opening a screen when
            // MyUtils.checkConnectFunction rejects this project type.
            return;
        }

        // The EMG parameter object is filled for every project but only handed on by the
        // EMGDrillActivity branches; Integer.parseInt here makes a non-numeric type id throw
        // before any command is sent.
        EMGDrillParam EMGParam = new EMGDrillParam(true);
        EMGParam.setProjectTypeId(Integer.parseInt(mCurrentSelectDrillProject.getProjectTypeId()));
        // Index and count tell the training screen where this project sits in its stage, e.g.
        // index 2 of 4 projects.
        EMGParam.setSchemeProjectCurrentIndex(mCurrentSelectDrillProjectIndex);
        EMGParam.setSchemeProjectTotalCount(mCurrentStage.getDrillProjectList().size());
        EMGParam.setDrillTime(mCurrentSelectDrillProject.tbidocmentschemestageprojectLongtime);
        EMGParam.setSchemeTcocomparitionCode(mPlanBean.getTcocomparitionCode());
        EMGParam.setProjectCode(String.valueOf(mCurrentSelectDrillProject.getProjectCode()));
        EMGParam.setSchemeCode(mCurrentSelectDrillProject.tbidocmentschemestageprojectDocmentschemecode);
        EMGParam.setDrillName(mCurrentSelectDrillProject.tbidocmentschemestageprojectDesc);
        EMGParam.setSchemeStageCode(mCurrentSelectDrillProject.tbidocmentschemestageprojectDocmentschemestagecode);
        EMGParam.setSchemeStageProjectCode(mCurrentSelectDrillProject.tbidocmentschemestageprojectCode);
        EMGParam.setTitle(mCurrentSelectDrillProject.tbidocmentschemestageprojectDesc);
        EMGParam.setProjectKind(mPlanBean.getTbidocmentschemeKind());

        // Only the first custom parameter is used; an empty list leaves the project parameter
        // unset, and type 3204 overwrites it below.
        List<ProjectParamBean> customParams = mCurrentSelectDrillProject.getCustomParams();
        if (!customParams.isEmpty()) {
            EMGParam.setProjectParam(customParams.get(0));
        }

        // 切换模式
        CommandUtils.sendSwitchMode(mCurrentSelectDrillProject.getProjectTypeId());
        // 切换项目
        CommandUtils.sendSwitchTypeProject(mCurrentSelectDrillProject.getProjectTypeId());


        // The mode and project commands above are sent before this switch, so they go out even for
        // types that end in the default toast or in the recovery branch's missing-parameter
        // return. Each case opens at most one screen and then breaks.
        switch (mCurrentSelectDrillProject.getProjectTypeId()) {
            case "3201":
            case "3202":
            case "3203": {
                // Apart from 3204's parameter, the drill type number set in each case is the only
                // difference among the EMG branches.
                EMGParam.setDrillType(1);
                EMGDrillActivity.start(getContext(), EMGParam);
            }
            break;

            case "3204": {
                // Replaces any custom parameter set above with one built from 52 and the stage
                // project's project code.
                EMGParam.setProjectParam(new ProjectParamBean(52, mCurrentSelectDrillProject.getTbidocmentschemestageprojectProjectcode()));
                EMGParam.setDrillType(1);
                EMGDrillActivity.start(getContext(), EMGParam);
            }
            break;

            case "1101": {
                EMGParam.setDrillType(4);
                EMGDrillActivity.start(getContext(), EMGParam);
            }
            break;

            case "1102": {
                EMGParam.setDrillType(5);
                EMGDrillActivity.start(getContext(), EMGParam);
            }
            break;

            case "3301":
            case "3302": {
                EMGParam.setDrillType(3);
                EMGDrillActivity.start(getContext(), EMGParam);
            }
            break;

            case "3401": {
                EMGParam.setDrillType(2);
                EMGDrillActivity.start(getContext(), EMGParam);
            }
            break;


            // 跳转压力界面
            case "1001":
            case "3101":
            case "3105":
            case "3106":
            case "3107":
            case "3108":
            case "3109": {
                // The stress screen takes its own parameter object, built from the same project
                // fields plus the stress type that MyUtils derives from the type id and the full
                // custom parameter list.
                StressDrillActivity.start(getContext(),
                        new StressDrillParam(true,
                                mCurrentStage.getDrillProjectList().size(),
                                mCurrentSelectDrillProjectIndex,
                                mCurrentSelectDrillProject.tbidocmentschemestageprojectDesc,
                                String.valueOf(mCurrentSelectDrillProject.getProjectCode()),
                                mPlanBean.getTbidocmentschemeKind(),
                                Integer.parseInt(mCurrentSelectDrillProject.getProjectTypeId()),
                                mCurrentSelectDrillProject.tbidocmentschemestageprojectLongtime,
                                mCurrentSelectDrillProject.tbidocmentschemestageprojectDocmentschemecode,
                                mCurrentSelectDrillProject.tbidocmentschemestageprojectDocmentschemestagecode,
                                mCurrentSelectDrillProject.tbidocmentschemestageprojectCode,
                                mPlanBean.getTcocomparitionCode(),
                                MyUtils.getStressDrillTypeById(mCurrentSelectDrillProject.getProjectTypeId()),
                                mCurrentSelectDrillProject.getCustomParams()
                        )
                );
            }
            break;

            // 跳转游戏界面
            case "3103": {
                // Game screens get a base parameter with drill time 0; the integer after the
                // context differs per case: 0 here, 1 for 3205, 2 for 3104 and 3 for 3206.
                SharkGameActivity.start(getContext(), 0,
                        new BaseDrillParam(true,
                                mCurrentStage.getDrillProjectList().size(),
                                mCurrentSelectDrillProjectIndex,
                                mCurrentSelectDrillProject.tbidocmentschemestageprojectDesc,
                                String.valueOf(mCurrentSelectDrillProject.getProjectCode()),
                                mPlanBean.getTbidocmentschemeKind(),
                                Integer.parseInt(mCurrentSelectDrillProject.getProjectTypeId()),
                                0,
                                mCurrentSelectDrillProject.tbidocmentschemestageprojectDocmentschemecode,
                                mCurrentSelectDrillProject.tbidocmentschemestageprojectDocmentschemestagecode,
                                mCurrentSelectDrillProject.tbidocmentschemestageprojectCode
                        ));
            }
            break;

            case "3104": {
                // Same parameter fields as the shark branch, sent to BearGameActivity with 2.
                BearGameActivity.start(getContext(), 2,
                        new BaseDrillParam(true,
                                mCurrentStage.getDrillProjectList().size(),
                                mCurrentSelectDrillProjectIndex,
                                mCurrentSelectDrillProject.tbidocmentschemestageprojectDesc,
                                String.valueOf(mCurrentSelectDrillProject.getProjectCode()),
                                mPlanBean.getTbidocmentschemeKind(),
                                Integer.parseInt(mCurrentSelectDrillProject.getProjectTypeId()),
                                0,
                                mCurrentSelectDrillProject.tbidocmentschemestageprojectDocmentschemecode,
                                mCurrentSelectDrillProject.tbidocmentschemestageprojectDocmentschemestagecode,
                                mCurrentSelectDrillProject.tbidocmentschemestageprojectCode
                        ));
            }
            break;

            case "3206": {
                BearGameActivity.start(getContext(), 3,
                        new BaseDrillParam(true,
                                mCurrentStage.getDrillProjectList().size(),
                                mCurrentSelectDrillProjectIndex,
                                mCurrentSelectDrillProject.tbidocmentschemestageprojectDesc,
                                String.valueOf(mCurrentSelectDrillProject.getProjectCode()),
                                mPlanBean.getTbidocmentschemeKind(),
                                Integer.parseInt(mCurrentSelectDrillProject.getProjectTypeId()),
                                0,
                                mCurrentSelectDrillProject.tbidocmentschemestageprojectDocmentschemecode,
                                mCurrentSelectDrillProject.tbidocmentschemestageprojectDocmentschemestagecode,
                                mCurrentSelectDrillProject.tbidocmentschemestageprojectCode
                        ));
            }
            break;

            case "3205": {
                SharkGameActivity.start(getContext(), 1,
                        new BaseDrillParam(true,
                                mCurrentStage.getDrillProjectList().size(),
                                mCurrentSelectDrillProjectIndex,
                                mCurrentSelectDrillProject.tbidocmentschemestageprojectDesc,
                                String.valueOf(mCurrentSelectDrillProject.getProjectCode()),
                                mPlanBean.getTbidocmentschemeKind(),
                                Integer.parseInt(mCurrentSelectDrillProject.getProjectTypeId()),
                                0,
                                mCurrentSelectDrillProject.tbidocmentschemestageprojectDocmentschemecode,
                                mCurrentSelectDrillProject.tbidocmentschemestageprojectDocmentschemestagecode,
                                mCurrentSelectDrillProject.tbidocmentschemestageprojectCode
                        ));
            }
            break;

            // 跳转康复界面
            case "2001":
            case "2101":
            case "2201": {
                // Recovery projects need a custom parameter; without one a toast appears and no
                // screen opens, though the mode and project commands were already sent.
                ProjectParamBean customParam = null;
                List<ProjectParamBean> projectCustomParams = mCurrentSelectDrillProject.getCustomParams();
                if (!projectCustomParams.isEmpty()) {
                    customParam = projectCustomParams.get(0);
                }

                if (customParam == null) {
                    toast(StringUtils.getString(R.string.error_null_param));
                    return;
                }

                // 切换项目参数
                CommandUtils.sendSwitchProject(customParam.channel, customParam.wavemode, customParam.preset);
                // The first custom parameter's channel, wave mode and preset are sent to the
                // device before this screen opens; the project code passed here comes from the
                // stage project's project code field rather than getProjectCode.
                RecoveryDrillActivity.start(getContext(), mCurrentSelectDrillProject.getProjectTypeId(),
                        new RecoveryDrillParam(true,
                                mCurrentStage.getDrillProjectList().size(),
                                mCurrentSelectDrillProjectIndex,
                                mCurrentSelectDrillProject.tbidocmentschemestageprojectDesc,
                                String.valueOf(mCurrentSelectDrillProject.tbidocmentschemestageprojectProjectcode),
                                mPlanBean.getTbidocmentschemeKind(),
                                Integer.parseInt(mCurrentSelectDrillProject.getProjectTypeId()),
                                mCurrentSelectDrillProject.tbidocmentschemestageprojectLongtime,
                                0,
                                mCurrentSelectDrillProject.tbidocmentschemestageprojectDocmentschemecode,
                                mCurrentSelectDrillProject.tbidocmentschemestageprojectDocmentschemestagecode,
                                mCurrentSelectDrillProject.tbidocmentschemestageprojectCode,
                                mPlanBean.getTcocomparitionCode(),
                                customParam
                        ));
            }
            break;

            default: {
                // Type ids not listed above open nothing and show the project name in the
                // unsupported message.
                toast(StringUtils.getString(R.string.no_support_s, mCurrentSelectDrillProject.tbidocmentschemestageprojectDesc));
            }
            break;
        }
    }


    // 当前需要自动开始下一个运动项目
    boolean isAutoStartNextDrill;

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // A pending auto-start set by onMessageEvent runs here only when checkConnectFunction
        // passes; otherwise the flag stays set and a later onNewIntent tries again.
        if (isAutoStartNextDrill) {
            if (mCurrentSelectDrillProject != null) {
                if (checkConnectFunction(mCurrentSelectDrillProject.getProjectTypeId())) {
                    startDrill();
                    isAutoStartNextDrill = false;
                }
            }
        }
    }

    @Override
    public void onMessageEvent(MessageEvent event) {
        super.onMessageEvent(event);

        // 消息数据为 true 时 自动开始当前阶段的下一个训练项目
        if (event.type == 2005) {
            // A true payload advances to the next project of the same stage; e.g. with 4 projects,
            // index 2 becomes 3 and that project starts, while index 3 becomes 4 and nothing
            // starts. The stage itself is never advanced here.
            if ((boolean) event.data) {
                mCurrentSelectDrillProjectIndex++;
                if (mCurrentSelectDrillProjectIndex < mCurrentStage.getDrillProjectList().size()) {
                    mCurrentSelectDrillProject = mCurrentStage.getDrillProjectList().get(mCurrentSelectDrillProjectIndex);
                    // When DrillWindow is not showing, the start waits 50 ms on a background
                    // thread and is then posted to the UI thread; otherwise the flag defers it to
                    // onNewIntent.
                    if (!DrillWindow.isShow()) {
                        isAutoStartNextDrill = false;
                        new Thread(() -> {
                            SystemClock.sleep(50L);
                            runOnUiThread(this::startDrill);
                        }).start();
                    } else {
                        isAutoStartNextDrill = true;
                    }
                }
            }
        }
    }
}
