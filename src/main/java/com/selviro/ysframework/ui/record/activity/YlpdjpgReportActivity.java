/*
 * Shows a pelvic floor assessment report, passed in as a serializable bean, in one of two layouts.
 * If the report's avg value is a number, the pressure section is hidden and the EMG section is
 * filled with each measure and its grade, then the total grade and its remark. Otherwise the
 * pressure fields, the two fiber levels, the result and its remark are filled.
 */
package com.selviro.ysframework.ui.record.activity;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.selviro.ysframework.R;
import com.selviro.ysframework.app.AppActivity;
import com.selviro.ysframework.http.api.LoadReportApi;

/**
 *    desc   : 盆底肌评估报告：压力评估的各项数值、分级和结果；肌电评估的各项数值、分级和总评
 */
public final class YlpdjpgReportActivity extends AppActivity {

    public static void start(Context context, long recordCode, LoadReportApi.Bean bean) {
        // The bean travels as an Intent extra and is read back with getSerializable, so it must be
        // serializable.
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
        // A null time shows as an empty value rather than the text "null".
        text(R.id.tv_report_time, getString(R.string.report_time_s, bean.time == null ? "" : bean.time));
        // 肌电评估的报告带稳定性等各项，压力评估的报告没有这些键(读出 NaN)
        if (!Float.isNaN(report.avg)) {
            findViewById(R.id.ll_report_pressure).setVisibility(View.GONE);
            findViewById(R.id.ll_report_emg).setVisibility(View.VISIBLE);
            // Each EMG line formats the values and the grade from the report's getter into one
            // string resource.
            text(R.id.tv_report_stability, getString(R.string.report_stability_s, report.avg, report.byxs, report.getGrade()));
            text(R.id.tv_report_fast, getString(R.string.report_fast_s, report.kssMax, report.kssRestTime, report.getKsGrade()));
            text(R.id.tv_report_slow, getString(R.string.report_slow_s, report.mssAvg, report.mssByxs, report.mssRestTime, report.getMssGrade()));
            text(R.id.tv_report_breath, getString(R.string.report_breath_s, report.hjxAvg, report.hjxByxs, report.getHjxGrade()));
            text(R.id.tv_report_fatigue, getString(R.string.report_fatigue_s, report.pdjFatigue, report.getPdjGrade(),
                    report.pdjFatigue2, report.getPdjGrade2()));
            text(R.id.tv_report_involvement, getString(R.string.report_involvement_s, report.fjInvolvement, report.getFjGrade()));
            // 总评在各项分数算出之后
            text(R.id.tv_report_grade, getString(R.string.report_total_s, report.getAllGrade()));
            // The remark's string resource id is chosen from the total grade.
            text(R.id.tv_report_remark, getString(report.getLevelRemark2(report.getAllGrade())));
            // Returning here leaves the pressure fields unfilled.
            return;
        }
        // A null air status shows as empty.
        text(R.id.tv_report_air, getString(R.string.report_air_s, report.air_status == null ? "" : report.air_status));
        text(R.id.tv_report_rest, getString(R.string.report_rest_d, report.jxy));
        text(R.id.tv_report_max, getString(R.string.report_max_d, report.pdssy));
        // Fiber levels are converted to text by getLevelStr before formatting.
        text(R.id.tv_report_fiber1, getString(R.string.report_fiber1_s, report.i_xw_cxssy, report.i_xw_cxsj, report.getLevelStr(report.i_xw_level)));
        text(R.id.tv_report_fiber2, getString(R.string.report_fiber2_s, report.ii_xw_ksssy, report.ii_xw_ssgs, report.getLevelStr(report.ii_xw_level)));
        text(R.id.tv_report_grade, getString(R.string.report_result_s, report.getResult()));
        // getLevelRemark returns a string resource id, which getString resolves.
        text(R.id.tv_report_remark, getString(report.getLevelRemark()));
    }

    /**
     * Looks the view up on every call, so each id passed must name a TextView in this layout.
     */
    private void text(int id, CharSequence text) {
        ((TextView) findViewById(id)).setText(text);
    }
}
