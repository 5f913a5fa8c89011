/*
 * Entry screen for the two-level EMG drill project, showing a low-stage bar, a high-stage bar and
 * a record bar. initData asks the base class to load the drill project and hides or greys the
 * stage bars according to the connected device's function flags. Tapping a stage bar goes through
 * the base class's clickStartDrill, which leads to startDrill building an EMGDrillParam from the
 * loaded project and opening the drill activity. If the project has not loaded yet, the tap
 * instead marks an automatic start and reloads it.
 */
package com.selviro.ysframework.ui.drill.fragment;

import android.os.Bundle;
import android.view.View;

import androidx.core.content.ContextCompat;

import com.hjq.http.EasyHttp;
import com.hjq.http.listener.HttpCallback;
import com.hjq.widget.layout.SettingBar;
import com.selviro.ysframework.R;
import com.selviro.ysframework.aop.SingleClick;
import com.selviro.ysframework.app.MMkSdkManager;
import com.selviro.ysframework.bean.DeviceInfo;
import com.selviro.ysframework.bean.EMGDrillParam;
import com.selviro.ysframework.http.api.DeviceFunctionApi;
import com.selviro.ysframework.http.api.LoadRecordCountApi;
import com.selviro.ysframework.http.model.HttpData;
import com.selviro.ysframework.other.BleUtils;
import com.selviro.ysframework.other.MyUtils;
import com.selviro.ysframework.ui.drill.activity.EMGDrillActivity;
import com.selviro.ysframework.ui.drill.base.BaseNormalDrillEnterFragment;

import okhttp3.Call;

public final class PnxlEnterFragment extends BaseNormalDrillEnterFragment {
    /**
     * Only fixed "type" and "code" arguments are set; this fragment itself never reads them back.
     */
    public static PnxlEnterFragment newInstance() {
        PnxlEnterFragment fragment = new PnxlEnterFragment();
        Bundle bundle = new Bundle();
        bundle.putString("type", "11111");
        bundle.putString("code", "374947262222041088");
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    protected int getChildLayoutId() {
        return R.layout.pnxl_enter_fragment;
    }

    @Override
    protected String getDrillProjectCode() {
        // "3301" matches the low-stage code used in startDrill and onClick.
        return "3301";
    }

    @Override
    protected void initView() {
        super.initView();

        setOnClickListener(R.id.sb_low_stage, R.id.sb_height_stage, R.id.sb_record);
    }

    @Override
    protected void initData() {
        loadDrillProject();

        DeviceInfo deviceInfo = BleUtils.getInstance().getDeviceInfo();
        // Without a connected device, a default TbideviceParam is used, so each bar's visibility
        // and colour follow that object's default status values.
        DeviceFunctionApi.TbideviceParam functionBean = deviceInfo == null ? new DeviceFunctionApi.TbideviceParam() : deviceInfo.getFunction();
        setBarTextColor(functionBean.statusJdknCj, R.id.sb_low_stage);
        setBarTextColor(functionBean.statusJdknGj, R.id.sb_height_stage);
    }

    @Override
    protected void startDrill() {
        // Expects mPdjxlProject to be loaded, which onClick ensures before any stage tap reaches
        // clickStartDrill. Drill type 3 and the non-default constructor flag are fixed for both
        // stages.
        EMGDrillParam drillParam = new EMGDrillParam(false);
        drillParam.setProjectCode(String.valueOf(mPdjxlProject.tbaprojectCode));
        drillParam.setProjectKind(mPdjxlProject.tbaprojectKind);
        drillParam.setDrillType(3);
        // Only "3301" and "3302" set a title and type id; any other selected code starts the
        // activity with neither set.
        switch (mCurrentSelectDrillProjectCode) {
            case "3301":
                drillParam.setTitle(getString(R.string.pnxl_low_stage));
                drillParam.setProjectTypeId(Integer.parseInt("3301"));
                break;
            case "3302":
                drillParam.setTitle(getString(R.string.pnxl_height_stage));
                drillParam.setProjectTypeId(Integer.parseInt("3302"));
                break;
        }
        EMGDrillActivity.start(getContext(), drillParam);
    }

    @SingleClick
    @Override
    public void onClick(View view) {
        int viewId = view.getId();
        if (viewId == R.id.sb_record) {
            EasyHttp.post(this)
                    .api(new LoadRecordCountApi())
                    .request(new HttpCallback<HttpData<LoadRecordCountApi.Bean>>(this) {
                        @Override
                        public void onSucceed(HttpData<LoadRecordCountApi.Bean> data2) {
                            MMkSdkManager.getInstance().mRecordCountBean = data2.getData();
                        }

                        // onEnd runs after success or failure, so the record screen always opens.
                        // After a failed request the shared mRecordCountBean keeps whatever it
                        // held before.
                        @Override
                        public void onEnd(Call call) {
                            super.onEnd(call);
                            MyUtils.startRecordYlswfkxl(getContext(), "66666");
                        }
                    });
            return;
        }
        // Stage taps made before the project loads only arm the automatic start and reload; the
        // record bar is handled above and skips this check.
        if (mPdjxlProject == null) {
            mIsAutoStartDrill = true;
            loadDrillProject();
            return;
        }
        if (viewId == R.id.sb_low_stage) {
            clickStartDrill("3301");
        } else if (viewId == R.id.sb_height_stage) {
            clickStartDrill("3302");
        }
    }

    // status: -1 hides the bar, 1 shows it enabled, anything else shows it disabled
    private void setBarTextColor(int status, int id) {
        SettingBar sb = findViewById(id);
        sb.setVisibility(status != -1 ? View.VISIBLE : View.GONE);
        sb.setLeftTextColor(status == 1 ? ContextCompat.getColor(getAttachActivity(), R.color.setting_bar_left_text_color) : ContextCompat.getColor(getAttachActivity(), R.color.text_disable_color));
    }
}
