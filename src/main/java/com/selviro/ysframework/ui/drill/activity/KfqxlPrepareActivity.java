/*
 * Sits between choosing a ball drill and running it. start puts a title and a KfqDrillParam into
 * extras. initData shows the total time, count and ball number from that param, and the button
 * forwards the same two extras to KfqxlDrillActivity.
 */
package com.selviro.ysframework.ui.drill.activity;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.selviro.ysframework.R;
import com.selviro.ysframework.aop.SingleClick;
import com.selviro.ysframework.app.AppActivity;
import com.selviro.ysframework.bean.KfqDrillParam;
import com.selviro.ysframework.other.MyUtils;

/**
 *    desc   : 康复球训练前的准备：放好康复球，看总时长和次数后开始
 */
public final class KfqxlPrepareActivity extends AppActivity {

    public static void start(Context context, String title, KfqDrillParam param) {
        context.startActivity(new Intent(context, KfqxlPrepareActivity.class).putExtra("title", title).putExtra("data", param));
    }

    @Override
    protected int getLayoutId() {
        return R.layout.kfqxl_prepare_activity;
    }

    @Override
    protected void initView() {
        setOnClickListener(R.id.btn_prepare_start);
    }

    @Override
    protected void initData() {
        setTitle(getString("title"));
        // The param is the one start stored under "data". getTotalTime goes through ms2TimeStr, so
        // it is taken as milliseconds.
        KfqDrillParam param = getSerializable("data");
        ((TextView) findViewById(R.id.tv_prepare_info)).setText(getString(R.string.kfqxl_prepare_info,
                MyUtils.ms2TimeStr(param.getTotalTime()), param.getTotalCount(), param.getBallNum()));
    }

    @SingleClick
    @Override
    public void onClick(View view) {
        // The forwarded data is read again from this screen's own extras, so it is the same param
        // that initData displayed.
        KfqxlDrillActivity.start(this, getString("title"), getSerializable("data"));
        // Finishing here means that leaving the drill screen does not return to this prepare step.
        finish();
    }
}
