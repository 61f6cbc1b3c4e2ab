/*
 * Shows one web page in a WebView with a progress bar and a header title taken from the page. The
 * address comes from the "url" intent extra and is passed through SharedUtils.toServerUrl before
 * loading. Link handling never navigates inside the current page. Each http or https link the user
 * follows starts a fresh WebH5HelpActivity for that address, and any other scheme goes to the
 * system as an ACTION_VIEW intent. Server redirects are the exception and stay in the current
 * view.
 */
package cn.cytara.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.util.Log;
import android.view.View;
import android.webkit.JsPromptResult;
import android.webkit.JsResult;
import android.webkit.WebResourceRequest;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import cn.cytara.base.activity.BaseActivity;

import com.longtu.base.util.StringUtils;
import com.selredex.activity.R;

public class WebH5HelpActivity extends BaseActivity {
    private ProgressBar pbCash;
    private WebView wvWeb;
    private String url;

    @Override
    public void onClick(View v) {

    }

    @Override
    public void setContentView() {
        setContentView(R.layout.activity_web_h5);
    }

    @Override
    public void initViews() {
        wvWeb = findViewById(R.id.wvWeb);
        pbCash = findViewById(R.id.pbCash);
    }

    @Override
    public void initDatas() {
        // When the extra is absent the field stays null and the check at the end of this method
        // skips loading, so the screen shows an empty WebView.
        url=getIntent().getStringExtra("url");
        // The title starts blank so the header stays empty until onReceivedTitle reports a real
        // page title.
        includeHeader.setTitle("");
        wvWeb.getSettings().setJavaScriptEnabled(true);//启用JavaScript
        wvWeb.getSettings().setSupportZoom(true);//是否支持缩放，这个取决于setBuiltInZoomControls
        wvWeb.getSettings().setBuiltInZoomControls(true);//是否显示缩放按钮，默认false
        wvWeb.getSettings().setUseWideViewPort(true);
        wvWeb.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);//适应内容大小
        wvWeb.getSettings().setLoadWithOverviewMode(true);//适应屏幕
        wvWeb.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                // newProgress runs from 0 to 100, which the progress bar shows directly.
                pbCash.setProgress(newProgress);
            }

            @Override
            public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
                result.confirm();
                return super.onJsAlert(view, url, message, result);
            }

            @Override
            public boolean onJsConfirm(WebView view, String url, String message, JsResult result) {
                return super.onJsConfirm(view, url, message, result);
            }

            @Override
            public boolean onJsBeforeUnload(WebView view, String url, String message, JsResult result) {
                return super.onJsBeforeUnload(view, url, message, result);
            }

            @Override
            public boolean onJsPrompt(WebView view, String url, String message, String defaultValue, JsPromptResult result) {
                return super.onJsPrompt(view, url, message, defaultValue, result);
            }

            @Override
            public void onReceivedTitle(WebView view, String title) {
                super.onReceivedTitle(view, title);
                // Empty or null titles are ignored, so a page without a title keeps the previous
                // header text.
                if (!StringUtils.isEmpty(title))
                    includeHeader.setTitle(title);
            }
        });
        wvWeb.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                Log.e("UrlLoading==>", url);
                // Only the scheme prefix is checked, so "http:" and "https:" addresses become a
                // new activity on the same screen type with the address in the "url" extra.
                // Everything else, such as tel: or market: links, is handed to whatever app
                // handles ACTION_VIEW for it.
                if (url.startsWith("http:") || url.startsWith("https:")) {
                    intent = new Intent(WebH5HelpActivity.this, WebH5HelpActivity.class);
                    intent.putExtra("url", url);
                } else {
                    intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                }
                Jump(intent);
                // Returning true stops this WebView from loading the address itself, so the
                // current page stays as it was.
                return true;
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                // A server redirect loads in this page; a link the user follows opens a new one.
                return !request.isRedirect() && super.shouldOverrideUrlLoading(view, request);
            }

            @Override
            public void onPageStarted(WebView view, String s, Bitmap bitmap) {
                Log.e("url==>", s);
                // The bar appears at each page start and is hidden again by either onPageFinished
                // or onReceivedError.
                pbCash.setVisibility(View.VISIBLE);
            }

            @Override
            public void onPageFinished(WebView view, String s) {
                pbCash.setVisibility(View.GONE);
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                pbCash.setVisibility(View.GONE);
            }
        });
        if (!StringUtils.isEmpty(url)) {
            wvWeb.loadUrl(com.telririx.bklib.utils.SharedUtils.toServerUrl(this, url));
        }
    }

    @Override
    public void setDatas() {

    }

    @Override
    public void setListener() {

    }

    @Override
    public void ResumeDatas() {

    }

    @Override
    protected void onDestroy() {
        // The WebView is destroyed before the base class finishes its own teardown.
        if (wvWeb != null) {
            wvWeb.destroy();
        }
        super.onDestroy();
    }
}
