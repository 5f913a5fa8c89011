/*
 * Opens the training entry screen for a category code passed by start and fills a tab bar with one
 * entry fragment per training. Code 11111 uses seven fixed tabs built locally. Any other code
 * picks a title, loads the project list from the server and builds one RecoveryDrillEnterFragment
 * per project. showTabs receives titles and fragments as parallel lists, so index i of one belongs
 * to index i of the other, and it opens the first tab. Whether a project can be used comes from
 * the connected device's function flags.
 */
package com.selviro.ysframework.ui.drill.activity;

import android.content.Context;
import android.content.Intent;
import android.widget.LinearLayout;

import androidx.fragment.app.Fragment;

import com.hjq.http.EasyHttp;
import com.hjq.http.listener.HttpCallback;
import com.selviro.ysframework.R;
import com.selviro.ysframework.app.AppActivity;
import com.selviro.ysframework.bean.DeviceInfo;
import com.selviro.ysframework.http.api.LoadDrillProjectListApi;
import com.selviro.ysframework.http.model.HttpData;
import com.selviro.ysframework.other.BleUtils;
import com.selviro.ysframework.ui.drill.fragment.JdcfxlEnterFragment;
import com.selviro.ysframework.ui.drill.fragment.JdpdjpgEnterFragment;
import com.selviro.ysframework.ui.drill.fragment.JdswfkxlEnterFragment;
import com.selviro.ysframework.ui.drill.fragment.KfqxlEnterFragment;
import com.selviro.ysframework.ui.drill.fragment.PnxlEnterFragment;
import com.selviro.ysframework.ui.drill.fragment.RecoveryDrillEnterFragment;
import com.selviro.ysframework.ui.drill.fragment.YlpdjpgEnterFragment;
import com.selviro.ysframework.ui.drill.fragment.YlswfkxlEnterFragment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 *    desc   : 训练入口：盆底肌训练(11111)的各项训练，或康复(2001 胸部、2101 腹部、2201 盆底肌)的各个项目
 */
public final class DrillEntryActivity extends AppActivity {
    /**
     * Intent extra key shared by start and initData.
     */
    private static final String INTENT_KEY_CODE = "code";

    public static void start(Context context, String drillCode) {
        context.startActivity(new Intent(context, DrillEntryActivity.class).putExtra(INTENT_KEY_CODE, drillCode));
    }

    @Override
    protected int getLayoutId() {
        return R.layout.drill_entry_activity;
    }

    @Override
    protected void initView() {
    }

    @Override
    protected void initData() {
        String code = getString(INTENT_KEY_CODE);
        LinearLayout tabBar = findViewById(R.id.ll_drill_tabs);
        // The fixed set returns early, so no request is made for this code.
        if ("11111".equals(code)) {
            setTitle(R.string.pdjxl);
            showTabs(R.id.fl_drill_container, tabBar,
                    Arrays.asList(getString(R.string.pdjxl_ylswfkxl), getString(R.string.pdjxl_jdswfkxl), getString(R.string.pdjxl_jdcfxl),
                            getString(R.string.pdjxl_pnxl), getString(R.string.pdjpg_ylpg), getString(R.string.pdjpg_jdpg),
                            getString(R.string.kfqxl)),
                    Arrays.asList(YlswfkxlEnterFragment.newInstance(), JdswfkxlEnterFragment.newInstance(), JdcfxlEnterFragment.newInstance(),
                            PnxlEnterFragment.newInstance(), YlpdjpgEnterFragment.newInstance(), JdpdjpgEnterFragment.newInstance(),
                            KfqxlEnterFragment.newInstance()), 0);
            return;
        }
        // Codes other than 2001 and 2101 fall through to the pelvic floor title, and supportStatus
        // uses the same split.
        setTitle("2001".equals(code) ? R.string.xbkf : "2101".equals(code) ? R.string.fbkf : R.string.pdjkf);
        EasyHttp.post(this).api(new LoadDrillProjectListApi(code, "", "")).request(new HttpCallback<HttpData<List<LoadDrillProjectListApi.Bean>>>(this) {
            @Override
            public void onSucceed(HttpData<List<LoadDrillProjectListApi.Bean>> result) {
                List<String> titles = new ArrayList<>();
                List<Fragment> fragments = new ArrayList<>();
                DeviceInfo device = BleUtils.getInstance().getDeviceInfo();
                for (LoadDrillProjectListApi.Bean project : result.getData()) {
                    // When there is no device info, every project is enabled. The status depends
                    // only on the code, so all projects in one response get the same flag.
                    boolean support = device == null || device.getFunction().isSupport(supportStatus(device, code));
                    RecoveryDrillEnterFragment fragment = RecoveryDrillEnterFragment.newInstance(support);
                    fragment.setDrillType(code);
                    fragment.setProject(project);
                    // The project description becomes the tab title, kept at the same index as its
                    // fragment.
                    titles.add(project.tbaprojectDesc);
                    fragments.add(fragment);
                }
                showTabs(R.id.fl_drill_container, tabBar, titles, fragments, 0);
            }
        });
    }

    /**
     * Picks the device function's all-items status field for the category; it is only called with
     * a non-null device.
     */
    private static int supportStatus(DeviceInfo device, String code) {
        return "2001".equals(code) ? device.getFunction().statusXbkfAll
                : "2101".equals(code) ? device.getFunction().statusFbkfAll : device.getFunction().statusPdjkfAll;
    }
}
