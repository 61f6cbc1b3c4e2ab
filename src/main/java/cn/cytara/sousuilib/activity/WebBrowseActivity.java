/*
 * Shows a web page inside an activity. initDatas reads a url and an optional title from the
 * launching intent, passes the url through SharedUtils.toServerUrl and handleUrl, then loads it
 * with AgentWeb inside layout_web. The page's own title is used only when the intent gave none.
 * Back presses step back through the web history and close the activity once none is left.
 * layout_web, found in initViews, must be set before initDatas attaches AgentWeb to it.
 */
package cn.cytara.sousuilib.activity;

import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import cn.cytara.sousuilib.R;
import cn.cytara.sousuilib.base.activity.BaseActivity;

import com.just.agentweb.AgentWeb;
import com.just.agentweb.DefaultWebClient;
import com.longtu.base.util.StringUtils;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;

public class WebBrowseActivity extends BaseActivity{

    /**
     * Container that AgentWeb places its WebView in, filling it in both directions.
     */
    private RelativeLayout layout_web;
    /**
     * Starts as the intent extra, is then rewritten by SharedUtils and handleUrl, and the final
     * value is what AgentWeb loads.
     */
    private String url;
    /**
     * Title from the intent; when non-empty it also stops the page's own title from replacing it.
     */
    private String title;
    private AgentWeb mAgentWeb;

    @Override
    public void setContentView() {
        setContentView(R.layout.activity_web_browse);
    }

    @Override
    public void initViews() {
        layout_web = (RelativeLayout) findViewById(R.id.layout_web);
    }

    @Override
    public void setDatas() {

    }

    @Override
    public void setListener() {

    }

    @Override
    public void onClick(View view) {

    }

    @Override
    public void initDatas() {
        url = getIntent().getStringExtra("url");
        // hosts written into the code (*.example) go to the one server setting
        url = com.telririx.bklib.utils.SharedUtils.toServerUrl(this, url);
        title = getIntent().getStringExtra("title");
        if(!StringUtils.isEmpty(title))
            setTitle(title);
        // Must run before the AgentWeb chain below, since go(url) reads the field at that point.
        handleUrl();
        mAgentWeb = AgentWeb.with(this)
                .setAgentWebParent(layout_web,new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,LinearLayout.LayoutParams.MATCH_PARENT))
                .useDefaultIndicator()
                .setWebChromeClient(webChromeClient)
                .setWebViewClient(createWebviewClient())
                .setMainFrameErrorView(R.layout.agentweb_error_page, -1)
                .setSecurityType(AgentWeb.SecurityType.STRICT_CHECK)
                .setOpenOtherPageWays(DefaultWebClient.OpenOtherPageWays.DERECT)
                .interceptUnkownUrl() //拦截找不到相关页面的Schema
                .createAgentWeb()
                .ready().go(url);
        // The WebView exists only after createAgentWeb, so these settings come after it is built;
        // OVER_SCROLL_NEVER turns off the overscroll effect.
        mAgentWeb.getWebCreator().getWebView().setOverScrollMode(View.OVER_SCROLL_NEVER);
        // 设置滚动条样式
        mAgentWeb.getWebCreator().getWebView().setVerticalScrollBarEnabled(false);
    }

    //url以"package="结尾时补上本应用包名
    private void handleUrl(){
        // True only when the first "package=" is not at index 0 and ends the string: "a?package="
        // has index 2 and length 10 = 2 + 8, so the package name is appended, while "a?package=x"
        // is left as is.
        if(url.indexOf("package=") > 0 && url.length() == url.indexOf("package=") + 8){
            url = url + getPackageName();
        }
    }

    private WebChromeClient webChromeClient = new WebChromeClient(){
        @Override
        public void onReceivedTitle(WebView view, String title) {
            super.onReceivedTitle(view, title);
            // WebBrowseActivity.this.title reaches the activity field, because the parameter named
            // title hides it here.
            if(!StringUtils.isEmpty(title)&&StringUtils.isEmpty(WebBrowseActivity.this.title))
                setTitle(title);
        }
    };

    private EditorWebViewClient createWebviewClient(){
        return new EditorWebViewClient();
    }

    public class EditorWebViewClient extends WebViewClient {

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            try {
                // The decoded text is not kept; the call only tests the url, and if decoding
                // throws UnsupportedEncodingException, false is returned so the WebView loads the
                // url itself.
                URLDecoder.decode(url,"UTF-8");
            } catch (UnsupportedEncodingException e) {
                return false;
            }
            return super.shouldOverrideUrlLoading(view,url);
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            Log.e("url",url);
        }
    }

    @Override
    public void onBack() {
        back();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only the back key is acted on, yet false is returned for every key, whether or not
        // back() ran.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            back();
        }
        return false;
    }

    private void back(){
        // AgentWeb's back() reports whether it could step back in the page history; the activity
        // closes only when it could not.
        if(!mAgentWeb.back()){
            finish();
        }
    }

    @Override
    public void ResumeDatas() {

    }
}
