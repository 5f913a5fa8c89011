package com.selviro.ysframework.ui.record.activity;

import android.content.Context;
import android.content.Intent;
import android.widget.TextView;

import com.selviro.ysframework.R;
import com.selviro.ysframework.app.AppActivity;
import com.selviro.ysframework.http.api.LoadReportApi;

/**
 *    desc   : 盆底肌压力评估报告：各项数值、分级和总评
 */
public final class YlpdjpgReportActivity extends AppActivity {

    public static void start(Context context, long recordCode, LoadReportApi.Bean bean) {
        context.startActivity(new Intent(context, YlpdjpgReportActivity.class).putExtra("code", recordCode).putExtra("data", bean));
    }

    @Override
    protected int getLayoutId() {
        return R.layout.ylpdjpg_report_activity;
    }

    @Override
    protected void initView() {
        setTitle(R.string.pdjpg_report);
    }

    @Override
    protected void initData() {
        LoadReportApi.Bean bean = getSerializable("data");
        LoadReportApi.Bean.ReportParam report = bean.getReportParam();
        text(R.id.tv_report_time, getString(R.string.report_time_s, bean.time == null ? "" : bean.time));
        text(R.id.tv_report_air, getString(R.string.report_air_s, report.air_status == null ? "" : report.air_status));
        text(R.id.tv_report_rest, getString(R.string.report_rest_d, report.jxy));
        text(R.id.tv_report_max, getString(R.string.report_max_d, report.pdssy));
        text(R.id.tv_report_fiber1, getString(R.string.report_fiber1_s, report.i_xw_cxssy, report.i_xw_cxsj, report.getLevelStr(report.i_xw_level)));
        text(R.id.tv_report_fiber2, getString(R.string.report_fiber2_s, report.ii_xw_ksssy, report.ii_xw_ssgs, report.getLevelStr(report.ii_xw_level)));
        text(R.id.tv_report_grade, getString(R.string.report_grade_s, report.getAllGrade(), report.getResult()));
        text(R.id.tv_report_remark, getString(report.getLevelRemark()));
    }

    private void text(int id, CharSequence text) {
        ((TextView) findViewById(id)).setText(text);
    }
}
