/*
 * Builds one stage page of the preset stress drill, created with a stage index. The host activity
 * gives it the project through setProject before initData runs, and later passes record counts to
 * updateCountData. updateCountData fills in the state text, the day counts and the step view, and
 * returns whether the stage is finished. Starting is allowed for stage 0, or when the activity's
 * first incomplete stage index is not 999 and is at least this stage. startDrill chains an
 * interval-time request and a project-parameter request, then opens StressDrillActivity in mode 1.
 */
package com.selviro.ysframework.ui.drill.fragment;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.blankj.utilcode.util.StringUtils;
import com.hjq.http.EasyHttp;
import com.hjq.http.listener.HttpCallback;
import com.selviro.ysframework.R;
import com.selviro.ysframework.aop.SingleClick;
import com.selviro.ysframework.bean.ProjectParamBean;
import com.selviro.ysframework.bean.StressDrillParam;
import com.selviro.ysframework.http.api.DrillIntervalTimeApi;
import com.selviro.ysframework.http.api.LoadDrillProjectListApi;
import com.selviro.ysframework.http.api.LoadProjectParamApi;
import com.selviro.ysframework.http.api.LoadRecordListCountApi;
import com.selviro.ysframework.http.model.HttpData;
import com.selviro.ysframework.other.AppConfig;
import com.selviro.ysframework.ui.drill.activity.StressDrillActivity;
import com.selviro.ysframework.ui.drill.activity.YlswfkxlPresetEnterActivity;
import com.selviro.ysframework.ui.drill.base.BaseDrillEnterFragment;
import com.selviro.ysframework.widget.ProgressStepView;

import java.util.List;

public final class YlswfkxlPresetEnterFragment extends BaseDrillEnterFragment<YlswfkxlPresetEnterActivity> {

    // frag中是否完成了当前阶段的训练
    boolean mIsCompleteStage;
    // 是预设模式第几阶段，0为基础
    int mStageIndex;

    ProgressStepView step_view;

    TextView tv_title;
    TextView tv_content;

    TextView tv_state;
    TextView tv_total_day;
    TextView tv_progress;

    /**
     * Holds the last bean passed to updateCountData. It is null until the host first calls that
     * method.
     */
    LoadRecordListCountApi.Bean mCountData;

    /**
     * Null until setProject is called. initData and getDrillProjectCode both allow for that case.
     */
    LoadDrillProjectListApi.Bean mDrillProject;

    public static YlswfkxlPresetEnterFragment newInstance(int index) {
        YlswfkxlPresetEnterFragment fragment = new YlswfkxlPresetEnterFragment();

        Bundle bundle = new Bundle();
        bundle.putInt("index", index);
        fragment.setArguments(bundle);

        return fragment;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.ylswfkxl_preset_enter_fragment;
    }

    public void setProject(LoadDrillProjectListApi.Bean bean) {
        mDrillProject = bean;
    }

    @Override
    protected void initView() {
        mStageIndex = getInt("index");

        tv_title = (TextView) findViewById(R.id.tv_title);
        tv_content = (TextView) findViewById(R.id.tv_content);

        tv_state = (TextView) findViewById(R.id.tv_state);
        tv_total_day = (TextView) findViewById(R.id.tv_total_day);
        tv_progress = (TextView) findViewById(R.id.tv_progress);
        step_view = (ProgressStepView) findViewById(R.id.step_view);

        setOnClickListener(R.id.btn_start);

        // Before any count data arrives, the step view shows 0 of the stage's total days.
        step_view.show(true, 0, getTotalDay());
    }

    @Override
    protected void initData() {
        // If setProject has not run before initData, the title and content are not set here.
        if (mDrillProject == null) {
            return;
        }
        tv_title.setText(mDrillProject.tbaprojectDesc);
        // Each semicolon is followed by a line break so every item starts on its own line: "a;b"
        // becomes "a;\r\nb".
        tv_content.setText(mDrillProject.getProjectParam().projectdesc.replaceAll(";", ";\r\n"));
    }

    @SingleClick
    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.btn_start) {
            // 调试功能，不检查
            if(AppConfig.isDebug()) {
                clickStartDrill(String.valueOf(mDrillProject.tbaprojectCode), "3101");
            } else {
                // Example: stage 2 may start when getNoCompleteStageIndex returns 2 or 3. It is
                // blocked with a toast when the index is 1 or 999. Stage 0 may always start.
                if (mStageIndex == 0 || (getAttachActivity().getNoCompleteStageIndex() != 999 && getAttachActivity().getNoCompleteStageIndex() >= mStageIndex)) {
                    clickStartDrill(String.valueOf(mDrillProject.tbaprojectCode), "3101");
                } else {
                    toast(R.string.please_first_complete_up_stage);
                }
            }
        }
    }

    private int getTotalDay() {
        // Stage 0 lasts three days and every later stage lasts six.
        if (mStageIndex == 0) {
            return 3;
        }
        return 6;
    }

    public boolean updateCountData(LoadRecordListCountApi.Bean bean) {
        mCountData = bean;
        int totalDay = getTotalDay();
        int currentDay = mCountData.twlprojectFNCount;
        // With 6 total days, a count of 0 shows not started, 4 shows started, and 6 or more shows
        // complete.
        tv_state.setText(currentDay <= 0 ? R.string.no_start_stage_drill : currentDay >= totalDay ? R.string.yes_complete_current_stage_drill : R.string.yes_start_stage_drill);

        tv_total_day.setText(StringUtils.getString(R.string.all_day_d, totalDay));
        // The step view is capped at the total, so a count of 8 in a 6-day stage shows 6 of 6.
        step_view.show(true, currentDay > totalDay ? totalDay : currentDay, totalDay);
        // 完成X天，剩余Y天
        int count = totalDay - currentDay;
        if (count < 0) {
            count = 0;
        }
        // The completed figure is the raw count, so 8 days done in a 6-day stage reads as 8
        // completed with 0 remaining.
        tv_progress.setText(StringUtils.getString(R.string.complete_d_day_residue_d_day, currentDay, count));
        // Remaining days reach zero exactly when the count reaches the total. That result is
        // stored and returned to the caller.
        mIsCompleteStage = count <= 0;

        return mIsCompleteStage;
    }

    @Override
    public String getDrillProjectCode() {
        // Returns an empty string until setProject supplies a project.
        return mDrillProject == null ? "" : String.valueOf(mDrillProject.tbaprojectCode);
    }

    /**
     * 开始训练
     */
    @Override
    protected void startDrill() {
        // The interval response data is not read. The project-parameter request and the drill
        // start happen only on its success callback.
        EasyHttp.post(this).api(new DrillIntervalTimeApi(0, "AIRPRESET")).request(new HttpCallback<HttpData<DrillIntervalTimeApi.Bean>>(this) {

            @Override
            public void onSucceed(HttpData<DrillIntervalTimeApi.Bean> data) {
                EasyHttp.post(YlswfkxlPresetEnterFragment.this).api(new LoadProjectParamApi(mDrillProject.tbaprojectCode)).request(new HttpCallback<HttpData<List<LoadProjectParamApi.Bean>>>(YlswfkxlPresetEnterFragment.this) {
                    @Override
                    public void onSucceed(HttpData<List<LoadProjectParamApi.Bean>> data) {
                        List<LoadProjectParamApi.Bean> list = data.getData();
                        List<ProjectParamBean> beanList = null;
                        // Only the first entry's parameter list is used. beanList stays null when
                        // the response list or that first entry's list is empty.
                        if(!list.isEmpty() && !list.get(0).getProjectParamList().isEmpty()){
                            beanList = list.get(0).getProjectParamList();
                        }
                        // Mode 1 and type id 3101 mark this as the preset drill. The project's own
                        // description and code replace the string resources the timed modes use.
                        StressDrillActivity.start(getContext(), new StressDrillParam(false, 0, 0, mDrillProject.tbaprojectDesc, String.valueOf(mDrillProject.tbaprojectCode), String.valueOf(mDrillProject.tbaprojectKind), Integer.parseInt("3101"), 0, 0, 0, 0, 0, 1, beanList));
                    }
                });                
            }
        });
    }
}
