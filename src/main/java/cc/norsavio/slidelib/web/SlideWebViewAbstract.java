/*
 * A WebView that loads the bundled index.html, exposes the shared JsCallbackReceiver to it under
 * the name "system", and runs script strings in it through exec. onPageFinished sets isReady only
 * when the finished URL is the setup page. exec keeps re-posting itself until then, so calls made
 * right after construction are delayed instead of lost. With debug on, page console output and
 * every executed script are logged.
 */
package cc.norsavio.slidelib.web;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.webkit.ConsoleMessage;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

public class SlideWebViewAbstract extends WebViewBase {
    private static final String JS_CALLBACK = "system";
    private static final String SETUP_HTML = "file:///android_asset/index.html";
    private boolean isReady = false;
    private boolean debug = false;

    public SlideWebViewAbstract(final Context context) {
        this(context, null);
    }

    public SlideWebViewAbstract(final Context context, AttributeSet attrs) {
        super(context, attrs);
        setScrollBarStyle(0);
        setVerticalScrollBarEnabled(false);
        setHorizontalScrollBarEnabled(false);
        final WebSettings settings1 = getSettings();
        settings1.setJavaScriptEnabled(true);
        // The interface is registered before loadUrl, so the page sees the "system" object from
        // its first load.
        addJavascriptInterface(JsCallbackReceiver.create(), JS_CALLBACK);
        final WebSettings settings2 = getSettings();
        // -1 is WebSettings.LOAD_DEFAULT.
        settings2.setCacheMode(-1);
        settings2.setDatabaseEnabled(true);
        settings2.setDomStorageEnabled(true);
        settings2.setUseWideViewPort(true);
        settings2.setLoadWithOverviewMode(true);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            getSettings().setAllowFileAccess(true);
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            getSettings().setAllowFileAccessFromFileURLs(true);
        }
        getSettings().setPluginState(WebSettings.PluginState.ON);

        setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                // Also becomes false when any other URL finishes loading. After that, exec calls
                // keep retrying and are never run.
                isReady = url.equalsIgnoreCase(SETUP_HTML);
            }
        });

        setWebChromeClient(new WebChromeClient() {
            @Override
            public boolean onConsoleMessage(ConsoleMessage consoleMessage) {
                if (debug) {
                    String message = consoleMessage.message();
                    if (!TextUtils.isEmpty(message)) {
                        Log.e("console", consoleMessage.message());
                    }
                }
                return super.onConsoleMessage(consoleMessage);
            }

        });

        loadUrl(SETUP_HTML);

    }

    // Retries every 100 ms until the setup page has finished loading
    protected void exec(String trigger) {
        // The retries have no limit. A page that never finishes loading leaves calls re-posting
        // forever.
        if (isReady) {
            if (debug) {
                if (!TextUtils.isEmpty(trigger)) {
                    Log.e("trigger", trigger);
                }
            }
            this.execJavaScript(trigger);
        } else {
            this.postDelayed(new Runnable() {
                public void run() {
                    exec(trigger);
                }
            }, 100L);
        }
    }

    /**
     * API 19 and later use evaluateJavascript with no result callback. Older versions load the
     * script as a javascript: URL.
     */
    private void execJavaScript(String js) {
        String jsUrl = "javascript:" + js;
        if (Build.VERSION.SDK_INT >= 19) {
            this.evaluateJavascript(jsUrl, null);
        } else {
            this.loadUrl(jsUrl);
        }

    }

    /**
     * Controls logging of both console messages and executed scripts.
     */
    public void setDebug(boolean debug) {
        this.debug = debug;
    }

}
