/*
 * Builds the entry screen for a group of stress feedback drills: a preset mode, five timed or
 * staged modes, and two games. initData loads the project and reads the function flags of the
 * connected device, falling back to a default TbideviceParam when there is no device info. Those
 * flags hide or grey out each mode bar and game. Clicking a mode passes its code to
 * clickStartDrill. startDrill then switches on mCurrentSelectDrillProjectCode to open
 * SharkGameActivity, BearGameActivity or StressDrillActivity. The preset bar opens
 * YlswfkxlPresetEnterActivity after a connection check. The record bar first refreshes the shared
 * record count.
 */
package com.selviro.ysframework.ui.drill.fragment;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.blankj.utilcode.util.StringUtils;
import com.hjq.http.EasyHttp;
import com.hjq.http.listener.HttpCallback;
import com.hjq.widget.layout.SettingBar;
import com.selviro.ysframework.R;
import com.selviro.ysframework.aop.SingleClick;
import com.selviro.ysframework.app.MMkSdkManager;
import com.selviro.ysframework.bean.BaseDrillParam;
import com.selviro.ysframework.bean.DeviceInfo;
import com.selviro.ysframework.bean.StressDrillParam;
import com.selviro.ysframework.http.api.DeviceFunctionApi;
import com.selviro.ysframework.http.api.LoadRecordCountApi;
import com.selviro.ysframework.http.model.HttpData;
import com.selviro.ysframework.other.AppConfig;
import com.selviro.ysframework.other.BleUtils;
import com.selviro.ysframework.other.MyUtils;
import com.selviro.ysframework.ui.drill.activity.StressDrillActivity;
import com.selviro.ysframework.ui.drill.activity.YlswfkxlPresetEnterActivity;
import com.selviro.ysframework.ui.drill.base.BaseNormalDrillEnterFragment;
import com.selviro.ysframework.ui.game.activity.BearGameActivity;
import com.selviro.ysframework.ui.game.activity.SharkGameActivity;

import okhttp3.Call;

public final class YlswfkxlEnterFragment extends BaseNormalDrillEnterFragment {
    public static YlswfkxlEnterFragment newInstance() {
        YlswfkxlEnterFragment fragment = new YlswfkxlEnterFragment();

        Bundle bundle = new Bundle();
        bundle.putString("type", "11111");
        bundle.putString("code", "374944849490608128");
        // These are the same argument keys the single-drill entry fragment uses, with a different
        // fixed code.
        fragment.setArguments(bundle);

        return fragment;
    }
    
    @Override
    protected int getChildLayoutId() {
        return R.layout.ylswfkxl_enter_fragment;
    }

    @Override
    protected void initView() {
        super.initView();
        // Only the text views of the two games get listeners. Their cards cv_game_bear and
        // cv_game_shark are used only for visibility.
        setOnClickListener(R.id.sb_preset_drill_mode, R.id.sb_fast_mode, R.id.sb_slow_mode, R.id.sb_fast_slow_mode, R.id.sb_pnxl_low_mode, R.id.sb_pnxl_height_mode, R.id.tv_game_bear, R.id.tv_game_shark, R.id.sb_record);
    }

    @Override
    protected void initData() {
        loadDrillProject();

        DeviceInfo info = BleUtils.getInstance().getDeviceInfo();
        // Without device info, a default-constructed TbideviceParam decides every visibility and
        // colour below. The screen still renders before a device reports its functions.
        DeviceFunctionApi.TbideviceParam param = info == null ? new DeviceFunctionApi.TbideviceParam() : info.getFunction();
        // 游戏的状态
        findViewById(R.id.cv_game_bear).setVisibility(param.isShow(param.statusYlswfkBear) ? View.VISIBLE : View.GONE);
        // Visibility uses isShow, while the text colour further down uses isSupport. These are two
        // separate checks on the same status field, so a game can be visible but still drawn in
        // the disabled colour.
        findViewById(R.id.cv_game_shark).setVisibility(param.isShow(param.statusYlswfkShark) ? View.VISIBLE : View.GONE);

        // 功能是否可用
        setBarTextColor(param.statusYlswfkJd, R.id.sb_preset_drill_mode);
        // Each mode bar maps its status through setBarTextColor: -1 hides the bar, 1 shows it in
        // the normal colour, and any other value, such as 0, shows it in the disabled colour.
        setBarTextColor(param.statusYlswfkK, R.id.sb_fast_mode);
        setBarTextColor(param.statusYlswfkM, R.id.sb_slow_mode);
        setBarTextColor(param.statusYlswfkKM, R.id.sb_fast_slow_mode);
        setBarTextColor(param.statusYlswfkKncj, R.id.sb_pnxl_low_mode);
        setBarTextColor(param.statusYlswfkKngj, R.id.sb_pnxl_height_mode);

        ((TextView) findViewById(R.id.tv_game_bear)).setTextColor(param.isSupport(param.statusYlswfkBear) ? ContextCompat.getColor(getAttachActivity(), R.color.setting_bar_left_text_color) : ContextCompat.getColor(getAttachActivity(), R.color.text_disable_color));
        ((TextView) findViewById(R.id.tv_game_shark)).setTextColor(param.isSupport(param.statusYlswfkShark) ? ContextCompat.getColor(getAttachActivity(), R.color.setting_bar_left_text_color) : ContextCompat.getColor(getAttachActivity(), R.color.text_disable_color));

    }

    @Override
    protected void startDrill() {
        // Same deferral as the other entry fragments. The selected code stays in
        // mCurrentSelectDrillProjectCode and nothing opens until a later call finds the project
        // loaded.
        if (mPdjxlProject == null) {
            mIsAutoStartDrill = true;
            loadDrillProject();
            return;
        }
        // Each case string is one that onClick passes to clickStartDrill. Any other code falls to
        // default and launches nothing.
        switch (mCurrentSelectDrillProjectCode) {
            case "348115212630491136":
                // The two games get a fixed Chinese title, their own code as project code, and a
                // type id parsed from a literal, for example "3103" gives 3103. The first start
                // argument differs: 0 for the shark game and 2 for the bear game.
                SharkGameActivity.start(getContext(), 0, new BaseDrillParam(false, 0, 0, "压力鲨鱼游戏训练", "348115212630491136", String.valueOf(mPdjxlProject.tbaprojectKind), Integer.parseInt("3103"), 0, 0, 0, 0));
                break;
            case "348115352548278272":
                BearGameActivity.start(getContext(), 2, new BaseDrillParam(false, 0, 0, "压力水果游戏训练", "348115352548278272", String.valueOf(mPdjxlProject.tbaprojectKind), Integer.parseInt("3104"), 0, 0, 0, 0));
                break;
            case "3105":
                // The timed modes pass an empty project code and use the case code as the type id.
                // The mode value rises in step with the codes: 3105 to 3109 give modes 3 to 7.
                StressDrillActivity.start(getContext(), new StressDrillParam(false, 0, 0, StringUtils.getString(R.string.template_fast_mode), "", String.valueOf(mPdjxlProject.tbaprojectKind), Integer.parseInt("3105"), 0, 0, 0, 0, 0, 3, null));
                break;
            case "3106":
                StressDrillActivity.start(getContext(), new StressDrillParam(false, 0, 0, StringUtils.getString(R.string.template_slow_mode), "", String.valueOf(mPdjxlProject.tbaprojectKind), Integer.parseInt("3106"), 0, 0, 0, 0, 0, 4, null));
                break;
            case "3107":
                StressDrillActivity.start(getContext(), new StressDrillParam(false, 0, 0, StringUtils.getString(R.string.template_fast_slow_mode), "", String.valueOf(mPdjxlProject.tbaprojectKind), Integer.parseInt("3107"), 0, 0, 0, 0, 0, 5, null));
                break;
            case "3108":
                StressDrillActivity.start(getContext(), new StressDrillParam(false, 0, 0, StringUtils.getString(R.string.pnxl_low_stage), "", String.valueOf(mPdjxlProject.tbaprojectKind), Integer.parseInt("3108"), 0, 0, 0, 0, 0, 6, null));
                break;
            case "3109":
                StressDrillActivity.start(getContext(), new StressDrillParam(false, 0, 0, StringUtils.getString(R.string.pnxl_height_stage), "", String.valueOf(mPdjxlProject.tbaprojectKind), Integer.parseInt("3109"), 0, 0, 0, 0, 0, 7, null));
                break;
            default:
                break;
        }
    }

    @SingleClick
    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.sb_preset_drill_mode) {
            // 调试功能，不检查
            if(AppConfig.isDebug()) {
                startActivity(YlswfkxlPresetEnterActivity.class);
            } else {
                // The check uses "3101", the same code getDrillProjectCode returns for this
                // fragment.
                if (MyUtils.checkConnectFunction("3101")) {
                    startActivity(YlswfkxlPresetEnterActivity.class);
                }
            }
        } else if (id == R.id.sb_fast_mode) {
            // Each bar sends the code that startDrill later switches on, so every code here needs
            // a matching case there.
            clickStartDrill("3105");
        } else if (id == R.id.sb_slow_mode) {
            clickStartDrill("3106");
        } else if (id == R.id.sb_fast_slow_mode) {
            clickStartDrill("3107");
        } else if (id == R.id.sb_pnxl_low_mode) {
            clickStartDrill("3108");
        } else if (id == R.id.sb_pnxl_height_mode) {
            clickStartDrill("3109");
        } else if (id == R.id.tv_game_bear) {
            clickStartDrill("348115352548278272");
        } else if (id == R.id.tv_game_shark) {
            clickStartDrill("348115212630491136");
        } else if (id == R.id.sb_record) {
            clickRecord();
        }
    }

    private void clickRecord() {
        // A successful response replaces mRecordCountBean on the MMkSdkManager singleton, so later
        // screens read the count from there.
        EasyHttp.post(this).api(new LoadRecordCountApi()).request(new HttpCallback<HttpData<LoadRecordCountApi.Bean>>(this) {
            @Override
            public void onSucceed(HttpData<LoadRecordCountApi.Bean> data) {
                MMkSdkManager.getInstance().mRecordCountBean = data.getData();
            }

            @Override
            public void onEnd(Call call) {
                super.onEnd(call);
                // The record screen opens in onEnd rather than onSucceed, so it is tied to the end
                // of the request and not to a successful response. If the request fails, the
                // shared count bean keeps whatever it held before.
                MyUtils.startRecordYlswfkxl(getContext(), "11111");
            }
        });
    }

    /**
     * 设置颜色变色
     */
    private void setBarTextColor(int status, int id) {
        // The id must refer to a SettingBar in this layout, or the cast fails.
        SettingBar settingBar = (SettingBar) findViewById(id);
        settingBar.setVisibility(status == -1 ? View.GONE : View.VISIBLE);
        settingBar.setLeftTextColor(status == 1 ? ContextCompat.getColor(getAttachActivity(), R.color.setting_bar_left_text_color) : ContextCompat.getColor(getAttachActivity(), R.color.text_disable_color));
    }

    @Override
    protected String getDrillProjectCode() {
        // The parent's drill code is the same "3101" used for the preset connection check and as
        // the type id of the preset drills.
        return "3101";
    }
    
}
