/*
 * Changes the account phone number. The entered number is checked locally, then sent together with
 * the current stored number. The user info returned by the server replaces the stored copy before
 * the screen closes.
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
import com.selviro.ysframework.bean.UserInfoBean;
import com.selviro.ysframework.http.model.HttpData;
import com.selviro.ysframework.other.LoginUtils;

/**
 *    desc   : 更换手机号
 */
public final class ChangePhoneActivity extends AppActivity {

    private static final class ChangePhoneApi implements IRequestApi {
        private final String defineid = "1012";
        /**
         * The current number, read from stored user info when the request object is built.
         */
        private final String personphone = LoginUtils.readUserInfo().getPersonphone();
        private final String newphone;

        ChangePhoneApi(String phone) {
            newphone = phone;
        }

        @Override
        public String getApi() {
            return "mmk/userapi/YbnChangePhone";
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.change_phone_activity;
    }

    @Override
    protected void initView() {
        setTitle(R.string.change_phone);
        setOnClickListener(R.id.btn_change_phone);
    }

    @Override
    protected void initData() {
    }

    @SingleClick
    @Override
    public void onClick(View view) {
        String phone = ((EditText) findViewById(R.id.et_new_phone)).getText().toString().trim();
        // Accepts only "1" followed by exactly ten digits, after trimming. For example, eleven
        // digits starting with 1 pass, and "12345" or a number starting with 2 fail.
        if (!phone.matches("1\\d{10}")) {
            toast(R.string.phone_input_hint);
            return;
        }
        EasyHttp.post(this).api(new ChangePhoneApi(phone)).request(new HttpCallback<HttpData<UserInfoBean>>(this) {
            @Override
            public void onSucceed(HttpData<UserInfoBean> result) {
                // Saving the returned user info means later requests that read personphone use the
                // new number.
                LoginUtils.saveUserInfo(result.getData());
                toast(R.string.change_phone_ok);
                finish();
            }
        });
    }
}
