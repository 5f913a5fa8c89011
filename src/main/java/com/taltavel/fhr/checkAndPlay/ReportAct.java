/*
 * Portrait variant of the report page. It only overrides orientation() to return
 * SCREEN_ORIENTATION_PORTRAIT.
 */
package com.taltavel.fhr.checkAndPlay;

import android.content.pm.ActivityInfo;

import com.taltavel.app.vc.report.YxzReportActivity;

/**
 * 监护报告，竖屏版(设置里"报告方向"选竖屏时打开)
 */
public class ReportAct extends YxzReportActivity {

    @Override
    protected int orientation() {
        return ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
    }
}
