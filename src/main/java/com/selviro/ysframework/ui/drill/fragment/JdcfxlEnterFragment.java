/*
 * Entry screen for one EMG drill. It loads its drill project, then either opens the record list or
 * launches EMGDrillActivity with that project's code and kind. A start tap that arrives before the
 * project has loaded sets the auto-start flag and reloads instead of launching.
 */
package com.selviro.ysframework.ui.drill.fragment;

import android.os.Bundle;
import android.view.View;

import com.blankj.utilcode.util.StringUtils;
import com.selviro.ysframework.R;
import com.selviro.ysframework.aop.SingleClick;
import com.selviro.ysframework.bean.EMGDrillParam;
import com.selviro.ysframework.ui.drill.activity.EMGDrillActivity;
import com.selviro.ysframework.ui.drill.base.BaseNormalDrillEnterFragment;
import com.selviro.ysframework.ui.record.activity.RecordListActivity;

public final class JdcfxlEnterFragment extends BaseNormalDrillEnterFragment {

    /**
     * Fixed type and code strings go into the arguments Bundle, so the fragment gets them back
     * after it is recreated.
     */
    public static JdcfxlEnterFragment newInstance() {
        JdcfxlEnterFragment fragment = new JdcfxlEnterFragment();
        Bundle b = new Bundle();
        b.putString("type", "11111");
        b.putString("code", "374947006348525568");
        fragment.setArguments(b);
        return fragment;
    }

    @Override
    protected int getChildLayoutId() {
        return R.layout.jdcfxl_enter_fragment;
    }

    @Override
    protected void initView() {
        super.initView();
        setOnClickListener(R.id.sb_record,
                R.id.btn_start);
    }

    @Override
    protected void initData() {
        loadDrillProject();
    }

    @Override
    protected void startDrill() {
        // With no project there is no code or kind to build the parameters from, so the flag is
        // set before reloading to keep the pending start.
        if (mPdjxlProject == null) {
            mIsAutoStartDrill = true;
            loadDrillProject();
            return;
        }
        EMGDrillParam param = new EMGDrillParam(false);
        param.setProjectCode(String.valueOf(mPdjxlProject.tbaprojectCode));
        param.setProjectKind(mPdjxlProject.tbaprojectKind);
        param.setDrillType(2);
        param.setTitle(getString(R.string.pdjxl_jdcfxl));
        // Type id 3401 matches getDrillProjectCode and the filter given to the record list below.
        param.setProjectTypeId(Integer.parseInt("3401"));
        EMGDrillActivity.start(getContext(), param);
    }

    @SingleClick
    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.sb_record) {
            RecordListActivity.start(getContext(), StringUtils.getString(R.string.pdjxl_jdcfxl), "3401", "3401");
        } else if (id == R.id.btn_start) {
            clickStartDrill("374947006348525568");
        }
    }

    @Override
    protected String getDrillProjectCode() {
        return "3401";
    }
}
