/*
 * Builds a landscape report screen from the RemoteRecord held on Application plus intent extras.
 * It shows a text block of patient and record details, the AI score lines, the latest doctor
 * remark, and a full trace loaded through DateTimeUtil.getDatas. onCreate applies whatever
 * orientation() returns, so a subclass can change the orientation by overriding it.
 */
package com.taltavel.app.vc.report;

import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.Window;
import android.widget.TextView;

import com.dasiku.yibeinuo.R;
import com.elnovo.jjs.elnovo.Application;
import com.taltavel.app.model.LoginManager;
import com.taltavel.checkutils.DateTimeUtil;
import com.taltavel.fhr.base.BaseAct;
import com.taltavel.model.PlaydemoView;
import com.taltavel.model.RecordFScoreItem;
import com.taltavel.model.RemoteRecord;

/**
 * 监护报告：孕妇和记录信息、AI评分各项、医生判读和整段曲线；横屏(设置里"报告方向"的默认)
 */
public class YxzReportActivity extends BaseAct {

    protected int orientation() {
        return ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        setRequestedOrientation(orientation());
        setContentView(R.layout.activity_yxz_report);
        setUpNavigationBar(findViewById(R.id.rlv_titleC));
        ((TextView) findViewById(R.id.tv_basetitle_cetener)).setText("监护报告");
        RemoteRecord record = Application.getInstance().mRemoteRecord;
        StringBuilder info = new StringBuilder();
        // The name and age part is left out when no mother profile has been loaded.
        if (LoginManager.getInstance().mMotherInfo != null) {
            info.append(LoginManager.getInstance().mMotherInfo.realName).append("  ").append(LoginManager.getInstance().mMotherInfo.age).append("岁  ");
        }
        // A null gestAgeText becomes empty text, because StringBuilder would otherwise append the
        // word "null".
        info.append(record.gestAgeText == null ? "" : record.gestAgeText).append("\n开始时间：").append(getIntent().getStringExtra("beginL"))
                .append("\n监护时长：").append(getIntent().getStringExtra("timeL"))
                .append("\n胎动：").append(record.mergeFm).append("次");
        ((TextView) findViewById(R.id.tv_report_info)).setText(info);
        StringBuilder score = new StringBuilder();
        // Score lines appear only for a successful auto score that has parameters; otherwise the
        // score view is blank.
        if (record.autoScore != null && record.autoScore.success && record.autoScore.param != null) {
            score.append("AI评分：").append(record.autoScore.param.score).append("分");
            // Each item's remark and result are looked up by its index i in the list.
            for (int i = 0; i < record.autoScore.param.items.size(); i++) {
                RecordFScoreItem item = record.autoScore.param.items.get(i);
                score.append("\n").append(item.getRemark(i)).append("  ").append(item.value).append("分  ").append(item.getResult(i));
            }
        }
        ((TextView) findViewById(R.id.tv_report_score)).setText(score);
        // The last entry's remark is used; an empty list gives an empty remark, which shows the
        // no-reading text.
        String remark = record.recordScore.isEmpty() ? "" : record.recordScore.get(record.recordScore.size() - 1).remark;
        ((TextView) findViewById(R.id.tv_report_doctor)).setText(remark.isEmpty() ? "暂无医生判读" : "医生判读：" + remark
                + (record.doctorVo == null ? "" : "\n" + record.doctorVo.doctorName + "  " + record.doctorVo.hospitalName));
        PlaydemoView trace = findViewById(R.id.report_trace);
        trace.beginDate = record.beginDate;
        trace.switchDrawState(true);
        // length falls back to 0 when the extra is missing.
        trace.setDatas(DateTimeUtil.getDatas(getIntent().getIntExtra("length", 0), getIntent().getStringExtra("recordPath"),
                getIntent().getStringExtra("fhrPath")));
    }
}
