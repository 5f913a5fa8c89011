/*
 * Entry screen for free ball drills. The start button opens a SelectBallDialog seeded with the
 * first preset, turns the user's choice into a KfqDrillParam with a single command, and passes it
 * to the prepare screen.
 */
package com.selviro.ysframework.ui.drill.activity;

import android.view.View;

import com.selviro.ysframework.R;
import com.selviro.ysframework.aop.SingleClick;
import com.selviro.ysframework.app.AppActivity;
import com.selviro.ysframework.bean.KfqDrillParam;
import com.selviro.ysframework.ui.common.dialog.SelectBallDialog;

/**
 *    desc   : 康复球自由训练：选预设(或自定义)的收缩、放松秒数和次数后开始
 */
public final class KfqxlFreeEnterActivity extends AppActivity {
    /** 预设：收缩秒数、放松秒数、次数 */
    static final int[][] PRESETS = {{3, 3, 10}, {5, 5, 10}, {5, 5, 15}, {8, 8, 10}, {10, 10, 10}, {10, 5, 15}};

    @Override
    protected int getLayoutId() {
        return R.layout.kfqxl_free_enter_activity;
    }

    @Override
    protected void initView() {
        setTitle(R.string.kfqxl_free_drill);
        setOnClickListener(R.id.btn_free_start);
    }

    @Override
    protected void initData() {
    }

    @SingleClick
    @Override
    public void onClick(View view) {
        new SelectBallDialog.Builder(this)
                .setData(false, 1, PRESETS[0][0], PRESETS[0][1], PRESETS[0][2])
                .setListener((dialog, seq, shrink, relax, count) -> {
                    // A seq from 1 to PRESETS.length picks that preset row, so seq 3 gives 5 s
                    // shrink, 5 s relax and 15 times. Any other seq uses the custom shrink, relax
                    // and count from the dialog.
                    int[] preset = seq > 0 && seq <= PRESETS.length ? PRESETS[seq - 1] : new int[]{shrink, relax, count};
                    // The code is F followed by the shrink and relax seconds joined as text, so
                    // the preset {10, 5, 15} gives F105.
                    KfqDrillParam param = new KfqDrillParam(2, "BF", "F" + preset[0] + preset[1], getString(R.string.kfqxl_free_drill), 0, 0, 0);
                    // One command holds the whole drill: preset[2] is its repeat count, and the
                    // shrink and relax seconds go into shrink with 0 between them.
                    param.addCommand(new KfqDrillParam.Command(preset[2]).shrink(preset[0], 0, preset[1]));
                    KfqxlPrepareActivity.start(this, getString(R.string.kfqxl_free_drill), param);
                }).show();
    }
}
