/*
 * Account cancellation screen: the button opens a confirmation dialog, and confirming posts a
 * cancel request for the stored phone number. When the request succeeds, the app logs out with a
 * success message.
 */
package com.selviro.ysframework.ui.me.activity;

import android.view.View;

import com.hjq.http.EasyHttp;
import com.hjq.http.config.IRequestApi;
import com.hjq.http.listener.HttpCallback;
import com.selviro.ysframework.R;
import com.selviro.ysframework.aop.SingleClick;
import com.selviro.ysframework.app.AppActivity;
import com.selviro.ysframework.http.model.HttpData;
import com.selviro.ysframework.other.DialogUtils;
import com.selviro.ysframework.other.LoginUtils;

/**
 *    desc   : 注销账号：确认后注销并退出
 */
public final class CancelAccountActivity extends AppActivity {

    /**
     * EasyHttp sends this object's fields as request parameters to the path from getApi.
     */
    private static final class CancelAccountApi implements IRequestApi {
        private final String defineid = "1014";
        /**
         * Read from the stored user info when the request object is created, that is, after the
         * user confirms.
         */
        private final String personphone = LoginUtils.readUserInfo().getPersonphone();

        @Override
        public String getApi() {
            return "mmk/userapi/YbnCancelAccount";
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.cancel_account_activity;
    }

    @Override
    protected void initView() {
        setTitle(R.string.cancel_account);
        setOnClickListener(R.id.btn_cancel_account);
    }

    @Override
    protected void initData() {
    }

    @SingleClick
    @Override
    public void onClick(View view) {
        // The request is posted only from the dialog's confirm callback. Only success logs the
        // user out; on failure the user stays on this screen.
        DialogUtils.showConfirm(this, R.string.cancel_account_confirm, dialog ->
                EasyHttp.post(this).api(new CancelAccountApi()).request(new HttpCallback<HttpData<Void>>(this) {
                    @Override
                    public void onSucceed(HttpData<Void> result) {
                        LoginUtils.loginOut(R.string.cancel_account_ok);
                    }
                }));
    }
}
