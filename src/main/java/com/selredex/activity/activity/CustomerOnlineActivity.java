/*
 * Shows a customer-service chat page in a WebView and links it to native features. On start it
 * builds a chat link that carries the user's identity, a JSON summary of their membership and a
 * product card. It then asks a status service whether an agent is online and loads either that
 * chat link or a WeChat customer-service page, with a timed fallback if no answer comes. The
 * WebView client intercepts navigation to launch QQ, WeChat, an AI slide screen or a document
 * download. The chrome client routes web file inputs through a popup, permission prompts and
 * picker screens, and picker outcomes end in onUplaodReceiveValue, which hands the chosen Uri or
 * null back to the page.
 */
package com.selredex.activity.activity;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.webkit.PermissionRequest;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import androidx.activity.result.ActivityResult;
import androidx.core.app.ActivityCompat;

import com.google.gson.Gson;
import com.liulishuo.filedownloader.BaseDownloadTask;
import com.liulishuo.filedownloader.FileDownloadListener;
import com.liulishuo.filedownloader.FileDownloader;
import com.luck.picture.lib.basic.PictureSelectionCameraModel;
import com.luck.picture.lib.basic.PictureSelectionModel;
import com.luck.picture.lib.basic.PictureSelector;
import com.luck.picture.lib.config.SelectMimeType;
import com.luck.picture.lib.config.SelectModeConfig;
import com.luck.picture.lib.engine.ImageEngine;
import com.luck.picture.lib.entity.LocalMedia;
import com.luck.picture.lib.style.PictureSelectorStyle;
import com.lxj.xpopup.XPopup;
import com.lxj.xpopup.core.BasePopupView;
import com.lxj.xpopup.interfaces.OnConfirmListener;
import com.lxj.xpopup.interfaces.SimpleCallback;
import com.selredex.activity.R;
import com.selredex.activity.data.CustomerProductData;
import cc.norsavio.utilslib.utils.UriUtils;
import com.selredex.activity.view.OpenFileView;
import com.selredex.activity.view.PermissionView;
import com.selredex.activity.view.TopTitleView;
import com.telririx.bklib.activity.BaseActivity;
import cn.cytara.sousuilib.base.BaseApplication;
import com.telririx.bklib.bean.QiyuCustomerOnlineBean;
import com.telririx.bklib.bean.VipBean;
import com.telririx.bklib.utils.DateUtils;
import com.telririx.bklib.utils.EncodingUtils;
import com.telririx.bklib.utils.FileUtils;
import com.telririx.bklib.utils.PictureUtils;
import com.telririx.bklib.utils.SharedUtils;
import com.telririx.bklib.utils.ToastUtils;
import com.telririx.bklib.utils.UserUtils;
import com.telririx.doclib.data.KdocData;
import cc.norsavio.slideextlib.pictureconfig.GlideEngine;
import com.telririx.doclib.engine.ImageCropCompressEngine;
import com.telririx.doclib.engine.ImageCropEngine;
import com.luck.picture.lib.engine.MeSandboxFileEngine;
import com.telririx.doclib.utils.FileDocUtils;
import com.tencent.mm.opensdk.modelbiz.WXOpenCustomerServiceChat;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.tencent.tauth.Tencent;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;

import retrofit2.Response;

/**
 * 联系客服
 */
public class CustomerOnlineActivity extends BaseActivity implements TopTitleView.OnTopTitleListener, OpenFileView.OnOpenFileListener {

    private TopTitleView topTitleView;

    private WebView webCustomer;// 网页控制
    private String url;//客服链接
    private ProgressBar pbCash;//加载条
    /**
     * Shared scratch Message; each sender assigns a fresh instance before queueing, because a
     * Message already in the queue must not be reused.
     */
    private Message msg;

    public Tencent mTencent;

    /**
     * sUrl is the about-app page built in initDatas; sourceUrl falls back to it when the intent
     * supplies none.
     */
    private String source, sourceUrl, sUrl;//来源及来源链接
    private String nickname = "", uid = "", avatarUrl = "", wxUrl, staffid = "";//获取用户名称、链接，头像链接
    private List<UseBean> listUses;
    /**
     * Set to 1 when the intent carried a product card and 0 when a default card is built; it is
     * sent to the chat page as the send parameter.
     */
    private int send = 0;//是否由外部传入商品卡片
    private CustomerProductData productData;
    private IWXAPI iwxapi;//微信API

    private final static int CUSTOMER_PIC = 1000;//选择图片
    private final static int CUSTOMER_VIDEO = 1001;//选择视频
    private final static int CUSTOMER_DOC = 1002;//选择文档

    private PictureSelectorStyle selectorStyle;// 主题样式
    private ImageEngine imageEngine;// 加载图片引擎

    /**
     * Held from onShowFileChooser until a picker finishes; the page waits for one answer per
     * chooser, which is why cancel and dismiss paths pass null through onUplaodReceiveValue.
     */
    private ValueCallback uploadValueCallback;//上传的图片或者视频

    private PermissionView permissionView;
    private OpenFileView openFileView;
    /**
     * isPicture records that the user picked an action in a popup, so the popup's dismiss callback
     * does not cancel the pending upload; isSelectFile tells onActivityResult that the result is a
     * document rather than media.
     */
    private boolean isPicture = false, isSelectFile = false;
    /**
     * Set in the CUSTOMERONLINE branch of the handler; true loads url, false loads wxUrl.
     */
    private boolean isQiyu = true;//是否能链接上七鱼客服系统 默认是
    private String basePath;//文档保存路径
    private List<VipBean> listVips;//vip

    private final static int CUSTOMERONLINE = 2001;
    private QiyuCustomerOnlineBean customerOnlineBean;

    /**
     * Bound to the looper of the thread that creates the activity, so the status result, the
     * timeout and the download toasts are all handled there in queue order.
     */
    private Handler handler = new Handler(Looper.myLooper()) {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                // Reached either from onSuccess with the status body or from the 1500 ms timeout
                // in getCustomerOnline with a null obj. Removing pending messages lets the first
                // arrival cancel the timeout, and a null body leaves isQiyu true, so the normal
                // chat link loads.
                case CUSTOMERONLINE:
                    removeMessages(CUSTOMERONLINE);
                    disMissTitleLoading();
                    customerOnlineBean = (QiyuCustomerOnlineBean) msg.obj;
                    isQiyu = true;
                    // Falls back to WeChat only when the call succeeded (stateCode 0 and code 200,
                    // or message "success") and the list is null, empty, or its first entry's
                    // status is not 1. getMessage is read only when code isn't 200, and any
                    // exception, such as a null message, also picks WeChat. Example: stateCode 0,
                    // code 200, list [status 0] gives isQiyu false, so wxUrl loads.
                    try {
                        //接口正常返回且没有在线客服时改用微信客服
                        if (customerOnlineBean != null && customerOnlineBean.getStateCode() == 0
                                && customerOnlineBean.getData() != null && (customerOnlineBean.getData().getCode() == 200
                                || customerOnlineBean.getData().getMessage().toLowerCase().equals("success")) &&
                                (customerOnlineBean.getData().getList() == null
                                        || customerOnlineBean.getData().getList().size() == 0
                                        || customerOnlineBean.getData().getList().get(0).getStatus() != 1)) {
                            isQiyu = false;
                        }
                    } catch (Exception e) {
                        isQiyu = false;
                    }
                    if (isQiyu) {
                        webCustomer.loadUrl(url);
                    } else {//进入微信客服
                        webCustomer.loadUrl(wxUrl);
                    }
                    break;
                // CUSTOMER_VIDEO doubles as the message code for a delayed toast text sent by
                // showToast.
                case CUSTOMER_VIDEO:
                    if (msg.obj != null) {
                        String it = (String) msg.obj;
                        if (!TextUtils.isEmpty(it)) {
                            ToastUtils.show(CustomerOnlineActivity.this, it);
                        }
                    }
                    break;
                // CUSTOMER_DOC only hides the loading title that downDoc shows.
                case CUSTOMER_DOC:
                    disMissTitleLoading();
                    break;
            }
        }
    };

    @Override
    public void setContentView() {
        setContentView(R.layout.activity_customer_online);
    }

    @Override
    public void initViews() {
        topTitleView = findViewById(R.id.topTitleView);
        webCustomer = findViewById(R.id.webCustomer);
        pbCash = findViewById(R.id.pbCash);
        openFileView = new OpenFileView(this);
        permissionView = new PermissionView(this);
    }

    @Override
    public void initDatas() {
        source = getIntent().getStringExtra("source");
        sourceUrl = getIntent().getStringExtra("sourceUrl");
        // Optional product card; when it is absent, a default card is built below and send stays
        // 0.
        productData = (CustomerProductData) getIntent().getSerializableExtra("productData");
        basePath = getIntent().getStringExtra("basePath");
        // Folder where downloaded documents are saved; it defaults to a folder under the app path
        // when the caller gives none.
        if (TextUtils.isEmpty(basePath)) {
            basePath = BaseApplication.AppPath + "/assets/doc/";
        }
        topTitleView.setTitle(getString(R.string.my_customer));

        // WebView settings and clients are installed here, before the status handler loads any
        // page.
        setWebViewParams();//设置网页参数
        setLoginUser();

        listVips = SharedUtils.getVipLists(this);
        // Must exist before setUseInfo below, which appends to it. It stays empty for signed-out
        // users, and in that case the chat link carries sUrl instead of the user-info page.
        listUses = new ArrayList<>();

        if (UserUtils.userBean != null) {
            nickname = UserUtils.userBean.getNickname();
            // uid is a fixed prefix plus the account's union id when signed in, otherwise plus the
            // stored device code; it goes into the link without encoding.
            uid = "ppt_qq_vivo_" + UserUtils.userBean.getUnionid();
            avatarUrl = UserUtils.userBean.getInfo() != null &&
                    !TextUtils.isEmpty(UserUtils.userBean.getInfo().getImgUrl()) ? UserUtils.userBean.getInfo().getImgUrl() : "";
            setUseInfo();
        } else {
            uid = "ppt_qq_vivo_" + SharedUtils.getCodeID(this);
        }
        if (TextUtils.isEmpty(source)) {
            source = getString(R.string.app_name) + "-QQ";
        }
        // App name, description, version and logo are serialized as JSON into the appInfo query of
        // sUrl, with the filing code sent as icpInfo.
        params = new HashMap<>();
        params.put("name", getString(R.string.app_name));
        params.put("desc", "PPT演示智能办公软件");
        params.put("version", "v " + UserUtils.appVer);
        params.put("iconUrl", SharedUtils.getAppLogoUrl(this));
        Map<String, String> icpInfo = new HashMap<>();//备案code
        icpInfo.put("icp", SharedUtils.getIcpCode(this));
        sUrl = "http://m.support-center.example/m/about-app.html?appInfo=" + new Gson().toJson(params) + "&icpInfo=" + new Gson().toJson(icpInfo);
        if (TextUtils.isEmpty(sourceUrl)) {
            sourceUrl = sUrl;
        }
        // The default card describes the app itself and points at sourceUrl.
        if (productData == null) {
            productData = new CustomerProductData();
            productData.setSendByUser(0);
            productData.setActionText("发送咨询");
            productData.setActionTextColor("#fd3456");
            productData.setTitle(getString(R.string.app_name) + "-QQ");
            productData.setDesc("v " + UserUtils.appVer);
            productData.setPicture(SharedUtils.getAppLogoUrl(this));
            productData.setNote("查看");
            productData.setUrl(sourceUrl);
            send = 0;
        } else {
            send = 1;
        }
        // Query values are URI-encoded except uid and staffid. The sourceUrl parameter here is the
        // user-info page with listUses as encoded JSON when the list has entries, else sUrl; the
        // intent's sourceUrl reaches the page only through the card's url. goodsData is the card
        // as JSON.
        url = SharedUtils.getCustomerUrl(this) + "?name=" + (TextUtils.isEmpty(nickname) ? "" : EncodingUtils.encodeURIComponent(nickname)) +
                "&uid=" + uid + "&avatarUrl=" + (!TextUtils.isEmpty(avatarUrl) ? EncodingUtils.encodeURIComponent(avatarUrl) : "") +
                "&source=" + EncodingUtils.encodeURIComponent(source) + "&sourceUrl=" + EncodingUtils.encodeURIComponent(listUses.size() > 0 ?
                "http://m.support-center.example/m/userinfo.html?userinfo=" + EncodingUtils.encodeURIComponent(new Gson().toJson(listUses)) : sUrl) + "&staffid=" + staffid + "&goodsData=" +
                EncodingUtils.encodeURIComponent(new Gson().toJson(productData)) + "&send=" + send;
        // The stored WeChat customer-service link is passed as the cUrl parameter, and toServerUrl
        // is applied to the whole page address.
        wxUrl = SharedUtils.toServerUrl(this, "http://m.support-center.example/m/customer-wx.html?cUrl=" + EncodingUtils.encodeURIComponent(SharedUtils.getWxCurl(this)));
    }

    @Override
    public void setDatas() {
        // Both clients are created before getCustomerOnline starts the flow that loads a page,
        // since page navigations use iwxapi and mTencent.
        iwxapi = WXAPIFactory.createWXAPI(this, "YOUR_WX_APP_ID");
        mTencent = Tencent.createInstance("YOUR_QQ_APP_ID", this);
        getCustomerOnline();
        selectorStyle = PictureUtils.getPictureSelectorStyle(this);
        imageEngine = GlideEngine.createGlideEngine();
    }

    @Override
    public void ResumeDatas() {
        // Clears the stored unread-message count on each resume.
        SharedUtils.setUnreadMsgNum(this, 0);
    }

    //查看客服是否在线
    private void getCustomerOnline() {
        // Points otherApiService at the status service; onSuccess below turns its body into a
        // CUSTOMERONLINE message.
        initOtherApi("https://api.service-status.example/");//七鱼
        sendParams(otherApiService.customerOnline(), 1);
        // Timeout: if no answer has been handled within 1500 ms, this empty message loads the chat
        // link by default.
        handler.sendEmptyMessageDelayed(CUSTOMERONLINE, 1500);
    }

    //组装用户信息
    private void setUseInfo() {
        // Each UseBean becomes one key/value row, and Gson writes the list as key/val objects into
        // the chat link.
        UseBean useBean = new UseBean();
        useBean.setKey("昵称");
        useBean.setVal(nickname);
        listUses.add(useBean);
        useBean = new UseBean();
        useBean.setKey("手机号");
        useBean.setVal(UserUtils.userBean.getBinding() != null &&
                !TextUtils.isEmpty(UserUtils.userBean.getBinding().getMobile()) ? UserUtils.userBean.getBinding().getMobile() : "未绑定");
        listUses.add(useBean);
        useBean = new UseBean();
        useBean.setKey("会员");
        // The status is member when isUserVip holds, expired when VIP records exist but isUserVip
        // fails, and ordinary when there are no records.
        useBean.setVal((UserUtils.userBean.getVip() != null && UserUtils.userBean.getVip().size() > 0) ?
                (isUserVip() ? "会员用户" : "到期用户") : "普通用户");
        listUses.add(useBean);

        if (UserUtils.userBean.getVip() != null && UserUtils.userBean.getVip().size() > 0) {
            //累计次数
            int record = 0, num = 0, mnum = 0;//次数
            long vTime = 0, mTime = 0, eTime = 0;//天数,及最大到期时间
            useBean = new UseBean();
            useBean.setKey("类型");
            int sizeA = UserUtils.userBean.getVip().size();
            for (int i = 0; i < sizeA; i++) {
                record = record + UserUtils.userBean.getVip().get(i).getRecord();
                // A record whose vipId is not in listVips still counts toward record and eTime but
                // adds nothing else.
                VipBean vipBean = getVip(UserUtils.userBean.getVip().get(i).getVipId());
                if (UserUtils.userBean.getVip().get(i).getEndTime() > eTime) {//最大到期时间
                    eTime = UserUtils.userBean.getVip().get(i).getEndTime();
                }
                if (vipBean != null) {
                    if (vipBean.getNum() > num) {//获取最多可以次数
                        num = vipBean.getNum();
                    }
                    if (vipBean.getVaildTime() > mTime) {//最长时间
                        mTime = vipBean.getVaildTime();
                    }
                    if (DateUtils.getCurrentTime(true) < UserUtils.userBean.getVip().get(i).getEndTime()) {//没有过期统计
                        mnum = mnum + vipBean.getNum();
                        if (vipBean.getVaildTime() > vTime) {//最大vip类型
                            vTime = vipBean.getVaildTime();
                        }
                    }
                }
            }
            // With no unexpired known type, vTime is 0, so the longest type ever held decides the
            // label. Example: an unexpired type with num 5 and valid time 7776000 plus an expired
            // one with num 10 and 31104000 gives vTime 7776000, the quarterly label, and the
            // permission "5次/天".
            vTime = vTime <= 0 ? mTime : vTime;
            // Thresholds are checked from largest down: lifetime, yearly, quarterly, and monthly
            // for anything below 7776000.
            useBean.setVal(vTime >= 948672000L ? "终身会员" : (vTime >= 31104000L ? "年度会员" : (vTime >= 7776000 ? "季度会员" : "月度会员")));//会员类型
            listUses.add(useBean);

            useBean = new UseBean();
            useBean.setKey("权限");
            // The lifetime threshold also means unlimited use; otherwise the unexpired total is
            // shown, or the highest single count when nothing is unexpired.
            useBean.setVal(vTime >= 948672000L ? "无限使用" : ((mnum > 0 ? mnum : num) + "次/天"));//权限
            listUses.add(useBean);

            useBean = new UseBean();
            useBean.setKey("记录");
            useBean.setVal(record + "次");//记录
            listUses.add(useBean);

            useBean = new UseBean();
            useBean.setKey("到期");
            // The end time is scaled by 1000 before formatting.
            useBean.setVal(DateUtils.stampToDate(DateUtils.dayDateFormat, eTime * 1000));//日期
            listUses.add(useBean);
        }
    }


    /**
     * Linear search of the cached VIP types by id; it returns the first match, or null for a null
     * or empty list or an unknown id.
     */
    private VipBean getVip(int id) {
        if (listVips != null && listVips.size() != 0) {
            int sizeA = listVips.size();
            for (int i = 0; i < sizeA; i++) {
                if (listVips.get(i).getId() == id) {
                    return listVips.get(i);
                }
            }
        }
        return null;
    }


    //设置浏览器属性
    private void setWebViewParams() {
        WebSettings settings = webCustomer.getSettings();
        settings.setJavaScriptEnabled(true);//javascript允许
        settings.setAppCachePath(getApplicationContext().getCacheDir().getAbsolutePath()); //缓存的路径
        settings.setCacheMode(WebSettings.LOAD_DEFAULT); //设置缓存级别
        settings.setDatabaseEnabled(true);//支持数据库,localStorage必须
        settings.setDomStorageEnabled(true);//允许DOM存储
        settings.setUseWideViewPort(true);//设定支持viewport
        settings.setLoadWithOverviewMode(true);   //自适应屏幕
        //启动文件访问
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            // File access is switched on only from Android 10 onward.
            settings.setAllowFileAccess(true);//用于设置webview访问文件
        }
        //允许插件(Flash等)
        settings.setPluginState(WebSettings.PluginState.ON);
        // The progress bar shows when a page starts, hides when it finishes, and tracks progress
        // through the chrome client.
        webCustomer.setWebViewClient(new WebViewClient() {
            public void onPageFinished(WebView webview, String url) {
                super.onPageFinished(webview, url);
                pbCash.setVisibility(View.GONE);
            }

            public void onPageStarted(WebView webview, String url, Bitmap favicon) {
                super.onPageStarted(webview, url, favicon);
                pbCash.setVisibility(View.VISIBLE);
            }

            // Every non-empty URL first goes to goHandleFile, which may offer a download. QQ and
            // WeChat schemes then open those apps, AI slide links open SlideAiActivity, and WeChat
            // customer-service links call openWxCustomer. Only URLs containing the chat client
            // path fall through to super and load in the page; returning true keeps every other
            // URL out of the WebView.
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                if (!TextUtils.isEmpty(url)) {
                    goHandleFile(url);//跳转处理
                    if (url.startsWith("mqqwpa://")) { // 处理启动QQ
                        if (mTencent.isQQInstalled(CustomerOnlineActivity.this)) {
                            startActivity(new Intent("android.intent.action.VIEW", Uri.parse(url)));
                        } else {
                            ToastUtils.show(CustomerOnlineActivity.this, "未安装QQ");
                        }
                    } else if (url.startsWith("weixin://")) { // 处理启动微信
                        Intent i = new Intent();
                        i.setAction(Intent.ACTION_VIEW);
                        i.setData(Uri.parse(url));
                        Jump(i);
                    } else if (url.startsWith("https://aippt")) {//跳转到AI幻灯片页面
                        Jump(SlideAiActivity.class);
                    } else if (url.startsWith("wxcustomer://") || url.equals(SharedUtils.getWxCurl(CustomerOnlineActivity.this))) {//跳转到微信客服页面
                        openWxCustomer();
                    } else {
                        if (url.indexOf("qiyukf.com/client") > -1) {
                            return super.shouldOverrideUrlLoading(view, url);
                        }
                    }
                }
                return true;
            }

            // Same routing as the String overload, used for the request-based callback from API
            // 24; keep the two in step when changing either.
            @TargetApi(Build.VERSION_CODES.N)
            @Override
            public boolean shouldOverrideUrlLoading(WebView webview, WebResourceRequest request) {
                if (!TextUtils.isEmpty(request.getUrl().toString())) {
                    goHandleFile(request.getUrl().toString());//跳转处理
                    if (request.getUrl().toString().startsWith("mqqwpa://")) { // 处理启动QQ
                        if (mTencent.isQQInstalled(CustomerOnlineActivity.this)) {
                            startActivity(new Intent("android.intent.action.VIEW", Uri.parse(request.getUrl().toString())));
                        } else {
                            ToastUtils.show(CustomerOnlineActivity.this, "未安装QQ");
                        }
                    } else if (request.getUrl().toString().startsWith("weixin://")) { // 处理启动微信
                        Intent i = new Intent();
                        i.setAction(Intent.ACTION_VIEW);
                        i.setData(Uri.parse(request.getUrl().toString()));
                        Jump(i);
                    } else if (request.getUrl().toString().startsWith("https://aippt")) {//跳转到AI幻灯片页面
                        Jump(SlideAiActivity.class);
                    } else if (request.getUrl().toString().startsWith("wxcustomer://") || request.getUrl().toString().equals(SharedUtils.getWxCurl(CustomerOnlineActivity.this))) {//跳转到微信客服页面
                        openWxCustomer();
                    } else {
                        if (request.getUrl().toString().indexOf("qiyukf.com/client") > -1) {
                            return super.shouldOverrideUrlLoading(webview, request);
                        }
                    }
                }
                return true;
            }
        });

        webCustomer.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                super.onProgressChanged(view, newProgress);
                pbCash.setProgress(newProgress);
            }


            @Override
            public void onPermissionRequest(PermissionRequest request) {
                super.onPermissionRequest(request);
            }


            @Override
            public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback, FileChooserParams fileChooserParams) {
                if (fileChooserParams == null || filePathCallback == null) {//判断参数
                    if (filePathCallback != null) {
                        filePathCallback.onReceiveValue(null);
                    }
                } else {
                    Intent fileIntent = fileChooserParams.createIntent();
                    uploadValueCallback = filePathCallback;
                    if (fileIntent.getType().toLowerCase().equals("image/*")) {
                        goSelectPicture(CUSTOMER_PIC);
                    } else if (fileIntent.getType().toLowerCase().equals("video/*")) {
                        goSelectPicture(CUSTOMER_VIDEO);
                    } else if (fileIntent.getType().equals("*/*")) {
                        goSelectPicture(CUSTOMER_DOC);
                    } else {
                        filePathCallback.onReceiveValue(null);
                    }
                }
                return true;

            }

            @Override
            public void onReceivedTitle(WebView view, String title) {
                super.onReceivedTitle(view, title);
                // Page titles replace the header unless they are empty or contain the
                // support-center host fragment.
                if (!TextUtils.isEmpty(title) && title.indexOf("support-center.") < 0) {
                    topTitleView.setTitle(title);
                }
            }
        });

    }

    //打开微信客服
    private void openWxCustomer() {
        // When the installed WeChat reports a support API below the constant, nothing opens;
        // otherwise the chat opens with the stored corp id and link.
        if (!iwxapi.isWXAppInstalled()) {
            ToastUtils.show(CustomerOnlineActivity.this, "未安装微信");
            return;
        }
        if (iwxapi.getWXAppSupportAPI() >= 671090490) {
            WXOpenCustomerServiceChat.Req openCustomerServiceChat = new WXOpenCustomerServiceChat.Req();
            openCustomerServiceChat.corpId = SharedUtils.getWxCorpId(CustomerOnlineActivity.this);//corp id
            openCustomerServiceChat.url = SharedUtils.getWxCurl(CustomerOnlineActivity.this);//url
            iwxapi.sendReq(openCustomerServiceChat);
        }
    }

    //处理当前访问文件链接
    private void goHandleFile(String it) {
        // Offers a download only when the URL ends in a listed office or PDF extension and has a
        // ?download= part whose decoded value leaves a file name; otherwise it returns silently.
        // Example: a URL ending "?download=docs%2Freport.pdf" gives format pdf, the decoded value
        // "docs/report.pdf" and the name "report.pdf".
        if (TextUtils.isEmpty(it)) {
            return;
        }
        String format = "";
        // ".ppt" does not match a ".pptx" ending, so the order of checks does not matter; all
        // comparisons use the lowercase URL.
        if (it.toLowerCase().endsWith(".ppt")) {
            format = "ppt";
        } else if (it.toLowerCase().endsWith(".pptx")) {
            format = "pptx";
        } else if (it.toLowerCase().endsWith(".doc")) {
            format = "doc";
        } else if (it.toLowerCase().endsWith(".docx")) {
            format = "docx";
        } else if (it.toLowerCase().endsWith(".xls")) {
            format = "xls";
        } else if (it.toLowerCase().endsWith(".xlsx")) {
            format = "xlsx";
        } else if (it.toLowerCase().endsWith(".pdf")) {
            format = "pdf";
        }
        if (!TextUtils.isEmpty(format)) {
            int idx = it.toLowerCase().indexOf("?download=");//尝试获取文件名
            if (idx >= 0) {
                // 10 is the length of "?download=", so the name is everything after it up to the
                // end of the URL.
                String name = it.substring(idx + 10);
                if (!TextUtils.isEmpty(name)) {
                    name = EncodingUtils.decodeURIComponent(name);
                    // getName drops any directory part of the decoded value.
                    name = new File(name).getName();
                    if (TextUtils.isEmpty(name)) {
                        return;
                    }
                    String finalFormat = format;
                    String finalName = name;
                    new XPopup.Builder(CustomerOnlineActivity.this)
                            .asConfirm("操作提醒", "确定是否要下载当前文档？", new OnConfirmListener() {
                                @Override
                                public void onConfirm() {
                                    downDoc(it, finalFormat, finalName);
                                }
                            }).show();
                }
            }
        }
    }

    private void downDoc(String it, String format, String name) {
        showLoadingTitle("下载中...");
        KdocData kdocData = new KdocData();
        kdocData.setFormat(format);
        // Strips ".format" from the name: "report.pdf" with pdf gives 10 - 3 - 1 = 6 characters,
        // "report". The name must end with the extension.
        kdocData.setName(name.substring(0, name.length() - format.length() - 1));
        kdocData.setName(true);
        // If a file with that name already exists, a timestamp from dxformatter is appended
        // instead of overwriting it.
        if (FileUtils.isFileExist(basePath + kdocData.getName() + "." + kdocData.getFormat())) {
            kdocData.setName(kdocData.getName() + FileDocUtils.dxformatter.format(new Date(System.currentTimeMillis())));
        }
        // An identity encoding asks the server for uncompressed bytes, so the saved file is the
        // document itself.
        FileDownloader.getImpl().create(it)
                .addHeader("Accept-Encoding", "identity")
                .setPath(basePath + kdocData.getName() + "." + kdocData.getFormat())
                .setListener(new FileDownloadListener() {
                    @Override
                    protected void pending(BaseDownloadTask task, int soFarBytes, int totalBytes) {
                    }

                    @Override
                    protected void progress(BaseDownloadTask task, int soFarBytes, int totalBytes) {
                    }

                    @Override
                    protected void completed(BaseDownloadTask task) {
                        // Success is judged by the file existing at the target path; the record is
                        // then marked saved and posted on EventBus for listeners.
                        if (FileDocUtils.isFileExist(basePath + kdocData.getName() + "." + kdocData.getFormat())) {
                            showToast("已下载保存到文档");
                            kdocData.setSaveStatus(true);
                            EventBus.getDefault().post(kdocData);
                        } else {
                            showToast("下载失败！");
                        }
                    }

                    @Override
                    protected void paused(BaseDownloadTask task, int soFarBytes, int totalBytes) {
                    }

                    @Override
                    protected void error(BaseDownloadTask task, Throwable e) {
                        showToast("下载失败！");
                    }

                    @Override
                    protected void warn(BaseDownloadTask task) {
                    }
                }).start();
    }

    /**
     * Sends two delayed messages: the loading title hides after 100 ms, then the text is toasted
     * after 500 ms through the CUSTOMER_VIDEO case.
     */
    private void showToast(String it) {
        msg = new Message();
        msg.what = CUSTOMER_VIDEO;
        msg.obj = it;
        handler.sendEmptyMessageDelayed(CUSTOMER_DOC, 100);
        handler.sendMessageDelayed(msg, 500);
    }


    //选择图片或者视频路径
    private void goSelectPicture(int isPhoto) {
        // Maps the request code to the popup's type: 1 for picture, 2 for video, 3 for document.
        openFileView.setType(isPhoto == CUSTOMER_PIC ? 1 : (isPhoto == CUSTOMER_VIDEO ? 2 : 3));
        new XPopup.Builder(CustomerOnlineActivity.this)
                .setPopupCallback(new SimpleCallback() {
                    @Override
                    public void onDismiss(BasePopupView popupView) {
                        // isPicture is set by onTakePhoto or onSelectPhoto when the user picks an
                        // option; if the popup closes without one, the pending web request gets
                        // null. The flag is reset after every dismiss.
                        if (!isPicture) {//关闭窗口
                            onUplaodReceiveValue(null);
                        }
                        isPicture = false;
                    }
                })
                .asCustom(openFileView)
                .show();
    }

    //进入选择器页面
    private void goPictureSelector(int isPhoto) {
        // CUSTOMER_PIC and CUSTOMER_VIDEO open the camera, 2001 opens the video gallery and any
        // other value opens the image gallery; both paths send their result through launcher.
        PictureSelector pictureSelector = PictureSelector.create(CustomerOnlineActivity.this);
        PictureSelectionCameraModel cameraModel = null;
        PictureSelectionModel selectionModel = null;
        if (isPhoto == CUSTOMER_PIC) {//相机拍照图片
            cameraModel = pictureSelector.openCamera(SelectMimeType.ofImage());
        } else if (isPhoto == CUSTOMER_VIDEO) {//相机拍摄视频
            cameraModel = pictureSelector.openCamera(SelectMimeType.ofVideo());
        } else if (isPhoto == 2001) {//获取视频
            selectionModel = pictureSelector.openGallery(SelectMimeType.ofVideo());
        } else {//打开相册图片
            selectionModel = pictureSelector.openGallery(SelectMimeType.ofImage());
        }
        if (selectionModel != null) {
            // Single selection with direct return means the picker closes on the first choice.
            selectionModel.setSelectorUIStyle(selectorStyle)
                    .setImageEngine(imageEngine)// 设置图片加载引擎
                    .setCropEngine(new ImageCropEngine())// 设置裁剪引擎
                    .setCompressEngine(new ImageCropCompressEngine())// 设置压缩引擎
                    .setSandboxFileEngine(new MeSandboxFileEngine())// 可以将SDK内部相关文件拷贝至App的私有目录
                    .setSelectionMode(SelectModeConfig.SINGLE)// 设置选择模式，单选
                    .isDirectReturnSingle(true)  // 单选模式下直接返回
                    .isDisplayCamera(false)// 是否显示拍照按钮
                    .isPreviewImage(true)// 是否可预览图片
                    .isDisplayTimeAxis(false)// 是否显示时间轴
                    .setImageSpanCount(3)
                    .isGif(true)// 是否显示gif图片
                    .forResult(launcher);
        } else if (cameraModel != null) {
            cameraModel.setCropEngine(new ImageCropEngine())// 设置裁剪引擎
                    .setCompressEngine(new ImageCropCompressEngine())// 设置压缩引擎
                    .setSandboxFileEngine(new MeSandboxFileEngine())// 可以将SDK内部相关文件拷贝至App的私有目录
                    .forResultActivity(launcher);
        }
    }


    @Override
    public void setListener() {
        topTitleView.setOnTopSearchListener(this);
        openFileView.setOnOPenFileListener(this);
    }

    @Override
    public void onSuccess(Response call, int method, Object bean) {
        super.onSuccess(call, method, bean);
        msg = new Message();
        if (call.body() instanceof QiyuCustomerOnlineBean) {
            msg.what = CUSTOMERONLINE;
        }
        msg.obj = call.body();
        handler.sendMessage(msg);
    }


    @Override
    public void onBack() {
        finish();
    }

    @Override
    protected void onActivityResult(ActivityResult it) {
        // With OK, a document result goes to goHandleFile(Intent) and a media result is read from
        // the picker; cancel answers null. isSelectFile is cleared afterwards so the next result
        // is read as media by default.
        int resultCode = it.getResultCode();
        if (resultCode == Activity.RESULT_OK) {
            if (isSelectFile) {//选择文档
                if (it.getData() != null) {
                    goHandleFile(it.getData());
                } else {
                    onUplaodReceiveValue(null);//直接返回null 回调给页面
                    ToastUtils.show(CustomerOnlineActivity.this, "选择文件错误！");
                }
            } else {//选择图片和视频
                ArrayList<LocalMedia> result = PictureSelector.obtainSelectorList(it.getData());
                goUploadImgAndVideo(result);
            }
        } else if (resultCode == Activity.RESULT_CANCELED) {
            onUplaodReceiveValue(null);//直接返回null 回调给页面
        }
        isSelectFile = false;
    }

    //添加到本地文档
    private void goHandleFile(Intent data) {
        try {
            KdocData kdocData = (KdocData) data.getSerializableExtra("kdocData");
            String filePaths = "";
            if (kdocData == null) {
                String imgPath = UriUtils.getFileAbsolutePath(CustomerOnlineActivity.this, data.getData());
                if (!TextUtils.isEmpty(imgPath) && FileUtils.isFileExist(imgPath)) {//存在
                    filePaths = imgPath;
                } else {
                    onUplaodReceiveValue(null);//直接返回null 回调给页面
                    ToastUtils.show(CustomerOnlineActivity.this, "选择文件不存在");
                    return;
                }
            } else {
                filePaths = kdocData.getBasePath() + kdocData.getName() + "." + kdocData.getFormat();
            }
            onUplaodReceiveValue(new Uri[]{filePaths.toLowerCase().startsWith("content://") ? Uri.parse(filePaths) : Uri.fromFile(new File(filePaths))});
        } catch (Exception e) {
            onUplaodReceiveValue(null);//直接返回null 回调给页面
        }
    }

    //选择图片和上传视频
    private void goUploadImgAndVideo(ArrayList<LocalMedia> result) {
        // Path preference is sandbox copy, then cropped, then real, then original. Items with no
        // path are skipped, and if none yields a path the page gets null.
        if (result == null || result.size() == 0) {
            onUplaodReceiveValue(null);//直接返回null 回调给页面
            return;
        }
        boolean isUpload = false;
        for (LocalMedia media : result) {
            String path = null;
            if (!TextUtils.isEmpty(media.getSandboxPath())) {//沙盒路径
                path = media.getSandboxPath();
            } else if (!TextUtils.isEmpty(media.getCutPath())) {//裁剪路径
                path = media.getCutPath();
            } else if (!TextUtils.isEmpty(media.getRealPath())) {//真正路径
                path = media.getRealPath();
            } else if (!TextUtils.isEmpty(media.getPath())) {//原始路径
                path = media.getPath();
            }
            if (!TextUtils.isEmpty(path)) {
                onUplaodReceiveValue(new Uri[]{path.toLowerCase().startsWith("content://") ? Uri.parse(path) : Uri.fromFile(new File(path))});
                isUpload = true;
            }
        }
        if (!isUpload) {//为空
            onUplaodReceiveValue(null);
        }
    }


    private void onUplaodReceiveValue(Uri[] uri) {
        try {
            // Exceptions thrown by the page's callback are swallowed, so a failed answer does not
            // reach the caller.
            if (uploadValueCallback != null) {
                uploadValueCallback.onReceiveValue(uri);//回调给页面
            }
        } catch (Exception e) {
        }
    }

    //照相
    @Override
    public void onTakePhoto(int it) {
        // Type 3 opens DocManagerActivity in select mode at the root folder; other types need the
        // CAMERA permission before goPictureSelector, otherwise the permission popup explains why.
        isPicture = true;
        if (it == 3) {//文档
            isSelectFile = true;
            intent = new Intent(this, DocManagerActivity.class);
            intent.putExtra("title", "选择文档");
            intent.putExtra("id", SharedUtils.getRootFolderID(this));
            intent.putExtra("isSelect", true);
            launch(intent);
            return;
        }
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED) {
            goPictureSelector(it);
        } else {//没有权限
            showPermission(2, "在选择拍照或录像时用到相机功能", it);
        }
    }

    //相册
    @Override
    public void onSelectPhoto(int it) {
        isPicture = true;
        if (it == 3) {//文档
            isSelectFile = true;
            intent = new Intent(Intent.ACTION_GET_CONTENT);
            intent.setType("application/*");
            intent.addCategory(Intent.CATEGORY_OPENABLE);
            launch(intent);
            return;
        }

        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED &&
                ActivityCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
            goPictureSelector(it);//存储权限
        } else {//没有权限
            showPermission(1, "在选择相册时需要用到存储空间", it);
        }
    }


    private void showPermission(int type, String text, int it) {
        // Type 2 selects the camera icon and title, and any other type selects storage.
        permissionView.setData("获取权限提醒", type == 2 ? R.mipmap.icon_permission_camera : R.mipmap.icon_permission_file
                , type == 2 ? "相机权限" : "存储权限", text);
        permissionView.setOnPermissionListener(new PermissionView.OnPermissionListener() {
            @Override
            public void onAgreeYes() {
                // Agreeing sets isPicture so the dismiss callback keeps the request pending, then
                // opens goPictureSelector with the same type; closing without agreeing answers
                // null on dismiss.
                isPicture = true;
                if (type == 2) {
                    goPictureSelector(it);//相机权限
                } else {
                    goPictureSelector(it);//存储权限
                }
            }

            @Override
            public void onAgressNo() {
            }
        });
        new XPopup.Builder(CustomerOnlineActivity.this)
                .setPopupCallback(new SimpleCallback() {
                    @Override
                    public void onDismiss(BasePopupView popupView) {
                        super.onDismiss(popupView);
                        if (!isPicture) {//关闭窗口
                            onUplaodReceiveValue(null);
                        }
                        isPicture = false;
                    }
                })
                .dismissOnBackPressed(false)
                .dismissOnTouchOutside(true)
                .asCustom(permissionView)
                .show();
    }

    @Override
    public void onRightClick() {

    }

    @Override
    public void onClick(View it) {

    }

    //用户详情
    private class UseBean {
        /**
         * key is the row label and val its value; these field names become the JSON keys sent to
         * the chat page.
         */
        private String key;//key
        private String val;//全称

        public String getKey() {
            return key;
        }

        public void setKey(String key) {
            this.key = key;
        }

        public String getVal() {
            return val;
        }

        public void setVal(String val) {
            this.val = val;
        }
    }
}
