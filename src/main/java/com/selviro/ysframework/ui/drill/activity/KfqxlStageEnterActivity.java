/*
 * Builds one tab fragment per stage from the StageBean passed in as an extra, and opens on the
 * latest stage that has days recorded. When the user comes back from a drill, onRestart fetches
 * the stage settings again and pushes the new days into the existing fragments.
 */
package com.selviro.ysframework.ui.drill.activity;

import android.content.Context;
import android.content.Intent;

import com.selviro.ysframework.R;
import com.selviro.ysframework.app.AppActivity;
import com.selviro.ysframework.http.kfq.KfqHttpUtils;
import com.selviro.ysframework.ui.drill.fragment.KfqxlStageEnterFragment;

import java.util.ArrayList;
import java.util.List;

/**
 *    desc   : 康复球阶段训练：六个阶段各一页，显示已完成的天数
 */
public final class KfqxlStageEnterActivity extends AppActivity {
    /**
     * Stages are numbered from 1 to STAGES, and the fragment at list index i holds stage i + 1.
     */
    public static final int STAGES = 6;
    public KfqHttpUtils.StageBean mStageParam;
    private final List<KfqxlStageEnterFragment> mFragments = new ArrayList<>();

    public static void start(Context context, KfqHttpUtils.StageBean stage) {
        context.startActivity(new Intent(context, KfqxlStageEnterActivity.class).putExtra("data", stage));
    }

    @Override
    protected int getLayoutId() {
        return R.layout.drill_entry_activity;
    }

    @Override
    protected void initView() {
        setTitle(R.string.kfqxl_stage_drill);
    }

    @Override
    protected void initData() {
        mStageParam = getSerializable("data");
        List<String> titles = new ArrayList<>();
        int current = 0;
        for (int stage = 1; stage <= STAGES; stage++) {
            // Each fragment receives its own stage's days and the previous stage's days; for the
            // first stage, getStageDays is asked for stage 0.
            mFragments.add(KfqxlStageEnterFragment.newInstance(stage, mStageParam.getStageDays(stage), mStageParam.getStageDays(stage - 1)));
            titles.add(getString(R.string.stage_n, stage));
            // current ends as the zero-based index of the highest stage with days above zero. With
            // days only in stages 1 and 3 it is 2; with none it stays 0.
            if (mStageParam.getStageDays(stage) > 0) {
                current = stage - 1;
            }
        }
        showTabs(R.id.fl_drill_container, findViewById(R.id.ll_drill_tabs), titles, mFragments, current);
    }

    /** 训练回来后刷新各阶段的天数 */
    @Override
    protected void onRestart() {
        super.onRestart();
        // This replaces mStageParam and updates the fragments built in initData, using the same
        // pairing of this stage and the previous stage as initData.
        KfqHttpUtils.readStageSetting(this, stage -> {
            mStageParam = stage;
            for (int i = 0; i < mFragments.size(); i++) {
                mFragments.get(i).updateDrillCount(stage.getStageDays(i + 1), stage.getStageDays(i));
            }
        });
    }
}
