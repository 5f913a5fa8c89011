/*
 * Shows a web page inside the app. The address comes from the "webUrl" extra, or DEFAULT_URL when
 * that extra is absent, and goes through AppConfig.fileUrl before loading. The page's own title
 * then replaces the text in the title bar.
 */
package com.taltavel.app.base;

import android.os.Bundle;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.dasiku.yibeinuo.R;
import com.taltavel.fhr.base.BaseAct;
import com.taltavel.net.AppConfig;

/**
 * 网页：extra "webUrl"，没有时打开胎心知识页
 */
public class YxzWebViewActivity extends BaseAct {
    public static final String DEFAULT_URL = "https://md.fetalcare.example/common/app/mobile/static/heart_fetal.html";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_yxz_web);
        setUpNavigationBar(findViewById(R.id.rlv_titleC));
        TextView title = findViewById(R.id.tv_basetitle_cetener);
        WebView webView = findViewById(R.id.webview);
        // JavaScript and DOM storage are on so that script-driven pages can run.
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setDomStorageEnabled(true);
        // A plain WebViewClient keeps link taps loading in this WebView instead of handing them to
        // another browser app.
        webView.setWebViewClient(new WebViewClient());
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onReceivedTitle(WebView view, String text) {
                // title is captured from onCreate, and each title the page reports overwrites the
                // bar text.
                title.setText(text);
            }
        });
        String url = getIntent().getStringExtra("webUrl");
        webView.loadUrl(AppConfig.fileUrl(url == null ? DEFAULT_URL : url));
    }
}
