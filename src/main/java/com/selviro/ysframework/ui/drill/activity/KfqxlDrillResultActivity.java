/*
 * Shows a drill result saved by KfqxlDrillActivity, passed as the Serializable extra "data".
 * initData fills the percent, the score and the first time/count row for every drill type. For
 * type 1 it also fills the day and the second and third rows and makes their layout visible; other
 * types replace the first row's title with the drill name. The circular progress is set in
 * onResume, so it is applied each time the screen comes to the foreground.
 */
package com.selviro.ysframework.ui.drill.activity;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.blankj.utilcode.util.StringUtils;
import com.selviro.ysframework.R;
import com.selviro.ysframework.aop.SingleClick;
import com.selviro.ysframework.app.AppActivity;
import com.selviro.ysframework.bean.KfqDrillResult;
import com.selviro.ysframework.other.MyUtils;
import com.selviro.ysframework.widget.ProgressCircleView;

public final class KfqxlDrillResultActivity extends AppActivity {

    /**
     * Callers pass the result built by saveDrill, which initData reads back under the same key.
     */
    public static void start(Context context, KfqDrillResult data) {
        Intent intent = new Intent(context, KfqxlDrillResultActivity.class);
        intent.putExtra("data", data);
        context.startActivity(intent);
    }

    ProgressCircleView progress_bar;
    TextView tv_drill_percent;
    TextView tv_drill_title;
    TextView tv_drill_type_title;
    TextView tv_drill_day;
    TextView tv_score;

    /**
     * Holds the second and third stage rows, shown only for drill type 1.
     */
    View layout_drill_type23;
    TextView tv_drill_type_title2;
    TextView tv_drill_type_title3;
    TextView tv_drill_type_time;
    TextView tv_drill_type_time2;
    TextView tv_drill_type_time3;
    TextView tv_drill_type_count;
    TextView tv_drill_type_count2;
    TextView tv_drill_type_count3;


    KfqDrillResult mDrillResult;

    @Override
    protected int getLayoutId() {
        return R.layout.kfqxl_drill_result_activity;
    }

    @Override
    protected void initView() {
        progress_bar = findViewById(R.id.progress_bar);
        tv_drill_percent = findViewById(R.id.tv_drill_percent);
        tv_drill_title = findViewById(R.id.tv_drill_title);
        tv_drill_type_title = findViewById(R.id.tv_drill_type_title);
        tv_drill_day = findViewById(R.id.tv_drill_day);
        tv_score = findViewById(R.id.tv_score);
        layout_drill_type23 = findViewById(R.id.layout_drill_type23);
        tv_drill_type_title2 = findViewById(R.id.tv_drill_type_title2);
        tv_drill_type_title3 = findViewById(R.id.tv_drill_type_title3);
        tv_drill_type_time = findViewById(R.id.tv_drill_type_time);
        tv_drill_type_time2 = findViewById(R.id.tv_drill_type_time2);
        tv_drill_type_time3 = findViewById(R.id.tv_drill_type_time3);
        tv_drill_type_count = findViewById(R.id.tv_drill_type_count);
        tv_drill_type_count2 = findViewById(R.id.tv_drill_type_count2);
        tv_drill_type_count3 = findViewById(R.id.tv_drill_type_count3);
    }

    @Override
    protected void initData() {
        mDrillResult = (KfqDrillResult) getSerializable("data");
        tv_drill_percent.setText(mDrillResult.getPercent() + "%");
        tv_score.setText(StringUtils.getString(R.string.score_d, mDrillResult.getScore()));
        // Result times are milliseconds formatted by MyUtils.ms2TimeStr. For type 1 this row holds
        // the slow stage; for other types it holds the elapsed time and consumed counts.
        tv_drill_type_time.setText(StringUtils.getString(R.string.duration_s, MyUtils.ms2TimeStr(mDrillResult.getTime1())));
        tv_drill_type_count.setText(StringUtils.getString(R.string.count_d, mDrillResult.getCount1()));


        if (mDrillResult.getDrillType() == 1) {
            // The day is already one higher when the drill ran to completion.
            tv_drill_day.setText(StringUtils.getString(R.string.complete_d_day, mDrillResult.getDrillDay()));
            tv_drill_day.setVisibility(View.VISIBLE);
            tv_drill_type_time2.setText(StringUtils.getString(R.string.duration_s, MyUtils.ms2TimeStr(mDrillResult.getTime2())));
            tv_drill_type_count2.setText(StringUtils.getString(R.string.count_d, mDrillResult.getCount2()));
            tv_drill_type_time3.setText(StringUtils.getString(R.string.duration_s, MyUtils.ms2TimeStr(mDrillResult.getTime3())));
            tv_drill_type_count3.setText(StringUtils.getString(R.string.count_d, mDrillResult.getCount3()));

            layout_drill_type23.setVisibility(View.VISIBLE);

        } else {
            // Other types keep only the first row and title it with the drill name.
            tv_drill_type_title.setText(mDrillResult.getDrillName());
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        // A percent from 0 to 100, as computed by saveDrill.
        progress_bar.setProgress(mDrillResult.getPercent());
    }

    @SingleClick
    @Override
    public void onClick(View v) {
    }
}
