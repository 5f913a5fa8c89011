/*
 * Entry screen for an EMG feedback drill with four template modes, two games and a record link.
 * initData loads the drill project and sets the visibility and colour of each entry from the
 * device's function flags. A mode tap fills the shared mParam with a title, name and type id, then
 * hands a code to clickStartDrill. startDrill branches on mCurrentSelectDrillProjectCode to launch
 * a game activity, or EMGDrillActivity with mParam. Taps that come before the project loads set
 * the auto-start flag and reload instead.
 */
package com.selviro.ysframework.ui.drill.fragment;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.blankj.utilcode.util.StringUtils;
import com.hjq.http.EasyHttp;
import com.hjq.http.listener.HttpCallback;
import com.hjq.http.request.PostRequest;
import com.hjq.widget.layout.SettingBar;
import com.selviro.ysframework.R;
import com.selviro.ysframework.aop.SingleClick;
import com.selviro.ysframework.app.MMkSdkManager;
import com.selviro.ysframework.bean.BaseDrillParam;
import com.selviro.ysframework.bean.DeviceInfo;
import com.selviro.ysframework.bean.EMGDrillParam;
import com.selviro.ysframework.http.api.DeviceFunctionApi;
import com.selviro.ysframework.http.api.LoadRecordCountApi;
import com.selviro.ysframework.http.model.HttpData;
import com.selviro.ysframework.other.BleUtils;
import com.selviro.ysframework.other.MyUtils;
import com.selviro.ysframework.ui.drill.activity.EMGDrillActivity;
import com.selviro.ysframework.ui.drill.base.BaseNormalDrillEnterFragment;
import com.selviro.ysframework.ui.game.activity.BearGameActivity;
import com.selviro.ysframework.ui.game.activity.SharkGameActivity;

import okhttp3.Call;

public final class JdswfkxlEnterFragment extends BaseNormalDrillEnterFragment {

    /**
     * This instance is shared across calls: onClick writes the title, name and type id, and
     * startDrill adds the code, kind and drill type before launching, so both steps fill the same
     * object.
     */
    private final EMGDrillParam mParam = new EMGDrillParam(false);

    public static JdswfkxlEnterFragment newInstance() {
        JdswfkxlEnterFragment fragment = new JdswfkxlEnterFragment();
        Bundle b = new Bundle();
        b.putString("type", "55555");
        b.putString("code", "374946750315626496");
        fragment.setArguments(b);
        return fragment;
    }

    @Override
    protected int getChildLayoutId() {
        return R.layout.jdswfkxl_enter_fragment;
    }

    @Override
    protected void initView() {
        super.initView();

        setOnClickListener(R.id.sb_template_fast, R.id.sb_template_slow,
                R.id.sb_template_fast_slow, R.id.sb_template_height_stage,
                R.id.tv_game_bear, R.id.tv_game_shark,
                R.id.sb_record);
    }

    @Override
    protected void initData() {
        loadDrillProject();

        DeviceInfo deviceInfo = BleUtils.getInstance().getDeviceInfo();

        DeviceFunctionApi.TbideviceParam param;
        // Without a connected device a default TbideviceParam is used, so every entry still gets a
        // visibility and a colour.
        if (deviceInfo == null) {
            param = new DeviceFunctionApi.TbideviceParam();
        } else {
            param = deviceInfo.getFunction();
        }

        // Game cards use isShow for visibility and isSupport for the text colour. Mode bars pass
        // raw status values to setBarTextColor instead.
        findViewById(R.id.cv_game_bear).setVisibility(param.isShow(param.statusJdswfkBear) ? View.VISIBLE : View.GONE);
        findViewById(R.id.cv_game_shark).setVisibility(param.isShow(param.statusJdswfkShark) ? View.VISIBLE : View.GONE);

        setBarTextColor(param.statusJdswfkK, R.id.sb_template_fast);
        setBarTextColor(param.statusJdswfkM, R.id.sb_template_slow);
        setBarTextColor(param.statusJdswfkKM, R.id.sb_template_fast_slow);
        setBarTextColor(param.statusJdswfkG, R.id.sb_template_height_stage);

        ((TextView) findViewById(R.id.tv_game_bear)).setTextColor(param.isSupport(param.statusJdswfkBear) ?
                ContextCompat.getColor(getAttachActivity(), R.color.setting_bar_left_text_color) : ContextCompat.getColor(getAttachActivity(), R.color.text_disable_color));
        ((TextView) findViewById(R.id.tv_game_shark)).setTextColor(param.isSupport(param.statusJdswfkShark) ?
                ContextCompat.getColor(getAttachActivity(), R.color.setting_bar_left_text_color) : ContextCompat.getColor(getAttachActivity(), R.color.text_disable_color));
    }

    @Override
    protected void startDrill() {
        // No project means no kind to pass to the games and no code for mParam, so nothing is
        // launched.
        if (mPdjxlProject == null) {
            return;
        }

        // The switch expects the codes that onClick passes to clickStartDrill: 3205 and 3206 open
        // the games, and any other value runs the template drill with mParam.
        switch (mCurrentSelectDrillProjectCode) {
            case "3205":
                // Each game gets its own BaseDrillParam with a fixed project code; only the kind
                // comes from the loaded project, and mParam is not used.
                SharkGameActivity.start(getContext(), 1, new BaseDrillParam(false, 0, 0,
                        "肌电鲨鱼游戏训练", "348115990384476160",
                        String.valueOf(mPdjxlProject.tbaprojectKind), Integer.parseInt("3205"),
                        0, 0, 0, 0));
                break;
            case "3206":
                BearGameActivity.start(getContext(), 3, new BaseDrillParam(false, 0, 0,
                        "肌电水果游戏训练", "348116109808893952",
                        String.valueOf(mPdjxlProject.tbaprojectKind), Integer.parseInt("3206"),
                        0, 0, 0, 0));
                break;
            default:
                // Only this default branch reads tbaprojectCode. The title, name and type id in
                // mParam were set by the last mode tap.
                mParam.setProjectCode(String.valueOf(mPdjxlProject.tbaprojectCode));
                mParam.setProjectKind(mPdjxlProject.tbaprojectKind);
                mParam.setDrillType(1);
                EMGDrillActivity.start(getContext(), mParam);
                break;
        }
    }

    @Override
    protected String getDrillProjectCode() {
        return "55555";
    }

    @SingleClick
    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.sb_record) {
            ((PostRequest) EasyHttp.post(this)
                    .api(new LoadRecordCountApi()))
                    .request(new HttpCallback<HttpData<LoadRecordCountApi.Bean>>(this) {
                        @Override
                        public void onSucceed(HttpData<LoadRecordCountApi.Bean> data) {
                            MMkSdkManager.getInstance().mRecordCountBean = data.getData();
                        }

                        @Override
                        public void onEnd(Call call) {
                            super.onEnd(call);
                            MyUtils.startRecordYlswfkxl(getContext(), "55555");
                        }
                    });
            return;
        }

        // The record branch returns above, so only drill and game taps need the loaded project.
        if (mPdjxlProject == null) {
            mIsAutoStartDrill = true;
            loadDrillProject();
            return;
        }

        // Each mode writes its own title, drill name and type id into mParam, then passes the same
        // code to clickStartDrill. For example, the slow bar uses 3202 in both places.
        if (id == R.id.sb_template_fast) {// 快模式
            mParam.setTitle(getString(R.string.jdswfkxl_template_fast));
            mParam.setDrillName(StringUtils.getString(R.string.template_fast_mode));
            mParam.setProjectTypeId(Integer.parseInt("3201"));
            clickStartDrill("3201");
        } else if (id == R.id.sb_template_slow) {// 慢模式
            mParam.setTitle(getString(R.string.jdswfkxl_template_slow));
            mParam.setDrillName(StringUtils.getString(R.string.template_slow_mode));
            mParam.setProjectTypeId(Integer.parseInt("3202"));
            clickStartDrill("3202");
        } else if (id == R.id.sb_template_fast_slow) {// 快慢模式
            mParam.setTitle(getString(R.string.jdswfkxl_template_fast_slow));
            mParam.setDrillName(StringUtils.getString(R.string.template_fast_slow_mode));
            mParam.setProjectTypeId(Integer.parseInt("3203"));
            clickStartDrill("3203");
        } else if (id == R.id.sb_template_height_stage) {
            mParam.setTitle(getString(R.string.jdswfkxl_template_height_stage));
            mParam.setDrillName(StringUtils.getString(R.string.template_height_mode));
            mParam.setProjectTypeId(Integer.parseInt("3204"));
            clickStartDrill("3204");
        } else if (id == R.id.tv_game_bear) {// 肌电水果
            // 直接传入对应游戏的项目编码
            clickStartDrill("3206");
        } else if (id == R.id.tv_game_shark) {// 肌电鲨鱼
            // 直接传入对应游戏的项目编码
            clickStartDrill("3205");
        }
    }


    /**
     * Status -1 hides the bar, status 1 gives the normal colour, and any other value leaves the
     * bar visible but in the disabled colour.
     */
    private void setBarTextColor(int status, int id) {
        SettingBar sbBar = findViewById(id);
        sbBar.setVisibility(status != -1 ? View.VISIBLE : View.GONE);
        sbBar.setLeftTextColor(status == 1 ?
                ContextCompat.getColor(getAttachActivity(), R.color.setting_bar_left_text_color)
                : ContextCompat.getColor(getAttachActivity(), R.color.text_disable_color));
    }
}
