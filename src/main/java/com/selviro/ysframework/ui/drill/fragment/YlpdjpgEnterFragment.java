/*
 * Builds the entry screen for a single stress drill. newInstance stores fixed "type" and "code"
 * strings as arguments, and initData starts loading the drill project. Pressing start checks the
 * connection, except in debug builds, and then opens StressDrillActivity with parameters taken
 * from the loaded project. If the project is not loaded yet, the fragment sets the auto-start flag
 * and requests loading again instead of opening anything. The record bar opens RecordListActivity
 * with this fragment's fixed drill code.
 */
package com.selviro.ysframework.ui.drill.fragment;

import android.os.Bundle;
import android.view.View;

import com.blankj.utilcode.util.StringUtils;
import com.selviro.ysframework.R;
import com.selviro.ysframework.aop.SingleClick;
import com.selviro.ysframework.bean.StressDrillParam;
import com.selviro.ysframework.other.AppConfig;
import com.selviro.ysframework.ui.drill.activity.StressDrillActivity;
import com.selviro.ysframework.ui.drill.base.BaseNormalDrillEnterFragment;
import com.selviro.ysframework.ui.record.activity.RecordListActivity;

public final class YlpdjpgEnterFragment extends BaseNormalDrillEnterFragment {

    public static YlpdjpgEnterFragment newInstance() {
        YlpdjpgEnterFragment fragment = new YlpdjpgEnterFragment();

        Bundle bundle = new Bundle();
        bundle.putString("type", "11111");
        bundle.putString("code", "374946424514674688");
        // setArguments has to run before the fragment is attached so that the base class can read
        // these values from its arguments.
        fragment.setArguments(bundle);

        return fragment;
    }



    @Override
    protected int getChildLayoutId() {
        return R.layout.ylpdjpg_enter_fragment;
    }

    @Override
    protected void initView() {
        super.initView();
        setOnClickListener(R.id.sb_record, R.id.btn_start);
    }

    @Override
    protected void initData() {
        loadDrillProject();
    }

    /**
     * 开始训练
     */
    @Override
    protected void startDrill() {
        // With no project yet, this call launches nothing. It only records the request in
        // mIsAutoStartDrill and starts loading again.
        if (mPdjxlProject == null) {
            mIsAutoStartDrill = true;
            loadDrillProject();
            return;
        }
        // Every numeric slot is zero except the mode value 2, and the parameter list is null. The
        // sibling entry fragments pass 3 to 7 for their modes and 1 for the preset drill in this
        // position.
        StressDrillActivity.start(getContext(), new StressDrillParam(false, 0, 0, mPdjxlProject.tbaprojectDesc, String.valueOf(mPdjxlProject.tbaprojectCode), mPdjxlProject.tbaprojectKind, mPdjxlProject.tbaprojectTypeid, 0, 0, 0, 0, 0, 2, null));
    }

    @SingleClick
    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.sb_record) {
            RecordListActivity.start(getContext(), StringUtils.getString(R.string.pdjxl_ylpdjpg), getDrillProjectCode(), mProjectCode);
        } else if (id == R.id.btn_start) {
            // 调试功能，不检查
            if(AppConfig.isDebug()) {
                startDrill();
            } else {
                // Outside debug builds, a false result from checkConnectFunction ends the click
                // with no further action.
                if (checkConnectFunction()) {
                    startDrill();
                }
            }
        }
    }

    @Override
    protected String getDrillProjectCode() {
        return "1001";
    }

}
