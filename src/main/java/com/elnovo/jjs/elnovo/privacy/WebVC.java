/*
 * Shows one of two web pages in a title-less activity with a back button that finishes it. The
 * "type" int extra picks the page: 0, which is also the default when the extra is absent, loads
 * the privacy page, and any other value loads the user agreement page.
 */
package com.elnovo.jjs.elnovo.privacy;

import android.app.Activity;
import android.os.Bundle;
import android.view.Window;
import android.webkit.WebView;

import com.dasiku.yibeinuo.R;

public class WebVC extends Activity {
    WebView webView;
    int type = 0;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must run before setContentView, because Android rejects window features requested after
        // the content is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        setContentView(R.layout.web);


        findViewById(com.taobao.weex.R.id.back).setOnClickListener((v)->{
            finish();
        });


        webView = findViewById(com.taobao.weex.R.id.webview);

        type = getIntent().getIntExtra("type", 0);

        if (type == 0) {
            webView.loadUrl("https://docs.example/pdf/doc/yxz_privacy.html");

        } else {
            webView.loadUrl("https://docs.example/pdf/doc/yxz_user_privacy.html");

        }
    }
}
