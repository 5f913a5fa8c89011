/*
 * Feedback screen: trimmed text is checked for content, then posted with the stored phone number.
 * On success a toast is shown and the screen closes; on failure the text stays for another try.
 */
package com.selviro.ysframework.ui.me.activity;

import android.text.TextUtils;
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
 *    desc   : 意见反馈
 */
public final class TeaseActivity extends AppActivity {

    private static final class SaveFeedbackApi implements IRequestApi {
        private final String defineid = "1041";
        /**
         * Read from stored user info when the request object is built on submit.
         */
        private final String personphone = LoginUtils.readUserInfo().getPersonphone();
        /**
         * The trimmed feedback text.
         */
        private final String feedbackcontent;

        SaveFeedbackApi(String content) {
            feedbackcontent = content;
        }

        @Override
        public String getApi() {
            return "mmk/feedbackapi/YbnSaveFeedback";
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.tease_activity;
    }

    @Override
    protected void initView() {
        setTitle(R.string.tease);
        setOnClickListener(R.id.btn_tease_commit);
    }

    @Override
    protected void initData() {
    }

    @SingleClick
    @Override
    public void onClick(View view) {
        // Trimming first means text of only spaces counts as empty and is rejected below.
        String content = ((EditText) findViewById(R.id.et_tease)).getText().toString().trim();
        if (TextUtils.isEmpty(content)) {
            toast(R.string.tease_hint);
            return;
        }
        // @SingleClick on this method guards against sending the same feedback twice from a double
        // tap.
        EasyHttp.post(this).api(new SaveFeedbackApi(content)).request(new HttpCallback<HttpData<Void>>(this) {
            @Override
            public void onSucceed(HttpData<Void> result) {
                toast(R.string.tease_ok);
                finish();
            }
        });
    }
}
