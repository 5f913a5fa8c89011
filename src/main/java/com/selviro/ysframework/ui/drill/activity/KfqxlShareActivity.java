/*
 * Shows the ball user id as an invite code. The button sends a plain-text message containing the
 * same id through the system share chooser.
 */
package com.selviro.ysframework.ui.drill.activity;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.selviro.ysframework.R;
import com.selviro.ysframework.aop.SingleClick;
import com.selviro.ysframework.app.AppActivity;
import com.selviro.ysframework.other.UserSPUtils;

/**
 *    desc   : 分享有礼：邀请码(康复球用户 id)和分享
 */
public final class KfqxlShareActivity extends AppActivity {

    @Override
    protected int getLayoutId() {
        return R.layout.kfqxl_share_activity;
    }

    @Override
    protected void initView() {
        setTitle(R.string.kfqxl_share);
        setOnClickListener(R.id.btn_share);
    }

    @Override
    protected void initData() {
        ((TextView) findViewById(R.id.tv_share_code)).setText(getString(R.string.kfqxl_share_code, UserSPUtils.readKfqUserId()));
    }

    @SingleClick
    @Override
    public void onClick(View view) {
        // The id is read again here rather than reused from initData, so the message always uses
        // the currently stored value.
        Intent intent = new Intent(Intent.ACTION_SEND).setType("text/plain")
                .putExtra(Intent.EXTRA_TEXT, getString(R.string.kfqxl_share_text, UserSPUtils.readKfqUserId()));
        // createChooser makes the system show its app picker every time instead of going straight
        // to a default app.
        startActivity(Intent.createChooser(intent, getString(R.string.kfqxl_share)));
    }
}
