/*
 * Entry screen for one recovery drill project: the project and drill type are handed in from
 * outside, and the screen shows the project's slideshow and current treatment plan. The plan comes
 * from the server in loadRecoveryTreatment; startDrill needs that plan and loads it first when it
 * is missing, using mIsAutoStartDrill to resume the start afterwards. The start button checks the
 * device connection and support, sends the project's first channel settings to the device, and
 * starts the drill activity after a short delay. Choosing another plan in the treatment list
 * either reloads the plan or patches the cached one.
 */
package com.selviro.ysframework.ui.drill.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import com.blankj.utilcode.util.ActivityUtils;
import com.blankj.utilcode.util.StringUtils;
import com.hjq.base.BaseActivity;
import com.hjq.http.EasyHttp;
import com.hjq.http.listener.HttpCallback;
import com.hjq.widget.layout.SettingBar;
import com.selviro.ysframework.R;
import com.selviro.ysframework.aop.SingleClick;
import com.selviro.ysframework.bean.ProjectParamBean;
import com.selviro.ysframework.bean.RecoveryDrillParam;
import com.selviro.ysframework.bean.UserInfoBean;
import com.selviro.ysframework.http.api.LoadDrillProjectListApi;
import com.selviro.ysframework.http.api.LoadRecoveryTreatmentApi;
import com.selviro.ysframework.http.api.LoadRecoveryTreatmentListApi;
import com.selviro.ysframework.http.model.HttpData;
import com.selviro.ysframework.other.CommandUtils;
import com.selviro.ysframework.other.DialogUtils;
import com.selviro.ysframework.other.LoginUtils;
import com.selviro.ysframework.other.MyUtils;
import com.selviro.ysframework.ui.drill.activity.RecoveryDrillActivity;
import com.selviro.ysframework.ui.drill.activity.RecoveryTreatmentListActivity;
import com.selviro.ysframework.ui.drill.base.BaseNormalDrillEnterFragment;
import com.selviro.ysframework.ui.record.activity.RecordListActivity;

import java.util.List;

/**
 * 康复训练
 */
public final class RecoveryDrillEnterFragment extends BaseNormalDrillEnterFragment {

    /**
     * The support flag is stored under "data3" and read back in initData, defaulting to true when
     * missing.
     */
    public static RecoveryDrillEnterFragment newInstance(boolean isSupport) {
        RecoveryDrillEnterFragment fragment = new RecoveryDrillEnterFragment();
        Bundle bundle = new Bundle();
        bundle.putBoolean("data3", isSupport);
        fragment.setArguments(bundle);
        return fragment;
    }

    private boolean isSupport = true;

    /**
     * Also writes the type into the arguments under "type", creating a bundle when none exists, so
     * the value is kept with the fragment's arguments.
     */
    public void setDrillType(String drillType) {
        mDrillType = drillType;
        Bundle bundle = getArguments();
        if (bundle == null) bundle = new Bundle();
        bundle.putString("type", mDrillType);
        setArguments(bundle);
    }

    LoadDrillProjectListApi.Bean mDrillProject;

    /**
     * Must be called before initData runs, or no slideshow is shown and no plan is loaded, and
     * every click is answered with the "no data" toast.
     */
    public void setProject(LoadDrillProjectListApi.Bean mDrillProject) {
        this.mDrillProject = mDrillProject;
    }

    private SettingBar mSbRecoveryTreatment;
    LoadRecoveryTreatmentApi.Bean mRecoveryTreatmentBean;

    @Override
    protected int getChildLayoutId() {
        return R.layout.recovery_drill_enter_fragment;
    }

    @Override
    protected String getDrillProjectCode() {
        return mDrillType;
    }

    @Override
    protected void initView() {
        super.initView();

        mSbRecoveryTreatment = findViewById(R.id.sb_recovery_treatment);

        setOnClickListener(R.id.sb_recovery_treatment, R.id.sb_record, R.id.btn_start);
    }

    @Override
    protected void initData() {
        isSupport = getBoolean("data3", true);
        if (mDrillProject != null) {
            showImages(mDrillProject.getProjectParam().slideshow);
            loadRecoveryTreatment();
        }
    }

    @Override
    protected void startDrill() {
        // With no plan loaded yet, the start is deferred: the flag makes the next successful load
        // call startDrill again.
        if (mRecoveryTreatmentBean == null) {
            mIsAutoStartDrill = true;
            loadRecoveryTreatment();
        } else {
            List<ProjectParamBean> beanList = mDrillProject.getParamBean();
            // Only the first ProjectParamBean is passed on, or null when the project has none; the
            // plan code comes from the loaded treatment.
            RecoveryDrillActivity.start(getContext(), getDrillProjectCode(), new RecoveryDrillParam(false, 0, 0, mDrillProject.tbaprojectDesc, String.valueOf(mDrillProject.tbaprojectCode), mDrillProject.tbaprojectKind, mDrillProject.tbaprojectTypeid, 0, mRecoveryTreatmentBean.getOoptionParamInfo().getPlancode(), 0, 0, 0, 0, beanList.isEmpty() ? null : beanList.get(0)));
        }
    }

    @SingleClick
    @Override
    public void onClick(View view) {
        // Guards every button, so nothing works until setProject has supplied a project.
        if (mDrillProject == null) {
            toast("数据不存在");
            return;
        }
        int viewId = view.getId();
        if (viewId == R.id.sb_recovery_treatment) {
            // Passes 0 as the current plan code when no plan has been loaded.
            RecoveryTreatmentListActivity.start(this, mDrillType, mDrillProject.tbaprojectCode, mRecoveryTreatmentBean == null ? 0 : mRecoveryTreatmentBean.getOoptionParamInfo().getPlancode(), new BaseActivity.OnActivityCallback() {
                @Override
                public void onActivityResult(int resultCode, Intent data) {
                    if (resultCode == Activity.RESULT_OK && data != null) {
                        LoadRecoveryTreatmentListApi.Bean bean = (LoadRecoveryTreatmentListApi.Bean) data.getSerializableExtra("data");
                        // A different plan, a missing result bean or no cached plan triggers a
                        // full reload from the server. Only a result with the same plan code is
                        // patched in place, updating its description and total quantity without a
                        // request.
                        if (bean == null || mRecoveryTreatmentBean == null || mRecoveryTreatmentBean.getOoptionParamInfo().getPlancode() != bean.getTbaprojectplanCode()) {
                            loadRecoveryTreatment();
                        } else {
                            mRecoveryTreatmentBean.getOoptionParamInfo().setPlancode(bean.getTbaprojectplanCode());
                            mRecoveryTreatmentBean.getOoptionParamInfo().setPlandesc(bean.getTbaprojectplanDesc());
                            mRecoveryTreatmentBean.getOoptionParamInfo().setTotalquantity(bean.getPlanParamInfo().getTotalquantity());
                            updateRecoveryTreatmentText();
                        }
                    }
                }
            });
        } else if (viewId == R.id.sb_record) {
            RecordListActivity.start(getContext(), mDrillProject.tbaprojectDesc, mDrillType, String.valueOf(mDrillProject.tbaprojectCode));
        } else if (viewId == R.id.btn_start) {
            // Nothing happens on the start tap unless checkConnect passes; an unsupported device
            // gets a tip dialog instead of a command.
            if (MyUtils.checkConnect(getContext())) {
                if (!isSupport) {
                    DialogUtils.showTip(ActivityUtils.getTopActivity(), R.string.device_no_support_function);
                    return;
                }
                showDialog();
                List<ProjectParamBean> beans = mDrillProject.getParamBean();
                if (!beans.isEmpty()) {
                    ProjectParamBean bean = beans.get(0);
                    // Switches the device to the first parameter set's channel, wave mode and
                    // preset; projects with no parameter set skip the command but still start.
                    CommandUtils.sendSwitchProject(bean.channel, bean.wavemode, bean.preset);
                }
                // The progress dialog stays up for 800 ms before startDrill runs, whether or not a
                // command was sent.
                postDelayed(() -> {
                    hideDialog();
                    startDrill();
                }, 800);
            }
        }
    }

    @Override
    protected void loadRecoveryTreatment() {
        UserInfoBean userInfo = LoginUtils.readUserInfo();
        // Needs stored user info and a non-null mDrillProject. A failed load leaves the bean as it
        // was and drops a deferred start.
        EasyHttp.post(this).api(new LoadRecoveryTreatmentApi(userInfo.getDocmentidx(), MyUtils.getOptionKindByDrillType(mDrillType), mDrillProject.tbaprojectCode, mDrillProject.tbaprojectTypeid)).request(new HttpCallback<HttpData<LoadRecoveryTreatmentApi.Bean>>(this) {
            @Override
            public void onSucceed(HttpData<LoadRecoveryTreatmentApi.Bean> data) {
                mRecoveryTreatmentBean = data.getData();
                updateRecoveryTreatmentText();

                // The flag is cleared before startDrill runs, so a deferred start fires once per
                // successful load.
                if (mIsAutoStartDrill) {
                    mIsAutoStartDrill = false;
                    startDrill();
                }
            }

            @Override
            public void onFail(Exception e) {
                super.onFail(e);
                mIsAutoStartDrill = false;
            }
        });
    }

    private void updateRecoveryTreatmentText() {
        // Returns early until both a plan is loaded and the bar exists, since a load can finish
        // before or after initView.
        if (mRecoveryTreatmentBean == null || mSbRecoveryTreatment == null) {
            return;
        }
        LoadRecoveryTreatmentApi.Bean.OptionParamInfo info = mRecoveryTreatmentBean.getOoptionParamInfo();
        // An empty plan description shows the "not" string. Otherwise the text is the description
        // with completed and total counts in full-width brackets, e.g. "Plan A（3/10）" for 3 of 10.
        mSbRecoveryTreatment.setRightText(TextUtils.isEmpty(info.getPlandesc()) ? StringUtils.getString(R.string.not) : info.getPlandesc() + "（" + mRecoveryTreatmentBean.getTwlprojectplanFncount() + "/" + info.getTotalquantity() + "）");
    }
}
