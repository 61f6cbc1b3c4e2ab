/*
 * Loads a pay page in a WebView with JavaScript and DOM storage on, taking the URL from the
 * launching intent. http and https links load in the page; any other scheme is wrapped in an
 * ACTION_VIEW intent and passed to Jump.
 */
package com.selredex.activity.activity;

import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.selredex.activity.R;

/**
 * Shows the server's H5 pay page (extras "title" and "url"). The opener asks the server for the
 * order state once the user comes back.
 */
public class WebPayActivity extends BaseTopTitleActivity {
    private WebView webPay;
    private String url;

    @Override
    public void setContentView() {
        setContentView(R.layout.activity_web_pay);
    }

    @Override
    public void initViews() {
        super.initViews();
        webPay = findViewById(R.id.webPay);
    }

    @Override
    public void initDatas() {
        setTitle(getIntent().getStringExtra("title"));
        url = getIntent().getStringExtra("url");
        webPay.getSettings().setJavaScriptEnabled(true);
        webPay.getSettings().setDomStorageEnabled(true);
        webPay.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String s) {
                // As a prefix, "http" matches both http and https; returning false lets the
                // WebView load the link in place.
                if (s.startsWith("http")) {
                    return false;
                }
                //支付页跳转支付宝/微信(alipays://、weixin://)
                try {
                    intent = new Intent(Intent.ACTION_VIEW, Uri.parse(s));
                    Jump(intent);
                } catch (Exception e) {
                }
                // Returning true for every non-http scheme keeps the WebView from loading it, even
                // when building or jumping threw and the exception was dropped.
                return true;
            }
        });
    }

    @Override
    public void setDatas() {
        // url is only set in initDatas, so that must run first; a missing or empty extra loads
        // nothing.
        if (!TextUtils.isEmpty(url)) {
            webPay.loadUrl(url);
        }
    }

    @Override
    public void onClick(View view) {
    }
}
