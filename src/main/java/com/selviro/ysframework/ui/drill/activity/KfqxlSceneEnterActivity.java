/*
 * Entry screen for scene drills. Each of the three scene buttons builds a one-command
 * KfqDrillParam named after its scene and opens the prepare screen with it.
 */
package com.selviro.ysframework.ui.drill.activity;

import android.view.View;

import com.selviro.ysframework.R;
import com.selviro.ysframework.aop.SingleClick;
import com.selviro.ysframework.app.AppActivity;
import com.selviro.ysframework.bean.KfqDrillParam;

/**
 *    desc   : 康复球场景训练：咳嗽、提重物、打喷嚏前先收缩盆底肌
 */
public final class KfqxlSceneEnterActivity extends AppActivity {

    @Override
    protected int getLayoutId() {
        return R.layout.kfqxl_scene_enter_activity;
    }

    @Override
    protected void initView() {
        setTitle(R.string.kfqxl_scene_drill);
        setOnClickListener(R.id.sb_scene_cough, R.id.sb_scene_lift, R.id.sb_scene_sneeze);
    }

    @Override
    protected void initData() {
    }

    @SingleClick
    @Override
    public void onClick(View view) {
        int id = view.getId();
        // Any id other than cough or lift falls through to sneeze.
        int name = id == R.id.sb_scene_cough ? R.string.scene_cough : id == R.id.sb_scene_lift ? R.string.scene_lift : R.string.scene_sneeze;
        KfqDrillParam param = new KfqDrillParam(3, "BS", "S" + view.getId() % 100, getString(name), 0, 0, 0);
        // Lift gets 8 repeats of a held shrink. Cough and sneeze share 15 repeats of a quick
        // shrink, each followed by a rest.
        if (id == R.id.sb_scene_lift) {
            // 提重物：持续收缩
            param.addCommand(new KfqDrillParam.Command(8).shrink(2, 6, 6));
        } else {
            // 咳嗽、打喷嚏：快速收缩后放松
            param.addCommand(new KfqDrillParam.Command(15).quickShrink(1, 3, 1).rest(2, 0));
        }
        KfqxlPrepareActivity.start(this, getString(name), param);
    }
}
