/*
 * initViews must run before initDatas, which uses topTitleView and webView, and initDatas before
 * setDatas, which needs kdocData and filePath. initDatas sends every page navigation through
 * isOverride; setDatas loads a known link_url directly, or else needs an existing file and a
 * configured link URI and calls getLink. getLink posts the file on a worker thread, and the result
 * returns through handler as a LINK or LINKFAIL message, where the URL is stored on kdocData and
 * loaded. isOverride reads the back, intercept and adopt prefixes afresh for each navigation.
 */
package com.telririx.doclib.activity;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.annotation.NonNull;

import cc.norsavio.viewlib.view.TopTitleView;

import com.telririx.bklib.R;
import com.telririx.bklib.activity.BaseActivity;
import com.telririx.bklib.utils.SharedUtils;
import com.telririx.bklib.utils.ToastUtils;
import com.telririx.doclib.data.KdocData;
import com.telririx.doclib.utils.SharedDocUtils;

import org.json.JSONObject;

import java.io.File;
import java.util.List;

import okhttp3.HttpUrl;
import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * 在线文档：把本地文档（extras kdocData、filePath）交给在线文档服务（SharedDocUtils 的 linkUri、appId、
 * maxPage），在网页中打开它的 link_url。网页回到 backUri 时关闭；intercepts 中的地址不打开；adopts 不为空时
 * 只打开其中的地址。
 */
public class KdocActivity extends BaseActivity implements TopTitleView.OnTopTitleListener {

    /**
     * Values of Message.what between the worker thread and handler: LINK carries the URL string,
     * LINKFAIL the text to show.
     */
    private static final int LINK = 2001;
    private static final int LINKFAIL = 2002;

    private TopTitleView topTitleView;
    private WebView webView;
    private KdocData kdocData;
    private String filePath;

    /**
     * Created with the activity on the main thread, so handleMessage runs there and may touch
     * webView.
     */
    private Handler handler = new Handler(Looper.myLooper()) {
        @Override
        public void handleMessage(@NonNull Message msg) {
            // Cleared for both outcomes, since the worker always sends exactly one message.
            disMissTitleLoading();
            if (msg.what == LINK) {
                // Kept on kdocData, whose non-empty link_url setDatas would load directly.
                kdocData.setLink_url((String) msg.obj);
                webView.loadUrl(kdocData.getLink_url());
            } else if (msg.what == LINKFAIL) {
                ToastUtils.show(KdocActivity.this, (String) msg.obj);
            }
        }
    };

    @Override
    public void setContentView() {
        setContentView(R.layout.activity_kdoc);
    }

    @Override
    public void initViews() {
        topTitleView = findViewById(R.id.topTitleView);
        webView = findViewById(R.id.webView);
    }

    @Override
    public void initDatas() {
        // Either extra may be missing; setDatas handles a null kdocData and an empty filePath.
        kdocData = (KdocData) getIntent().getSerializableExtra("kdocData");
        filePath = getIntent().getStringExtra("filePath");
        if (kdocData != null) {
            topTitleView.setAppTitle(kdocData.getName());
        }
        WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                // Returning true stops the WebView from loading the address; false lets it load.
                return isOverride(request.getUrl().toString());
            }
        });
    }

    @Override
    public void setDatas() {
        if (kdocData == null) {
            ToastUtils.show(this, "文档不存在");
            return;
        }
        // A known link is loaded first, so the local file need not exist in that case.
        if (!TextUtils.isEmpty(kdocData.getLink_url())) {
            webView.loadUrl(kdocData.getLink_url());
            return;
        }
        if (TextUtils.isEmpty(filePath) || !new File(filePath).exists()) {
            ToastUtils.show(this, "文档不存在");
            return;
        }
        // Checked here because HttpUrl.get in getLink throws on an empty or malformed URI.
        if (TextUtils.isEmpty(SharedDocUtils.getWpsLinkUri(this))) {
            ToastUtils.show(this, "在线文档服务暂不可用");
            return;
        }
        getLink();
    }

    /**
     * Sends the file to the online document service on a worker thread; the answer's link_url, or its
     * message, comes back through the handler.
     */
    private void getLink() {
        showLoadingTitle("打开中...");
        // toServerUrl moves a link URI on a .example host onto the stored base server; the query
        // carries appid, name, format and maxPage, the last made a string by concatenation.
        final HttpUrl url = HttpUrl.get(SharedUtils.toServerUrl(this, SharedDocUtils.getWpsLinkUri(this))).newBuilder()
                .addQueryParameter("appid", SharedDocUtils.getWpsAppId(this))
                .addQueryParameter("name", kdocData.getName())
                .addQueryParameter("format", kdocData.getFormat())
                .addQueryParameter("maxPage", "" + SharedDocUtils.getWpsMaxPage(this))
                .build();
        final File file = new File(filePath);
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Starts as the failure message; only a stateCode 0 reply turns it into LINK, and
                // a non-zero reply with a msg replaces the text shown.
                Message msg = new Message();
                msg.what = LINKFAIL;
                msg.obj = "文档打开失败";
                Request request = new Request.Builder().url(url)
                        .post(RequestBody.create(file, MediaType.parse("application/octet-stream"))).build();
                // try-with-resources closes the response; a missing or non-JSON body throws and
                // keeps the failure message.
                try (Response response = getClient().newCall(request).execute()) {
                    JSONObject jsonObject = new JSONObject(response.body().string());
                    // optInt gives -1 when stateCode is absent, so such a reply counts as a
                    // failure.
                    if (jsonObject.optInt("stateCode", -1) == 0) {
                        msg.what = LINK;
                        msg.obj = jsonObject.getJSONObject("data").getString("link_url");
                    } else if (!TextUtils.isEmpty(jsonObject.optString("msg"))) {
                        msg.obj = jsonObject.optString("msg");
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // Sent whatever happened above, so the loading title is always cleared.
                handler.sendMessage(msg);
            }
        }).start();
    }

    /**
     * True for an address the page must not open here: backUri closes the screen, an intercepted one or,
     * with adopts set, one not among them stays unopened.
     */
    private boolean isOverride(String url) {
        String backUri = SharedDocUtils.getWpsBackUri(this);
        // A prefix match: any address starting with backUri closes the screen, and its load is
        // cancelled.
        if (!TextUtils.isEmpty(backUri) && url.startsWith(backUri)) {
            finish();
            return true;
        }
        // Intercepts are tested before adopts, so a prefix in both lists still blocks the address.
        for (String intercept : SharedDocUtils.getWpsIntercepts(this)) {
            if (!TextUtils.isEmpty(intercept) && url.startsWith(intercept)) {
                return true;
            }
        }
        List<String> adopts = SharedDocUtils.getWpsAdopts(this);
        for (String adopt : adopts) {
            if (!TextUtils.isEmpty(adopt) && url.startsWith(adopt)) {
                return false;
            }
        }
        // With no adopts every remaining address loads; with adopts set, one matching none of them
        // is blocked.
        return adopts.size() > 0;
    }

    @Override
    public void setListener() {
        topTitleView.setOnTopTitleListener(this);
    }

    @Override
    public void onBackPressed() {
        // Back steps through the page's history before leaving the screen.
        if (webView.canGoBack()) {
            webView.goBack();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public void onAppBack() {
        // The title's back button leaves at once, skipping the page history.
        finish();
    }

    @Override
    public void onAppMore() {
    }

    @Override
    protected void onDestroy() {
        // The WebView is destroyed before the activity's own teardown.
        webView.destroy();
        super.onDestroy();
    }

    @Override
    public void onClick(View v) {
    }
}
