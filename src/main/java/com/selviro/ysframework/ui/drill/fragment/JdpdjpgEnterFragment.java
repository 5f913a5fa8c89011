/*
 * Entry screen for two timed assessment bars plus a record link. initData loads the drill project,
 * then shows, hides or greys each bar from the connected device's function flags. A tap on a bar
 * first passes a device function check, then builds an EMGDrillParam whose code, type id, title
 * and drill type depend on that bar. If the project has not loaded yet, the tapped view is kept
 * and the tap is replayed later through startDrill.
 */
package com.selviro.ysframework.ui.drill.fragment;

import android.os.Bundle;
import android.view.View;

import androidx.core.content.ContextCompat;

import com.blankj.utilcode.util.StringUtils;
import com.hjq.widget.layout.SettingBar;
import com.selviro.ysframework.R;
import com.selviro.ysframework.aop.SingleClick;
import com.selviro.ysframework.bean.DeviceInfo;
import com.selviro.ysframework.bean.EMGDrillParam;
import com.selviro.ysframework.http.api.DeviceFunctionApi;
import com.selviro.ysframework.other.BleUtils;
import com.selviro.ysframework.other.MyUtils;
import com.selviro.ysframework.ui.drill.activity.EMGDrillActivity;
import com.selviro.ysframework.ui.drill.base.BaseNormalDrillEnterFragment;
import com.selviro.ysframework.ui.record.activity.RecordActivity;

import java.util.ArrayList;

public final class JdpdjpgEnterFragment extends BaseNormalDrillEnterFragment {

    public static JdpdjpgEnterFragment newInstance() {
        JdpdjpgEnterFragment fragment = new JdpdjpgEnterFragment();
        Bundle b = new Bundle();
        b.putString("type", "11111");
        b.putString("code", "374947268358307840");
        fragment.setArguments(b);
        return fragment;
    }

    @Override
    protected int getChildLayoutId() {
        return R.layout.jdpdjpg_enter_fragment;
    }

    @Override
    protected void initView() {
        super.initView();

        setOnClickListener(R.id.sb_1_min,
                R.id.sb_3_min,
                R.id.sb_record);
    }

    @Override
    protected void initData() {
        loadDrillProject();

        DeviceInfo deviceInfo = BleUtils.getInstance().getDeviceInfo();

        DeviceFunctionApi.TbideviceParam param;
        // Without a connected device a default TbideviceParam is used, so both bars still get a
        // visibility and a colour.
        if (deviceInfo == null) {
            param = new DeviceFunctionApi.TbideviceParam();
        } else {
            param = deviceInfo.getFunction();
        }

        setBarTextColor(param.statusJdpg1, R.id.sb_1_min);
        setBarTextColor(param.statusJdpg3, R.id.sb_3_min);
    }

    @Override
    protected String getDrillProjectCode() {
        return "1101";
    }

    @SingleClick
    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.sb_record) {
            RecordActivity.start(getContext(), StringUtils.getString(R.string.pdjxl_jdpdjpg), "77777", new ArrayList<>());
            return;
        }

        // Record taps return above, so only the two drill bars reach this point and get stored for
        // replay.
        if (mPdjxlProject == null) {
            mAutoStartView = view;
            mIsAutoStartDrill = true;
            loadDrillProject();
            return;
        }

        // Both bars share the same project kind; the code, type id, title and drill type differ
        // per bar.
        EMGDrillParam param = new EMGDrillParam(false);
        param.setProjectKind("BAPJKDSS");
        if (id == R.id.sb_1_min) {
            // When checkConnectFunction returns false, nothing is launched. Each bar checks its
            // own type id, 1101 or 1102.
            if (!MyUtils.checkConnectFunction("1101")) {
                return;
            }
            param.setProjectCode("347761506470854656");
            param.setProjectTypeId(Integer.parseInt("1101"));
            param.setTitle(getString(R.string.dppdjpg_1_min));
            param.setDrillType(4);
        } else if (id == R.id.sb_3_min) {
            if (!MyUtils.checkConnectFunction("1102")) {
                return;
            }
            param.setProjectCode("381817549035143168");
            param.setProjectTypeId(Integer.parseInt("1102"));
            param.setTitle(getString(R.string.dppdjpg_3_min));
            param.setDrillType(5);
        }

        EMGDrillActivity.start(getContext(), param);
    }

    /** The drill bar tapped before the project loaded. */
    private View mAutoStartView;

    /**
     * Drills launch from onClick: after the project loads, the bar tapped before it launches.
     */
    @Override
    protected void startDrill() {
        // A null view means no tap was waiting, so nothing starts.
        if (mAutoStartView != null) {
            onClick(mAutoStartView);
        }
    }

    /**
     * Status -1 hides the bar, status 1 shows it in the normal text colour, and any other value
     * shows it in the disabled colour. For example, status 0 gives a visible but greyed bar.
     */
    private void setBarTextColor(int status, int id) {
        SettingBar sbBar = findViewById(id);
        sbBar.setVisibility(status != -1 ? View.VISIBLE : View.GONE);
        sbBar.setLeftTextColor(status == 1 ?
                ContextCompat.getColor(getAttachActivity(), R.color.setting_bar_left_text_color)
                : ContextCompat.getColor(getAttachActivity(), R.color.text_disable_color));
    }
}
