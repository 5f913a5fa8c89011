/*
 * Shows one web page full screen. It sets the title and back button from its layout, loads the URL
 * passed in the intent, and lets the back key step back through the page history before closing
 * the activity.
 */
package com.elnovo.jjs.elnovo.privacy;

import android.app.Activity;
import android.os.Bundle;
import android.view.Window;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.dasiku.yibeinuo.R;

/**
 * 网页：extra "pathUrl" 为地址，"title" 为标题(H5 应用需要 JavaScript 和 DOM 存储)
 */
public class ConsumerVC extends Activity {
    WebView webView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.web);
        findViewById(com.taobao.weex.R.id.back).setOnClickListener((v) -> onBackPressed());
        ((TextView) findViewById(R.id.web_title)).setText(getIntent().getStringExtra("title"));
        webView = findViewById(com.taobao.weex.R.id.webview);
        WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        // A plain WebViewClient keeps link navigation inside this WebView instead of handing it to
        // an external browser.
        webView.setWebViewClient(new WebViewClient());
        String url = getIntent().getStringExtra("pathUrl");
        // Without a pathUrl extra the activity still opens, but the page stays blank.
        if (url != null) {
            webView.loadUrl(url);
        }
    }

    @Override
    public void onBackPressed() {
        // Back first pops the WebView history; the activity closes only when there is no earlier
        // page.
        if (webView.canGoBack()) {
            webView.goBack();
        } else {
            super.onBackPressed();
        }
    }
}
