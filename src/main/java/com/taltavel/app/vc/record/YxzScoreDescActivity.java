/*
 * Shows a static page: it sets the layout, colours the status bar and wires the shared navigation
 * bar from BaseAct.
 */
package com.taltavel.app.vc.record;

import android.os.Bundle;

import com.dasiku.yibeinuo.R;
import com.gyf.immersionbar.ImmersionBar;
import com.taltavel.fhr.base.BaseAct;

public class YxzScoreDescActivity extends BaseAct {

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_yxz_score_desc);

        ImmersionBar.with(this)
                .statusBarColor(R.color.color_f5f5f5).init();

        setUpNavigationBar(findViewById(R.id.rlv_titleC));

    }


}
