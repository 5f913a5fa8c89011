/*
 * Entry screen for preset pressure-biofeedback stages. initData loads the project list for
 * category "3101", creates one tab fragment per project in list order, and then loads the record
 * counts. loadCounts runs again in onRestart, so returning from a drill refreshes the counts. Each
 * count load also recomputes mNoCompleteStageIndex, which is exposed through
 * getNoCompleteStageIndex.
 */
package com.selviro.ysframework.ui.drill.activity;

import android.widget.LinearLayout;

import com.hjq.http.EasyHttp;
import com.hjq.http.listener.HttpCallback;
import com.selviro.ysframework.R;
import com.selviro.ysframework.app.AppActivity;
import com.selviro.ysframework.http.api.LoadDrillProjectListApi;
import com.selviro.ysframework.http.api.LoadRecordListCountApi;
import com.selviro.ysframework.http.model.HttpData;
import com.selviro.ysframework.ui.drill.fragment.YlswfkxlPresetEnterFragment;

import java.util.ArrayList;
import java.util.List;

/**
 *    desc   : 压力生物反馈的预设阶段训练：每个阶段一页，完成上一阶段才能开始下一阶段
 */
public final class YlswfkxlPresetEnterActivity extends AppActivity {
    private final List<YlswfkxlPresetEnterFragment> mFragments = new ArrayList<>();
    /** 第一个未完成的阶段；未加载完时为 999 */
    private int mNoCompleteStageIndex = 999;

    @Override
    protected int getLayoutId() {
        return R.layout.drill_entry_activity;
    }

    @Override
    protected void initView() {
        setTitle(R.string.ylswfkxl_preset);
    }

    @Override
    protected void initData() {
        EasyHttp.post(this).api(new LoadDrillProjectListApi("3101", "", "")).request(new HttpCallback<HttpData<List<LoadDrillProjectListApi.Bean>>>(this) {
            @Override
            public void onSucceed(HttpData<List<LoadDrillProjectListApi.Bean>> result) {
                List<String> titles = new ArrayList<>();
                for (int i = 0; i < result.getData().size(); i++) {
                    YlswfkxlPresetEnterFragment fragment = YlswfkxlPresetEnterFragment.newInstance(i);
                    fragment.setProject(result.getData().get(i));
                    mFragments.add(fragment);
                    titles.add(getString(R.string.stage_n, i + 1));
                }
                // The tabs always open on the first stage.
                showTabs(R.id.fl_drill_container, findViewById(R.id.ll_drill_tabs), titles, mFragments, 0);
                // Counts are loaded only after the fragments exist, because each result is matched
                // to a fragment's project code.
                loadCounts();
            }
        });
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        loadCounts();
    }

    private void loadCounts() {
        EasyHttp.post(this).api(new LoadRecordListCountApi("3101")).request(new HttpCallback<HttpData<List<LoadRecordListCountApi.Bean>>>(this) {
            @Override
            public void onSucceed(HttpData<List<LoadRecordListCountApi.Bean>> result) {
                // This starts at the last index and the loop walks backwards, so it ends at the
                // lowest index whose fragment reports not complete. With four stages where the
                // second and fourth are incomplete it becomes 1; with all complete it stays 3;
                // with no fragments it becomes -1.
                mNoCompleteStageIndex = mFragments.size() - 1;
                for (int i = mFragments.size() - 1; i >= 0; i--) {
                    // A fragment with no matching record gets a zero count. If several beans
                    // match, the last one in the list wins.
                    LoadRecordListCountApi.Bean count = new LoadRecordListCountApi.Bean("", 0, 0);
                    for (LoadRecordListCountApi.Bean bean : result.getData()) {
                        if (String.valueOf(bean.projectCode).equals(mFragments.get(i).getDrillProjectCode())) {
                            count = bean;
                        }
                    }
                    // A false return from updateCountData marks that stage as not complete.
                    if (!mFragments.get(i).updateCountData(count)) {
                        mNoCompleteStageIndex = i;
                    }
                }
            }
        });
    }

    public int getNoCompleteStageIndex() {
        return mNoCompleteStageIndex;
    }
}
