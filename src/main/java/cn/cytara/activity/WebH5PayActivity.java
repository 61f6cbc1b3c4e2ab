/*
 * Shows a store checkout page in a WebView and drives what follows payment. Intercepted page links
 * trigger an order-status query, a download-address query, a WeChat hand-off or an Alipay
 * hand-off. Network replies from onSuccess are sorted by body type into messages for one Handler.
 * That Handler starts DownloadService for a paid item, polls DownloadManager every 25 ms to feed a
 * progress dialog, reacts to a paid order and stores refreshed user data in Contact. Four dialog
 * and service listeners close the loop. They let the user re-pay, confirm a WeChat payment,
 * refresh user info after a recharge, and grant storage permission before the download starts.
 */
package cn.cytara.activity;

import android.Manifest;
import android.app.DownloadManager;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import androidx.core.app.ActivityCompat;
import android.util.Log;
import android.view.View;
import android.webkit.JsPromptResult;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import cn.cytara.base.activity.BaseActivity;
import cn.cytara.bean.GoodsDownBean;
import cn.cytara.bean.GoodsOrderBean;
import cn.cytara.bean.OrderDetailsBean;
import cn.cytara.bean.UserLoginBean;
import cn.cytara.dialog.PayDialog;
import cn.cytara.dialog.PermissionDialog;
import cn.cytara.dialog.RechargeDialog;
import cn.cytara.listener.DownListener;
import cn.cytara.service.DownloadService;
import cn.cytara.utils.Contact;
import cn.cytara.view.DownProgressDialog;

import com.longtu.base.util.StringUtils;
import com.longtu.base.util.ToastUtils;
import com.selredex.activity.R;
import com.telririx.bklib.utils.SharedUtils;

import java.util.HashMap;
import java.util.Map;

import retrofit2.Call;
import retrofit2.Response;

public class WebH5PayActivity extends BaseActivity implements PayDialog.PayListener, DownListener, RechargeDialog.RechargeListener, PermissionDialog.PermissionListener {
    private ProgressBar pbCash;
    private WebView wvWeb;
    private String url, title;
    /**
     * Set to true when the page hands off to WeChat, so the next ResumeDatas knows the user is
     * coming back from a payment attempt. It is cleared there again.
     */
    private boolean pay = false;//付款提醒
    private GoodsDownBean goodsDownBean;//下载地址实体类
    private PayDialog payDialog;//支付提醒框
    private RechargeDialog rechargeDialog;//充值提醒
    private DownloadManager downManager;//下载管理器
    /**
     * Filled by DownloadService through sendDownId. The progress poll in message 2 queries
     * DownloadManager by this id.
     */
    private long downid = 0;//下载附件id
    private OrderDetailsBean orderDetailsBean;//订单详情
    private boolean sdCardWritePermission;
    private boolean sdCardReadPermission;
    private PackageManager pkgManager;//读写权限
    private PermissionDialog permissionDialog;//权限对话框
    /**
     * The order passed in by the caller. It supplies the order number, goods id, pay method and
     * download title used throughout the flow.
     */
    private GoodsOrderBean goodsOrder;
    private Intent downintent;
    private Message msg;
    private DownProgressDialog downProgressDialog;//下载进度条
    private UserLoginBean userLoginBean;
    /**
     * Request code shared by goEmpower and onRequestPermissionsResult, so the result can be
     * matched to this request.
     */
    private static final int REQUEST_PERMISSION = 0;

    private void requestPermission() {
        // Only shows the explanation dialog. The real system request happens in goEmpower, when
        // the dialog reports back.
        permissionDialog.show();
    }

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
        url = getIntent().getStringExtra("url");
        title = getIntent().getStringExtra("title");
        // goodsOrder may be null when the extra is missing. The WeChat resume path and goComplete
        // check for null before using it.
        goodsOrder = (GoodsOrderBean) getIntent().getSerializableExtra("goodsOrder");
        if (!StringUtils.isEmpty(title))
            includeHeader.setTitle(title);
        wvWeb.getSettings().setJavaScriptEnabled(true);//启用JavaScript
        wvWeb.getSettings().setSupportZoom(true);//是否支持缩放，这个取决于setBuiltInZoomControls
        wvWeb.getSettings().setBuiltInZoomControls(true);//是否显示缩放按钮，默认false
        wvWeb.getSettings().setUseWideViewPort(true);
        wvWeb.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);//适应内容大小
        wvWeb.getSettings().setLoadWithOverviewMode(true);//适应屏幕
        wvWeb.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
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
        });
        wvWeb.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                Log.e("UrlLoading==>", url);
                // The store/down address is mapped through toServerUrl before comparison, so it
                // matches the form of address the server actually serves. A match only adds an
                // order query and does not stop the checks below from running.
                if (url.indexOf(SharedUtils.toServerUrl(WebH5PayActivity.this, "http://www.api.shop-host.example/store/down")) > -1) {//请求查询订单的返回网址
                    getOrderStatus();//订单查询并返回订单状态
                }
                // A link containing "::paySuccess" means the page reports a completed payment, so
                // the download address for the goods is requested next.
                if (url.indexOf("::paySuccess") > -1) {//支付成功
                    getDownAdr();
                } else if (url.startsWith("http:") || url.startsWith("https:")) {
                    // Returning false lets the WebView load ordinary web addresses itself, keeping
                    // the checkout inside this page.
                    return false;
                } else if (url.startsWith("weixin://wap/pay?")) {//处理微信支付
                    Intent intent = new Intent();
                    intent.setAction(Intent.ACTION_VIEW);
                    intent.setData(Uri.parse(url));
                    startActivity(intent);
                    pay = true;
                } else if (url.indexOf("com.eg.android.AlipayGphone") > -1) {
                    PackageManager packageManager = getPackageManager();//Context的
                    Intent it = new Intent();
                    // getLaunchIntentForPackage returns null when that package is not installed.
                    // In that case the Alipay link is dropped without any message.
                    Intent intent = packageManager.getLaunchIntentForPackage("com.eg.android.AlipayGphone");//传入支付宝的包名，进行判断
                    if (intent != null) {//已安装支付宝
                        it = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                        startActivity(it);
                    }
                }
                // Every non-web link ends here, so the WebView never tries to load custom schemes
                // itself.
                return true;
            }

            @Override
            public void onPageStarted(WebView view, String s, Bitmap bitmap) {
                Log.e("url==>", url);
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
            Map<String, String> extraHeaders = new HashMap<String, String>();
            // The Referer header is added to this first load and to the reload in goPay, so both
            // requests reach the server with the same referring site.
            extraHeaders.put("Referer", "http://www.shop-host.example/");
            wvWeb.loadUrl(SharedUtils.toServerUrl(this, url), extraHeaders);
        }
        pkgManager = getPackageManager();
        permissionDialog = new PermissionDialog(this);
        permissionDialog.setPermissionListener(this);
    }

    private void getOrderStatus() {//查询订单
        // The reply comes back through onSuccess as an OrderDetailsBean and is handled as message
        // 3.
        Call<OrderDetailsBean> call = apiAskService.orderDetails(Contact.baseBean.getData().getAppKey(), goodsOrder.getNo());
        sendParams(call, 1);
    }

    private void getDownAdr() {//查询下载地址
        // The reply comes back as a GoodsDownBean and is handled as message 1, which starts the
        // download.
        Call<GoodsDownBean> call = apiAskService.goodsDown(Contact.baseBean.getData().getAppKey(),
                goodsOrder.getGoodsId());
        sendParams(call, 1);
    }

    @Override
    public void setDatas() {
        downManager = (DownloadManager) getSystemService(DOWNLOAD_SERVICE);
        // DownloadService reports through this activity's sendDownId and sendDownStatus once the
        // listener is registered here.
        DownloadService.setDownListener(this);
        downProgressDialog = new DownProgressDialog(this);
        payDialog = new PayDialog(this);
        payDialog.setPayListener(this);
        rechargeDialog = new RechargeDialog(this);
        rechargeDialog.setRechargeListener(this);
    }

    @Override
    public void setListener() {

    }

    @Override
    public void ResumeDatas() {
        // All three conditions must hold: an order exists, it was paid by WeChat, and a WeChat
        // hand-off happened. The flag is cleared before the dialog is shown, so each hand-off
        // produces one reminder.
        if (goodsOrder != null && "weixin".equals(goodsOrder.getPayWay()) && pay) {
            Log.e("pay=>", "支付提醒");
            wvWeb.loadUrl(SharedUtils.toServerUrl(this, "http://www.api.shop-host.example/store/wxpaystatus.html"));
            pay = false;
            payDialog.show();
        }
    }

    @Override
    protected void onDestroy() {
        if (wvWeb != null) {
            wvWeb.destroy();
        }
        // Removing all pending messages stops the 25 ms download poll from running after the
        // activity is gone.
        handler.removeCallbacksAndMessages(null);
        super.onDestroy();
        // The download service is stopped only if this screen started it, which is recorded by
        // downintent being set.
        if (downintent != null)
            stopService(downintent);
    }

    @Override
    public void goPay() {//重新发起支付
        // Reloads the original checkout address with the same Referer as the first load, so the
        // user can try paying again.
        if (!StringUtils.isEmpty(url)) {
            Map<String, String> extraHeaders = new HashMap<String, String>();
            extraHeaders.put("Referer", "http://www.shop-host.example/");
            wvWeb.loadUrl(SharedUtils.toServerUrl(this, url), extraHeaders);
        }
    }

    @Override
    public void goComplete() {//已完成付款
        // Only WeChat orders get this path. It loads the store's down page for the order and also
        // queries the order status directly.
        if (goodsOrder != null && goodsOrder.getPayWay().equals("weixin")) {
            wvWeb.loadUrl(SharedUtils.toServerUrl(this, "http://www.api.shop-host.example/store/down?no=" + goodsOrder.getNo()));
            getOrderStatus();
        }
    }

    @Override
    public void onSuccess(Response response, int loading) {
        super.onSuccess(response, loading);
        // Any body type not listed below leaves what at 0, which handleMessage has no case for, so
        // the reply is dropped.
        msg = new Message();
        if (response.body() instanceof GoodsDownBean)//商品附件
            msg.what = 1;
        else if (response.body() instanceof OrderDetailsBean)//订单详情
            msg.what = 3;
        else if (response.body() instanceof UserLoginBean)//用户信息
            msg.what = 4;
        msg.obj = response.body();
        handler.sendMessage(msg);
    }

    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Message 1 is the download address, 2 is a progress poll tick, 3 is order details and
            // 4 is refreshed user info.
            switch (msg.what) {
                case 1://商品附件下载
                    goodsDownBean = (GoodsDownBean) msg.obj;
                    if (goodsDownBean != null) {
                        // A code of 1 means the server granted the download. Any other code shows
                        // the server's message as a toast.
                        if (goodsDownBean.getCode() == 1) {
                            sdCardWritePermission = pkgManager.checkPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE, getPackageName()) == PackageManager.PERMISSION_GRANTED;
                            sdCardReadPermission = pkgManager.checkPermission(Manifest.permission.READ_EXTERNAL_STORAGE, getPackageName()) == PackageManager.PERMISSION_GRANTED;
                            // Before API 23 storage access needs no runtime grant, so the check is
                            // skipped. From 23 on, a missing read or write permission shows the
                            // dialog and stops here. onRequestPermissionsResult replays this
                            // message after a grant.
                            if (Build.VERSION.SDK_INT >= 23) {
                                //判断是否有读取文件权限，如有直接开启服务进行下载，没有去判断并获取权限
                                if (sdCardWritePermission && sdCardReadPermission) {
                                } else {
                                    requestPermission();
                                    return;
                                }
                            }
                            // An empty address starts nothing. Otherwise the address is trimmed
                            // and the order title, with a site suffix, becomes the download name.
                            if (!StringUtils.isEmpty(goodsDownBean.getData().getDownAddress())) {
                                downintent = new Intent(WebH5PayActivity.this, DownloadService.class);
                                downintent.putExtra("url", goodsDownBean.getData().getDownAddress().trim());
                                downintent.putExtra("name", goodsOrder.getTitle() + "(www.download-site.example)");
                                startService(downintent);
                                ToastUtils.show(WebH5PayActivity.this, "正在下载...");
                            }
                        } else {
                            ToastUtils.show(WebH5PayActivity.this, goodsDownBean.getMsg());
                        }
                    }
                    break;
                case 2://下载进度显示与结束
                    DownloadManager.Query query = new DownloadManager.Query();
                    query.setFilterById(downid);
                    Cursor cursor = downManager.query(query);
                    String size = "0";
                    String sizeTotal = "0";
                    int status = 0;
                    // With no row for downid, the sizes stay "0" and the status stays 0, so no
                    // progress is set and the poll below stops.
                    if (cursor.moveToNext()) {
                        // The sizes are read as numbers: the same text as getString gives on a phone, which the host's
                        // download cursor (Robolectric) does not give for these columns.
                        size = String.valueOf(cursor.getLong(cursor.getColumnIndex(DownloadManager.COLUMN_BYTES_DOWNLOADED_SO_FAR)));
                        sizeTotal = String.valueOf(cursor.getLong(cursor.getColumnIndex(DownloadManager.COLUMN_TOTAL_SIZE_BYTES)));
                        status = cursor.getInt(cursor.getColumnIndex(DownloadManager.COLUMN_STATUS));
                    }
                    Log.e("down==>", sizeTotal + "--" + size);
                    cursor.close();
                    //获取下载状态
                    long total = Long.valueOf(sizeTotal);
                    long done = Long.valueOf(size);
                    // The dialog takes int values, so sizes over Integer.MAX_VALUE are scaled to
                    // kilobytes. For example, a total of 3,000,000,000 bytes becomes a max of
                    // 2,929,687, and 1,500,000,000 downloaded becomes 1,464,843.
                    int unit = total > Integer.MAX_VALUE ? 1024 : 1;
                    if (total > 0) {
                        downProgressDialog.setMax((int) (total / unit));
                        downProgressDialog.setProgress((int) (done / unit));
                    }
                    // Polling continues every 25 ms until the download fails or succeeds. It also
                    // stops once the known total is reached. DownloadManager reports a total of -1
                    // while the size is still unknown, so a negative total keeps the poll going.
                    if (status != DownloadManager.STATUS_FAILED && status != DownloadManager.STATUS_SUCCESSFUL && (total < 0 || total > done)) {
                        handler.sendEmptyMessageDelayed(2, 25);
                    }
                    break;
                case 3://订单详情
                    orderDetailsBean = (OrderDetailsBean) msg.obj;
                    if (orderDetailsBean != null && orderDetailsBean.getCode() == 1) {
                        // A status of 1 marks the order as paid, which is recorded in
                        // Contact.orderPay. Only an order of type 1 also shows the recharge
                        // dialog, whose confirmation leads to onSumbit.
                        if (orderDetailsBean.getData().getStatus() == 1) {//充值到账
                            Contact.orderPay=true;//会员到账处理
                            if (orderDetailsBean.getData().getType() == 1)//vip充值显示提醒
                                rechargeDialog.show();
                        }
                    }
                    break;
                case 4://用户信息
                    userLoginBean = (UserLoginBean) msg.obj;
                    // The shared login data is replaced only on a successful reply, so a failed
                    // refresh keeps the previous user.
                    if (userLoginBean != null && userLoginBean.getCode() == 1)
                        Contact.userLoginBean = userLoginBean;
                    break;
            }
        }
    };

    @Override
    public void sendDownId(long downId) {//允许直接下载的id
        // Storing the id first matters, because the first poll tick reads it to query
        // DownloadManager.
        this.downid = downId;
        handler.sendEmptyMessage(2);
    }

    @Override
    public void sendDownStatus(boolean down) {//下载状态
        // True shows the progress dialog if it is hidden. False ends the flow: it closes the
        // dialog, opens DownManagerActivity and finishes this screen.
        if (down) {//开始下载
            if (downProgressDialog != null && !downProgressDialog.isShowing())
                downProgressDialog.show();
        } else {//停止下载
            if (downProgressDialog != null && downProgressDialog.isShowing())
                downProgressDialog.dismiss();
            Jump(DownManagerActivity.class);//展示下载器打开界面
            finish();
        }
    }

    @Override
    public void onSumbit() {//刷新用户信息
        // Refreshes the user after a recharge. The reply becomes message 4 and updates
        // Contact.userLoginBean.
        Call<UserLoginBean> call = apiAskService.userInfo(Contact.baseBean.getData().getAppKey());
        sendParams(call, 1);
    }

    @Override
    public void goEmpower() {//权限管理器处理
        // Both storage permissions are requested together. The result arrives in
        // onRequestPermissionsResult under REQUEST_PERMISSION.
        ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE}, REQUEST_PERMISSION);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        //权限管理返回后的回调
        switch (requestCode) {
            case REQUEST_PERMISSION:
                // Both grants must be present and granted. On success, the saved download reply is
                // sent back through message 1, which re-checks the permissions and starts the
                // service.
                if (grantResults.length == 2 && grantResults[0] == PackageManager.PERMISSION_GRANTED && grantResults[1] == PackageManager.PERMISSION_GRANTED) {//授权成功
                    if (goodsDownBean != null)
                        handler.obtainMessage(1, goodsDownBean).sendToTarget();
                } else {
                    ToastUtils.show(this, "授权失败");
                }
                break;
            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }
}
