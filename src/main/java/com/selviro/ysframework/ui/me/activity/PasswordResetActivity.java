/*
 * Password change screen: the new password is checked against its confirmation and a minimum
 * length. A request then sends the old and new passwords along with the stored phone number. On
 * success a toast is shown and the screen closes; the server decides whether the old password is
 * right.
 */
package com.selviro.ysframework.ui.me.activity;

import android.view.View;
import android.widget.EditText;

import com.hjq.http.EasyHttp;
import com.hjq.http.config.IRequestApi;
import com.hjq.http.listener.HttpCallback;
import com.selviro.ysframework.R;
import com.selviro.ysframework.aop.SingleClick;
import com.selviro.ysframework.app.AppActivity;
import com.selviro.ysframework.http.model.HttpData;
import com.selviro.ysframework.other.LoginUtils;

/**
 *    desc   : 修改密码
 */
public final class PasswordResetActivity extends AppActivity {

    private static final class ResetPasswordApi implements IRequestApi {
        private final String defineid = "1013";
        /**
         * Read from stored user info when the request object is built on submit.
         */
        private final String personphone = LoginUtils.readUserInfo().getPersonphone();
        private final String oldpassword;
        private final String newpassword;

        ResetPasswordApi(String oldPassword, String newPassword) {
            oldpassword = oldPassword;
            newpassword = newPassword;
        }

        @Override
        public String getApi() {
            return "mmk/userapi/YbnResetPassword";
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.password_reset_activity;
    }

    @Override
    protected void initView() {
        setTitle(R.string.password_reset);
        setOnClickListener(R.id.btn_password_commit);
    }

    @Override
    protected void initData() {
    }

    /**
     * Returns the field's text untrimmed, so spaces count toward the length and the match.
     */
    private String text(int id) {
        return ((EditText) findViewById(id)).getText().toString();
    }

    @SingleClick
    @Override
    public void onClick(View view) {
        String password = text(R.id.et_password_new);
        // Requires at least six characters and an exact match with the confirmation. For example,
        // "abc12" is too short, and "abc123" against "abc124" fails.
        if (password.length() < 6 || !password.equals(text(R.id.et_password_again))) {
            toast(R.string.password_input_hint);
            return;
        }
        // The old password is read here and is not checked locally, so it may be empty.
        EasyHttp.post(this).api(new ResetPasswordApi(text(R.id.et_password_old), password)).request(new HttpCallback<HttpData<Void>>(this) {
            @Override
            public void onSucceed(HttpData<Void> result) {
                toast(R.string.password_reset_ok);
                finish();
            }
        });
    }
}
