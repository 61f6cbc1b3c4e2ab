package cn.cytara.activity;

import android.Manifest;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import cn.cytara.sousuilib.base.activity.BaseActivity;
import cn.cytara.sousuilib.bean.OrderStatusBean;
import cn.cytara.sousuilib.bean.UserDownBean;
import cn.cytara.view.DownProgressDialog;
import cn.cytara.dialog.PayDialog;
import cn.cytara.sousuilib.permissions.RxPermissions;
import cn.cytara.sousuilib.utils.SharedUtils;
import cn.cytara.sousuilib.utils.UserContants;

import com.download.library.DownloadImpl;
import com.download.library.DownloadListenerAdapter;
import com.download.library.DownloadingListener;
import com.download.library.Extra;
import com.google.gson.Gson;
import com.just.agentweb.AgentWeb;
import com.just.agentweb.DefaultWebClient;
import com.liulishuo.filedownloader.BaseDownloadTask;
import com.liulishuo.filedownloader.FileDownloadListener;
import com.liulishuo.filedownloader.FileDownloader;
import com.longtu.base.util.FileUtils;
import com.longtu.base.util.StringUtils;
import com.longtu.base.util.ToastUtils;
import com.selredex.activity.R;

import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.HashMap;
import java.util.Map;

import retrofit2.Response;

public class WebOrderActivity extends BaseActivity implements PayDialog.PayListener {

    /**
     * Static and public, so other screens can read it. Handler case 1 sets it to true once a paid
     * order is reported, and nothing in this class sets it back to false.
     */
    public static boolean payStatus = false;
    private String url;
    /**
     * Set when the checkout page finishes loading. onPause then loads the payment status page, and
     * ResumeDatas clears the flag and shows the payment dialog, so one checkout visit gives one
     * dialog.
     */
    private boolean wxPay = false;
    /**
     * These are read from the Intent and default to 0. An orderId of 0 is left out of the download
     * request, and a keyId of 0 turns off the album link.
     */
    private int orderId,keyId,goodsId;
    private String title;
    /**
     * True while an order-status request is in flight. It lets repeated page-finished events for
     * the status page send only one request, and handler case 1 clears it when the reply arrives.
     */
    private boolean orderStatus = false;
    private OrderStatusBean orderStatusBean;
    /**
     * Several callbacks share this field, but each one assigns a new Message before filling it in.
     * Reusing the field therefore never changes a message that is already queued.
     */
    private Message msg;
    private AgentWeb mAgentWeb;
    private RxPermissions rxPermissions;
    private String fileName;
    private DownProgressDialog downProgressDialog;
    /**
     * Chooses the downloader for the next download address. A value of 2 uses downFileTwo; any
     * other value uses downFileOne.
     */
    private int downPass = 1;
    private UserDownBean userDownBean;
    private PayDialog payDialog;
    /**
     * Makes getDownAddr return early. It is set when a download address arrives and cleared once
     * the download reports its size (code 3), finishes (code 5), or turns out to exist already.
     * The guard therefore covers only the time from the request to the first download callback.
     */
    private boolean isDowning = false;
    private RelativeLayout layout_web;

    @Override
    public void setContentView() {
        super.setContentView(R.layout.activity_web_order);
    }
    /**
     * Created in a field initializer, which runs on the main thread, so every message is handled
     * on the UI thread. Callbacks from the download libraries and the network layer post here
     * before they touch dialogs or flags.
     */
    private Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what){
                // The order-status reply. It clears the in-flight flag first, so a later load of
                // the status page can query again even if the reply is null or reports an error.
                case 1:
                    orderStatus = false;
                    orderStatusBean = (OrderStatusBean) msg.obj;
                    if(orderStatusBean!=null){
                        if(orderStatusBean.getStateCode()==0){
                            if(orderStatusBean.getData()!=null){
                                if(orderStatusBean.getData().getStatus()==1){
                                    payStatus = true;
                                    // Type 3 orders carry updated VIP data. The data is copied
                                    // into the in-memory user and also saved as JSON, so it is
                                    // still there after a restart.
                                    if(orderStatusBean.getData().getType() == 3){
                                        if(UserContants.userBean!=null && orderStatusBean.getData().getUserVip()!=null){
                                            UserContants.userBean.setUservip(orderStatusBean.getData().getUserVip());
                                            SharedUtils.setUserInfo(WebOrderActivity.this, new Gson().toJson(UserContants.userBean));
                                        }
                                    }
                                }
                            }
                        }
                    }
                    break;
                // The download-address reply. A download starts only when stateCode is 0 and the
                // address is not empty. Any other stateCode shows the server's message, and an
                // empty address does nothing.
                case 2:
                    userDownBean = (UserDownBean) msg.obj;
                    if(userDownBean!=null){
                        if(userDownBean.getStateCode()==0){
                            if(userDownBean.getData()!=null){
                                if(!StringUtils.isEmpty(userDownBean.getData().getDownAddr())){
                                    isDowning=true;
                                    if(downPass==2){
                                        downFileTwo(userDownBean.getData().getDownAddr());
                                    }else {
                                        downFileOne(userDownBean.getData().getDownAddr());
                                    }
                                }
                            }
                        }else {
                            ToastUtils.show(WebOrderActivity.this,  userDownBean.getMsg());
                        }
                    }
                    break;
                // A download has started, and msg.obj holds its total size. Any exception here,
                // including one from a missing dialog, is swallowed so the UI thread keeps
                // running.
                case 3:
                    try{
                        if(downProgressDialog!=null){
                            if(!downProgressDialog.isShowing()){
                                downProgressDialog.show();
                            }
                        }
                        isDowning = false;
                        downProgressDialog.setMax((Integer) msg.obj);
                    }catch (Exception e){}
                    break;
                // The progress bar's maximum only grows. For example, with max 4000 and total 5000
                // the maximum becomes 5000, but a later total of 3000 leaves it at 5000.
                case 4:
                    try{
                        Map<String,Integer> map = (Map<String,Integer>) msg.obj;
                        if(map.containsKey("total")){
                            if(downProgressDialog.getMax()<map.get("total")){
                                downProgressDialog.setMax(map.get("total"));
                            }
                        }
                        if(map.containsKey("progress")){
                            downProgressDialog.setProgress(map.get("progress"));
                        }
                    }catch (Exception e){}
                    break;
                // The download has ended, successfully or not. The flag is cleared so a new
                // download can be requested.
                case 5:
                    isDowning = false;
                    if(downProgressDialog!=null){
                        if(downProgressDialog.isShowing()){
                            downProgressDialog.dismiss();
                        }
                    }
                    break;
            }
        }
    };

    @Override
    public void initViews() {
        layout_web = (RelativeLayout)findViewById(R.id.layout_web);
    }

    @Override
    public void initDatas() {
        url = getIntent().getStringExtra("url");
        // hosts written into the code (*.example) go to the one server setting
        url = com.telririx.bklib.utils.SharedUtils.toServerUrl(this, url);
        title = getIntent().getStringExtra("title");
        orderId = getIntent().getIntExtra("orderId",0);
        keyId = getIntent().getIntExtra("keyId",0);
        goodsId = getIntent().getIntExtra("goodsId",0);
        if(!StringUtils.isEmpty(title)){
            setTitle(title);
        }
        // Places the WebView to fill layout_web with a custom error page and strict security
        // checks. DERECT opens other pages inside this same view.
        mAgentWeb = AgentWeb.with(this)
                .setAgentWebParent(layout_web, new LinearLayout.LayoutParams(-1, -1))
                .useDefaultIndicator()
                .setWebChromeClient(webChromeClient)
                .setWebViewClient(createWebviewClient())
                .setMainFrameErrorView(R.layout.agentweb_error_page, -1)
                .setSecurityType(AgentWeb.SecurityType.STRICT_CHECK)
                .setOpenOtherPageWays(DefaultWebClient.OpenOtherPageWays.DERECT)
                .createAgentWeb()
                .ready()
                .go(url);
        mAgentWeb.getWebCreator().getWebView().setOverScrollMode(WebView.OVER_SCROLL_NEVER);
        mAgentWeb.getWebCreator().getWebView().setVerticalScrollBarEnabled(false);
    }

    @Override
    public void setDatas() {
        // The dialogs and the permission helper are created here. The Handler, the WebView client
        // and the payment callbacks all expect them to be non-null once pages start loading.
        downProgressDialog = new DownProgressDialog(this);
        rxPermissions = new RxPermissions(this);
        payDialog = new PayDialog(this);
        payDialog.setPayListener(this);
    }

    @Override
    public void ResumeDatas() {
        // Set by the checkout page and cleared before the dialog is shown, so returning to the
        // screen a second time does not show the dialog again.
        if(wxPay){
            wxPay = false;
            showPay();
        }
    }

    private void showPay(){
        if(payDialog!=null){
            if(!payDialog.isShowing()){
                payDialog.show();
            }
        }
    }

    @Override
    public void setListener() {

    }

    private EditorWebViewClient createWebviewClient() {
        return new EditorWebViewClient();
    }

    public class EditorWebViewClient extends WebViewClient {

        @Override
        public void onPageFinished(WebView view, String urlstr) {
            // Matches the checkout page anywhere in the finished URL, including its query string.
            if(urlstr.indexOf("wx.tenpay.com/cgi-bin/mmpayweb-bin/checkmweb")>-1){
                wxPay = true;
            }
            // The status URL is rebuilt in the same way as in goComplete and in the request-based
            // override. That is why a status page loaded through either of those paths matches
            // here and sends the status request.
            if(urlstr.indexOf(com.telririx.bklib.utils.SharedUtils.toServerUrl(WebOrderActivity.this, "http://m.app.shop.example/pages/order/status?id="+orderId))>-1){
                if(!orderStatus){
                    orderStatus = true;
                    getOrderStatus();
                }
            }
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            if(url.indexOf("down://one")>-1){
                downPass = 1;
                setRxPermissions();
                return true;
            }else if(url.indexOf("down://two")>-1){
                downPass = 2;
                setRxPermissions();
                return true;
            }else if(url.indexOf("down://album")>-1 && keyId>0){
                intent = new Intent(WebOrderActivity.this,AlbumDownListsActivity.class);
                intent.putExtra("orderId",orderId);
                intent.putExtra("keyId",keyId);
                Jump(intent);
                finish();
                return true;
            }else{
                // The decoded result is discarded. Only a decoding exception changes the outcome,
                // by returning false so the WebView loads the URL itself.
                try {
                    URLDecoder.decode(url, "UTF-8");
                } catch (UnsupportedEncodingException e) {
                    return false;
                }
                return super.shouldOverrideUrlLoading(view, url);
            }
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
            try {
                String url = request.getUrl().toString();
                if(!StringUtils.isEmpty(url) && url.indexOf("http://m.app.shop.example/pages/order/status")>-1){
                    view.loadUrl(com.telririx.bklib.utils.SharedUtils.toServerUrl(WebOrderActivity.this, "http://m.app.shop.example/pages/order/status?id="+orderId));
                    return true;
                }
            }catch (Exception e){}
            return super.shouldOverrideUrlLoading(view, request);
        }

    }

    private WebChromeClient webChromeClient = new WebChromeClient() {
        @Override
        public void onReceivedTitle(WebView view, String title) {
            super.onReceivedTitle(view, title);
        }
    };

    /**
     * PayDialog callback that reloads the original order URL, so the payment flow can be started
     * again.
     */
    @Override
    public void goPay() {
        if(!StringUtils.isEmpty(url)){
            mAgentWeb.getWebCreator().getWebView().loadUrl(url);
        }
    }

    /**
     * PayDialog callback that loads the status page. onPageFinished then detects that page and
     * sends the order-status request.
     */
    @Override
    public void goComplete() {
        mAgentWeb.getWebCreator().getWebView().loadUrl(com.telririx.bklib.utils.SharedUtils.toServerUrl(WebOrderActivity.this, "http://m.app.shop.example/pages/order/status?id="+orderId));
    }

    @Override
    public void onClick(View v) {

    }

    private void getOrderStatus(){
        // Request code 0 marks this as the status request. The reply arrives in onSuccess, which
        // tells the two replies apart by their body type.
        sendParams(apiAskService.orderStatus(orderId),0);
    }

    private void setRxPermissions(){
        // The address request is sent only after both storage permissions are granted. A denial
        // shows a toast, and an error is ignored without any message.
        rxPermissions.request(Manifest.permission.WRITE_EXTERNAL_STORAGE,Manifest.permission.READ_EXTERNAL_STORAGE).subscribe(new Observer<Boolean>() {
            @Override
            public void onSubscribe(Disposable d) {}
            @Override
            public void onNext(Boolean aBoolean) {
                if(aBoolean){
                    getDownAddr();
                }else {
                    ToastUtils.show(WebOrderActivity.this,"文件读写权限已被禁止！");
                }
            }
            @Override
            public void onError(Throwable e) {}
            @Override
            public void onComplete() {}
        });
    }


    private void getDownAddr(){
        // Drops the tap while an address request is still in flight. goodsId is always sent, and
        // orderId only when it is positive.
        if(isDowning){
            return;
        }
        params = new HashMap<>();
        params.put("goodsId",goodsId+"");
        if(orderId>0){
            params.put("orderId",orderId+"");
        }
        sendParams(apiAskService.userDown(params),1);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Runs when the screen goes into the background, for example while another app handles the
        // payment. The WebView switches to the payment status page so that page is showing on
        // return.
        if(wxPay){
            mAgentWeb.getWebCreator().getWebView().loadUrl(com.telririx.bklib.utils.SharedUtils.toServerUrl(WebOrderActivity.this, "http://m.app.shop.example/pages/wxpay/status"));
        }
    }



    @Override
    public void onSuccess(Response response, int Resid) {
        super.onSuccess(response, Resid);
        msg = new Message();
        if(response.body() instanceof OrderStatusBean){
            msg.what = 1;
        }else if(response.body() instanceof UserDownBean){
            msg.what = 2;
        }
        msg.obj = response.body();
        handler.sendMessage(msg);
    }

    private void goDocs(){
        intent = new Intent(WebOrderActivity.this,MyDocsActivity.class);
        intent.putExtra("fileName",fileName);
        Jump(intent);
    }

    /**
     * Replaces both slash types so a title cannot create subdirectories. For example, "A/B\C"
     * becomes "A_B_C".
     */
    private static String toFileName(String name){
        return name.replace('/', '_').replace('\\', '_');
    }

    private void downFileTwo(String url){
        fileName = toFileName((!StringUtils.isEmpty(userDownBean.getData().getTitle())?userDownBean.getData().getTitle():"示例网")+"(www.shop.example)"+url.substring(url.lastIndexOf(".")));
        String path = Environment.getExternalStorageDirectory()+"/示例/"+fileName;
        // API 29 and above use the app-specific external directory, because scoped storage limits
        // writing to the shared root.
        if (Build.VERSION.SDK_INT >= 29) {
            path = this.getExternalFilesDir(null) + "/doc/" + fileName;
        }
        File file = new File(path);
        // An existing file is not downloaded again. The documents screen opens directly, and the
        // guard flag is cleared by hand because no download callback will do it.
        if(file.exists()){
            isDowning = false;
            goDocs();
            return;
        }
        final String finalPath = path;
        // Downloads go to a temporary temdoc folder with 4 retries, a 60-second block limit and a
        // 10-second connect timeout. The file is copied to finalPath only after it has been
        // checked.
        DownloadImpl.getInstance()
                .with(getApplicationContext())
                .target(new File(getExternalFilesDir(null)+"/temdoc/"))
                .setUniquePath(false)
                .setForceDownload(true)
                .setRetry(4)
                .setBlockMaxTime(1000*60)
                .setConnectTimeOut(1000*10)
                .setDownloadTimeOut(Long.MAX_VALUE)
                .setOpenBreakPointDownload(true)
                .setParallelDownload(true)
                .quickProgress()
                .url(url)
                .enqueue(new DownloadListenerAdapter() {
                    @Override
                    public void onStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength, Extra extra) {
                        super.onStart(url, userAgent, contentDisposition, mimetype, contentLength, extra);
                        msg = new Message();
                        msg.what = 3;
                        // The long content length is narrowed to int, which is the type handler
                        // case 3 casts it to.
                        msg.obj = (int) contentLength;
                        handler.sendMessage(msg);
                    }

                    @Override
                    @DownloadingListener.MainThread
                    public void onProgress(String url, long downloaded, long length, long usedTime) {
                        super.onProgress(url, downloaded, length, usedTime);
                        try{
                            msg = new Message();
                            msg.what = 4;
                            Map<String,Integer> map = new HashMap<>();
                            map.put("progress",(int)downloaded);
                            map.put("total",(int)length);
                            msg.obj = map;
                            handler.sendMessage(msg);
                        }catch (Exception e){}
                    }

                    @Override
                    public boolean onResult(Throwable throwable, Uri path, String url, Extra extra) {
                        handler.sendEmptyMessage(5);
                        // A complete file is one whose size on disk equals the reported content
                        // length. It is copied to its final name and the temporary copy deleted. A
                        // mismatch, including a failed download, deletes the partial file and
                        // shows an error toast.
                        if(new File(path.getPath()).length() == extra.getContentLength()){
                            FileUtils.copyFile(path.getPath(),finalPath);
                            FileUtils.deleteFile(path.getPath());
                            goDocs();
                        }else {
                            FileUtils.deleteFile(path.getPath());
                            ToastUtils.show(WebOrderActivity.this,"错误异常，请重试");
                        }
                        return super.onResult(throwable, path, url, extra);
                    }
                });
    }


    private void downFileOne(String url){
        fileName = toFileName((!StringUtils.isEmpty(userDownBean.getData().getTitle())?userDownBean.getData().getTitle():"示例网")+"(www.shop.example)"+url.substring(url.lastIndexOf(".")));
        String path = Environment.getExternalStorageDirectory()+"/示例/"+fileName;
        if (Build.VERSION.SDK_INT >= 29) {
            path = this.getExternalFilesDir(null) + "/doc/" + fileName;
        }
        // FileDownloader writes straight to the final path. connected and progress feed codes 3
        // and 4, and the other lifecycle callbacks are left empty.
        FileDownloader.getImpl().create(url).setPath(path).setListener(new FileDownloadListener() {
            protected void pending(BaseDownloadTask task, int soFarBytes, int totalBytes) {}
            protected void connected(BaseDownloadTask task, String etag, boolean isContinue, int soFarBytes, int totalBytes) {
                msg = new Message();
                msg.what = 3;
                msg.obj = totalBytes;
                handler.sendMessage(msg);
            }
            protected void progress(BaseDownloadTask task, int soFarBytes, int totalBytes) {
                msg = new Message();
                msg.what = 4;
                Map<String,Integer> map = new HashMap<>();
                map.put("progress",soFarBytes);
                map.put("total",totalBytes);
                msg.obj = map;
                handler.sendMessage(msg);
            }
            protected void blockComplete(BaseDownloadTask task) {}
            protected void retry(BaseDownloadTask task, Throwable ex, int retryingTimes, int soFarBytes) {}
            // Code 5 closes the dialog and clears the flag before the documents screen opens with
            // this fileName.
            protected void completed(BaseDownloadTask task) {
                handler.sendEmptyMessage(5);
                goDocs();
            }
            protected void paused(BaseDownloadTask task, int soFarBytes, int totalBytes) {}
            // On failure the dialog is closed and the flag cleared, so the user can tap the link
            // again.
            protected void error(BaseDownloadTask task, Throwable e) {
                handler.sendEmptyMessage(5);
                ToastUtils.show(WebOrderActivity.this,"错误异常，请重试");
            }
            protected void warn(BaseDownloadTask task) {}
        }).start();
    }



}
