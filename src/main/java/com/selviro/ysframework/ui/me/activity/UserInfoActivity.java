/*
 * Shows the stored user's nickname, masked phone number and avatar. All values are read once in
 * initData, so changes made elsewhere appear only when the screen is opened again.
 */
package com.selviro.ysframework.ui.me.activity;

import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.selviro.ysframework.R;
import com.selviro.ysframework.app.AppActivity;
import com.selviro.ysframework.bean.UserInfoBean;
import com.selviro.ysframework.other.AppConfig;
import com.selviro.ysframework.other.LoginUtils;
import com.selviro.ysframework.other.MyUtils;

/**
 *    desc   : 个人资料
 */
public final class UserInfoActivity extends AppActivity {

    @Override
    protected int getLayoutId() {
        return R.layout.user_info_activity;
    }

    @Override
    protected void initView() {
        setTitle(R.string.user_info);
    }

    @Override
    protected void initData() {
        // Read once, with no server request; this screen shows the locally saved copy.
        UserInfoBean user = LoginUtils.readUserInfo();
        ((TextView) findViewById(R.id.tv_user_nick)).setText(MyUtils.checkNullStr(user.getUsernick(), R.string.no_nick));
        ((TextView) findViewById(R.id.tv_user_phone)).setText(MyUtils.getHidePhone(user.getPersonphone()));
        // The avatar is loaded only when an image name is stored. Its URL is AppConfig.SERVER_URL
        // followed directly by that name, with no separator added.
        if (user.getUserimagename() != null) {
            Glide.with(this).load(AppConfig.SERVER_URL + user.getUserimagename()).into((ImageView) findViewById(R.id.iv_user_avatar));
        }
    }
}
