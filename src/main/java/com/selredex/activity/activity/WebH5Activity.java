/*
 * Shows one web page in a WebView, with the title and address taken from the intent extras.
 * initDatas enables JavaScript and DOM storage, fits the page to the screen width and wires a
 * progress bar that appears when a page starts, follows loading progress and hides when it
 * finishes. setDatas loads the address after passing it through SharedUtils.toServerUrl.
 */
package com.selredex.activity.activity;

import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import com.selredex.activity.R;
import com.telririx.bklib.utils.SharedUtils;

/**
 * 网页（帮助、协议、隐私、关于等）：extras title、url
 */
public class WebH5Activity extends BaseTopTitleActivity {

    private WebView webH5;
    private ProgressBar pbWeb;
    private String title;
    private String url;

    @Override
    public void setContentView() {
        setContentView(R.layout.activity_web_page);
    }

    @Override
    public void initViews() {
        super.initViews();
        webH5 = (WebView) findViewById(R.id.webH5);
        pbWeb = (ProgressBar) findViewById(R.id.pbWeb);
    }

    @Override
    public void initDatas() {
        title = getIntent().getStringExtra("title");
        url = getIntent().getStringExtra("url");
        setTitle(title);

        WebSettings settings = webH5.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        // Wide viewport with overview mode lays the page out at its own width and zooms out to fit
        // the screen.
        settings.setUseWideViewPort(true);
        settings.setLoadWithOverviewMode(true);
        webH5.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                // Runs on each page start, so the bar shows again on every navigation inside the
                // view.
                super.onPageStarted(view, url, favicon);
                pbWeb.setVisibility(View.VISIBLE);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                pbWeb.setVisibility(View.GONE);
            }
        });
        webH5.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                super.onProgressChanged(view, newProgress);
                // newProgress runs from 0 to 100.
                pbWeb.setProgress(newProgress);
            }

            //未传标题时用网页标题
            @Override
            public void onReceivedTitle(WebView view, String webTitle) {
                super.onReceivedTitle(view, webTitle);
                if (TextUtils.isEmpty(title)) {
                    setTitle(webTitle);
                }
            }
        });
    }

    @Override
    public void setDatas() {
        // An empty or missing url leaves the view blank.
        if (!TextUtils.isEmpty(url)) {
            webH5.loadUrl(SharedUtils.toServerUrl(this, url));
        }
    }

    @Override
    public void onClick(View v) {

    }
}
