/*
 * Shows VIP membership plans and the user's memberships in a WebView page loaded from assets, and
 * takes the user through buying a plan. Plan data comes from the SharedUtils cache or a network
 * request. onSuccess turns each response into a handler message, and the handler pushes JSON into
 * the page through exec, which waits until the page has loaded. The page calls back through the
 * "VIP" bridge. A "vip-open" call picks the plan and shows PayView, and the chosen pay way then
 * leads to createOrder, goHandleOrder, getPayUrl and finally goPay or goWxPay. When the activity
 * resumes after paying, flags set before leaving start an order query, and its result updates the
 * user's VIP data and the stored order.
 */
package com.selredex.activity.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.webkit.ConsoleMessage;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.google.gson.Gson;
import com.gyf.immersionbar.ImmersionBar;
import com.lxj.xpopup.XPopup;
import com.lxj.xpopup.core.BasePopupView;
import com.lxj.xpopup.interfaces.OnCancelListener;
import com.lxj.xpopup.interfaces.OnConfirmListener;
import com.lxj.xpopup.interfaces.SimpleCallback;
import com.lxj.xpopup.util.XPopupUtils;
import com.selredex.activity.R;
import com.selredex.activity.dao.DaoManager;
import com.selredex.activity.dao.UserOrder;
import com.selredex.activity.data.CustomerProductData;
import com.selredex.activity.data.VipItemData;
import com.selredex.activity.data.VipUserDada;
import com.selredex.activity.view.PayView;
import com.telririx.bklib.activity.BaseActivity;
import cn.cytara.sousuilib.base.BaseApplication;
import com.telririx.bklib.bean.CreateOrderBean;
import com.telririx.bklib.bean.OrderQueryBean;
import com.telririx.bklib.bean.PayInfoBean;
import com.telririx.bklib.bean.UserVipBean;
import com.telririx.bklib.bean.VipBean;
import com.telririx.bklib.bean.VipListsBean;
import com.telririx.bklib.events.OrderEventMsg;
import com.telririx.bklib.utils.AssetsUtils;
import com.telririx.bklib.utils.DateUtils;
import com.telririx.bklib.utils.DisplayUtils;
import com.telririx.bklib.utils.EncodingUtils;
import com.telririx.bklib.utils.SharedUtils;
import com.telririx.bklib.utils.ToastUtils;
import com.telririx.bklib.utils.UserUtils;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

import retrofit2.Response;

public class RechargeVipActivity extends BaseActivity implements PayView.OnPayListener {

    private TextView tvTitle;
    private ImageButton ibtnBack;
    private WebView webRechargeVip;
    private RelativeLayout rlTopBg;
    private ImageView ivTopBg;
    private View viewStatus;

    /**
     * Payment popup built in initViews and shown only when the page sends "vip-open". Its
     * onAlipay/onWePay callbacks come back to this activity.
     */
    private PayView payView;
    /**
     * Plan the page last asked to buy. createOrder does nothing while this is null.
     */
    private VipBean vipBean;
    private List<VipBean> listVips;
    private VipListsBean vipListsBean;
    /**
     * Plan cards last sent to the page. The customer-service link also embeds them as JSON.
     */
    private List<VipItemData> vipDatas;
    private VipUserDada vipUserDada;

    private DaoManager daoManager;
    private static final String JS_CALLBACK = "VIP";
    /**
     * Rebuilt for every successful response in onSuccess, then posted to the handler.
     */
    private Message msg;
    /**
     * True only while the finished page is SETUP_HTML. exec holds back every script until this is
     * true.
     */
    private boolean isReady = false;
    private static final String SETUP_HTML = "file:///android_asset/rechargeVip.html";
    /**
     * Status bar height plus DisplayUtils.dp2px(this, 50), as an int. It is sent to the page and
     * sets the height of the header image crop.
     */
    private int topHeight = 0;
    /**
     * Either "ali" or "wx". queryOrder and getPayUrl use it both as the API path argument and to
     * pick the merchant id, and the "wx" branches key on it.
     */
    private String payWay = "ali";//默认支付宝
    private CreateOrderBean createOrderBean;
    private OrderQueryBean orderQueryBean;
    private PayInfoBean payInfoBean;

    private static final int SEASON = 2;
    private static final int HALFYEAR = 3;
    private static final int LIFELONG = 6;
    private static final int MONTH = 1;
    private static final int YEAR = 4;

    private static final String CLICK = "onclick";
    private static final String USERAGREEMENT = "user-agreement";
    private static final String USERCUSTOMER = "user-customer";
    private static final String USERPRIVACY = "user-privacy";
    private static final String VIPAGREEMENT = "vip-agreement";
    private static final String VIPOPEN = "vip-open";
    /**
     * isWxPay and isWapPay record which payment screen was opened and are read and cleared in
     * ResumeDatas. isBtnPay tells the pay dialog's dismiss callback that a button already acted.
     * isPayed makes an unpaid query result show a toast.
     */
    private Boolean isWxPay = false, isWapPay = false, isBtnPay = false, isPayed = false;

    /**
     * Message "what" codes for the handler. onSuccess picks one of the first three from the
     * response body type.
     */
    private static final int CREATEORDER = 2004, PAYURL = 2005, QUERYORDER = 2006;
    private static final int TOPBG = 2001;
    private static final int VIPLISTS = 2002;

    private static final int DISMISS = 1002;

    private IWXAPI iwxapi;

    /**
     * Built during construction on the current thread's looper, so every response and delayed
     * action in this class runs on that thread in posting order.
     */
    private Handler handler = new Handler(Looper.myLooper()) {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case DISMISS:
                    disMissTitleLoading();
                    break;
                case TOPBG:
                    setTopBg();
                    break;
                case VIPLISTS:
                    // Only stateCode 0 with non-null data replaces listVips. The list is also
                    // cached, so the next setDatas skips the request. User data goes first because
                    // its getVip lookups need the new list.
                    vipListsBean = (VipListsBean) msg.obj;
                    if (vipListsBean != null && vipListsBean.getStateCode() == 0) {
                        if (vipListsBean.getData() != null) {
                            listVips = vipListsBean.getData();
                            SharedUtils.setVipLists(RechargeVipActivity.this, new Gson().toJson(vipListsBean.getData()));
                            setVipUserData();
                            setVipData();
                        }
                    }
                    break;
                case CREATEORDER:
                    // goNext marks every path where no further request follows, so the loading
                    // title must be dismissed here. On success, goHandleOrder takes over the
                    // dismissal.
                    boolean goNext = false;
                    createOrderBean = (CreateOrderBean) msg.obj;
                    if (createOrderBean != null) {
                        if (createOrderBean.getStateCode() == 0) {
                            if (createOrderBean.getData() != null) {
                                // The order is stored locally so that a later createOrder can look
                                // up its status by order number.
                                daoManager.addUserOrder(createOrderBean.getData());
                                goHandleOrder();
                            } else {
                                goNext = true;
                            }
                        } else {
                            // This one state code gets a fixed retry message. Every other non-zero
                            // code shows the server's own message.
                            if (createOrderBean.getStateCode() == 60009) {
                                ToastUtils.show(RechargeVipActivity.this, "创建订单失败，请重试！");
                            } else {
                                ToastUtils.show(RechargeVipActivity.this, createOrderBean.getMsg());
                            }
                            goNext = true;
                        }
                    } else {
                        goNext = true;
                    }
                    if (goNext) {
                        sendEmptyMessageDelayed(DISMISS, 100);
                    }
                    break;
                case PAYURL:
                    // An h5_url wins over a prepayid. The app payment is used only when payWay is
                    // "wx" and a prepayid exists. If neither applies, nothing opens, but the
                    // loader is still dismissed below.
                    payInfoBean = (PayInfoBean) msg.obj;
                    if (payInfoBean != null) {
                        if (payInfoBean.getStateCode() == 0) {
                            if (payInfoBean.getData() != null) {
                                if (!TextUtils.isEmpty(payInfoBean.getData().getH5_url())) {//如果h5地址不为空
                                    goPay();
                                } else if (payWay.toLowerCase().equals("wx") && !TextUtils.isEmpty(payInfoBean.getData().getPrepayid())) {//如果是微信支付，直接启用微信支付
                                    goWxPay();
                                }
                            }
                        } else {
                            ToastUtils.show(RechargeVipActivity.this, payInfoBean.getMsg());
                        }
                    }
                    sendEmptyMessageDelayed(DISMISS, 50);
                    break;
                case QUERYORDER:
                    orderQueryBean = (OrderQueryBean) msg.obj;
                    // Only a stateCode 0 result with data does anything. A paid order (status 1)
                    // copies the returned VIP list into the in-memory user and saves it. If no
                    // user is in memory, setLoginUser runs first.
                    if (orderQueryBean != null && orderQueryBean.getStateCode() == 0) {
                        if (orderQueryBean.getData() != null) {
                            if (orderQueryBean.getData().getStatus() == 1) {
                                //只有支付成功才更新数据
                                if (orderQueryBean.getData().getUserVip() != null) {
                                    if (UserUtils.userBean == null) {
                                        setLoginUser();
                                    }
                                    if (UserUtils.userBean != null) {
                                        UserUtils.userBean.setVip(orderQueryBean.getData().getUserVip());
                                        SharedUtils.setUserInfo(RechargeVipActivity.this, new Gson().toJson(UserUtils.userBean));
                                    }
                                    if (listVips != null && listVips.size() > 0) {
                                        setVipUserData();
                                    }
                                }
                                // The local order row takes the queried status, so createOrder
                                // drops this order instead of reusing it.
                                daoManager.updateUserOrder(orderQueryBean.getData());
                                if (orderQueryBean.getData().getNo().startsWith("T")) {
                                    //临时订单，支付成功提示需要登录
                                    showDialogBinding();
                                }
                            } else {
                                if (isPayed) {
                                    //在点击已支付之后提示未支付
                                    ToastUtils.show(RechargeVipActivity.this, "未支付，请重新支付！");
                                }
                                // For an unpaid order, a type 1 OrderEventMsg with the order id,
                                // number and pay way is posted on the default EventBus.
                                OrderEventMsg orderEventMsg = new OrderEventMsg();
                                orderEventMsg.setId(orderQueryBean.getData().getId());
                                orderEventMsg.setNo(orderQueryBean.getData().getNo());
                                orderEventMsg.setType(1);//查新订单状态
                                orderEventMsg.setPayWay(payWay);
                                EventBus.getDefault().post(orderEventMsg);
                            }
                        }
                    }
                    // Reset after every query result, paid or not, so the "unpaid" toast follows
                    // only the one query started by the "支付已完成" button.
                    isPayed = false;
                    break;
            }
        }
    };

    //显示登录提示栏
    private void showDialogBinding() {
        // XPopup.setPrimaryColor is a static setting, so the pink set here is put back to the
        // theme black in both button handlers. The dialog ignores back presses and outside
        // touches.
        XPopup.setPrimaryColor(Color.parseColor("#fd3456"));
        new XPopup.Builder(this).dismissOnBackPressed(false).dismissOnTouchOutside(false).asConfirm("登录提醒", "恭喜开通会员，请登录绑定账号使用", "", "去登录", new OnConfirmListener() {
            @Override
            public void onConfirm() {
                XPopup.setPrimaryColor(ContextCompat.getColor(RechargeVipActivity.this, R.color.colorThemeBlack));
                Jump(QuickLoginActivity.class);
            }
        }, new OnCancelListener() {
            @Override
            public void onCancel() {
                XPopup.setPrimaryColor(ContextCompat.getColor(RechargeVipActivity.this, R.color.colorThemeBlack));

            }
        }, true).show();
    }

    //跳至微信支付
    private void goWxPay() {
        // Copies each field of the returned pay data into a PayReq and sends it through the WeChat
        // SDK. isWxPay is set only after sending, so ResumeDatas queries the order only when the
        // WeChat app was really opened.
        if (iwxapi.isWXAppInstalled()) {
            PayReq payReq = new PayReq();
            payReq.appId = "YOUR_WECHAT_APP_ID";
            payReq.partnerId = payInfoBean.getData().getPartnerid();
            payReq.prepayId = payInfoBean.getData().getPrepayid();
            payReq.packageValue = payInfoBean.getData().getPackageValue();
            payReq.nonceStr = payInfoBean.getData().getNoncestr();
            payReq.timeStamp = payInfoBean.getData().getTimestamp();
            payReq.sign = payInfoBean.getData().getSign();
            iwxapi.sendReq(payReq);
            isWxPay = true;//跳转至微信支付
        } else {
            ToastUtils.show(this, "未安装微信");
        }
    }

    //跳至网页支付
    private void goPay() {
        // For "wx", the h5 address with "&redirect_url=" plus the wx pay base url added is
        // URI-encoded into the payUrl parameter of that base page. Other pay ways open the h5
        // address as is. The "重新支付" button calls this again with the same payInfoBean.
        intent = new Intent(this, WebPayActivity.class);
        intent.putExtra("title", "订单支付");
        if (payWay.toLowerCase().equals("wx")) {
            intent.putExtra("url", SharedUtils.getBaseWxPayUrl(this) + "?payUrl=" +
                    EncodingUtils.encodeURIComponent(payInfoBean.getData().getH5_url() + "&redirect_url=" +
                            SharedUtils.getBaseWxPayUrl(this)));
        } else {
            intent.putExtra("url", payInfoBean.getData().getH5_url());
        }

        Jump(intent);
        // Makes the next ResumeDatas show the "payment finished?" dialog.
        isWapPay = true;//跳至h5支付
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.ibtnBack:
                finish();
                break;
            default:
                break;
        }
    }

    @Override
    public void setContentView() {
        // The immersive bar setup runs before the layout is inflated.
        ImmersionBar.with(this).init();
        setContentView(R.layout.activity_recharge_vip);
    }

    @Override
    public void initViews() {
        tvTitle = findViewById(R.id.tvTitle);
        ibtnBack = findViewById(R.id.ibtnBack);
        webRechargeVip = findViewById(R.id.webRechargeVip);
        rlTopBg = findViewById(R.id.rlTopBg);
        ivTopBg = findViewById(R.id.ivTopBg);
        viewStatus = findViewById(R.id.viewStatus);
        payView = new PayView(this);
    }


    @Override
    public void initDatas() {
        tvTitle.setText(getString(R.string.recharge_vip_name));
        daoManager = DaoManager.getInstance(this);
        // The header height is the status bar height plus the value DisplayUtils.dp2px returns for
        // 50, cast to int.
        topHeight = (int) (XPopupUtils.getStatusBarHeight(getWindow()) + DisplayUtils.dp2px(this, 50));
        setWebViewParams();
        // The page is still loading here, so the exec just after it waits in 100 ms retries until
        // onPageFinished sets isReady.
        webRechargeVip.loadUrl(SETUP_HTML);
        exec("VIPHandle.setTopHeight(" + topHeight + "," + BaseApplication.height + " );");
        setLoginUser();
        setStautsHeight(viewStatus);

        // Registers with the same app id that goWxPay puts into PayReq.appId.
        iwxapi = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID");
        iwxapi.registerApp("YOUR_WECHAT_APP_ID");//校验微信支付是否成功
    }

    /**
     * Builds the user block for the page from UserUtils.userBean and sends an empty VipUserDada
     * when nobody is logged in. Each membership is active only while the current time is before
     * its end time. Only active ones get a use count and a vipType, taken from the matching plan's
     * valid time. Example: vaildTime 16000000 falls in 15552000..16243200, so vipType is 3. A
     * value outside the four checked ranges, such as 20000000, gets 1.
     */
    private void setVipUserData() {
        vipUserDada = new VipUserDada();
        if (UserUtils.userBean != null) {
            vipUserDada.setNickname(UserUtils.userBean.getNickname());
            if (UserUtils.userBean.getInfo() != null) {
                vipUserDada.setAvatarUrl(UserUtils.userBean.getInfo().getImgUrl());
            }
            if (UserUtils.userBean.getVip() != null) {
                if (UserUtils.userBean.getVip().size() > 0) {
                    int vipSize = UserUtils.userBean.getVip().size();
                    long currentTime = DateUtils.getCurrentTime(true);
                    List<VipUserDada.VipData> vipDatas = new ArrayList<>();
                    for (int i = 0; i < vipSize; i++) {
                        VipUserDada.VipData vipData = vipUserDada.newVipData();
                        vipData.setVip(false);//默认非会员
                        vipData.setVipEndTime(((UserVipBean) UserUtils.userBean.getVip().get(i)).getEndTime());
                        VipBean vipBean = getVip(((UserVipBean) UserUtils.userBean.getVip().get(i)).getVipId());
                        // The type is 6 only when the matching plan's type is 6. It is 1 when the
                        // plan is missing or of any other type.
                        vipData.setType(vipBean != null && vipBean.getType() == 6 ? 6 : 1);
                        if (currentTime < ((UserVipBean) UserUtils.userBean.getVip().get(i)).getEndTime()) {
                            vipData.setVip(true);//没到期
                            if (vipBean != null) {
                                vipData.setUseNum(vipBean.getNum());
                                if (vipBean.getVaildTime() >= 948672000) {
                                    vipData.setVipType(6);//终身
                                } else if (vipBean.getVaildTime() >= 31104000 && vipBean.getVaildTime() <= 32400000) {
                                    vipData.setVipType(4);//包年
                                } else if (vipBean.getVaildTime() >= 15552000 && vipBean.getVaildTime() <= 16243200) {
                                    vipData.setVipType(3);//半年
                                } else if (vipBean.getVaildTime() >= 7776000 && vipBean.getVaildTime() <= 8121600) {
                                    vipData.setVipType(2);//包季
                                } else {
                                    vipData.setVipType(1);//包月
                                }
                            }
                        }
                        vipDatas.add(vipData);
                    }
                    vipUserDada.setVips(vipDatas);
                }
            }
        }
        // The JSON is wrapped once more as a JS string literal, so the page gets a string, not an
        // object. Example: {"a":1} arrives as "{\"a\":1}".
        exec("VIPHandle.setUserInfo(" + toJsStringLiteral(new Gson().toJson(vipUserDada)) + ");");
    }

    /**
     * Crops the top of the asset image to width*topHeight/screenWidth rows, so the image is
     * topHeight tall when scaled to screen width. Example: a 1080-wide image, topHeight 222 and
     * screen width 1080 keep 222 rows. Any exception ends the method and skips the later steps.
     */
    private void setTopBg() {
        try {
            Bitmap top = AssetsUtils.readBitmap(RechargeVipActivity.this, "images/top_vip_bg.png");
            if (top != null) {
                top = Bitmap.createBitmap(top, 0, 0, top.getWidth(), top.getWidth() * topHeight / BaseApplication.width);
                ivTopBg.setImageBitmap(top);
            }
            RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(BaseApplication.width, topHeight);
            ivTopBg.setLayoutParams(layoutParams);
            rlTopBg.setLayoutParams(layoutParams);
        } catch (Exception e) {
        }
    }

    @Override
    public void setDatas() {
        setFakeBoldText(tvTitle);
        // The cached plan list is used first. A network request is made only when the cache is
        // null or empty.
        listVips = SharedUtils.getVipLists(this);
        if (listVips == null || listVips.size() == 0) {
            getVipLists();
        } else {
            setVipData();
        }
    }

    @Override
    public void ResumeDatas() {
        // User data is refreshed on every resume, so a login or payment done on another screen
        // shows up. It needs a loaded plan list for the getVip lookups.
        if (listVips != null && listVips.size() > 0) {
            setVipUserData();
        }
        // A WeChat query runs only when this screen opened WeChat and UserUtils.wxAppPay was also
        // set. The 150 ms delays let the resume finish first.
        if (isWxPay && UserUtils.wxAppPay) {
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    queryOrder(1);
                }
            }, 150);
        }
        if (isWapPay) {
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    showDialogPay();
                }
            }, 150);

        }
        // All three flags are cleared on every resume, so each payment screen visit is handled
        // once.
        UserUtils.wxAppPay = false;
        isWxPay = false;
        isWapPay = false;
    }

    //显示支付确认
    private void showDialogPay() {
        // "支付已完成" sets isPayed and queries the order. "重新支付" reopens the pay page. onDismiss runs
        // after 100 ms. It queries with argument 0 only when no button set isBtnPay, then resets
        // isBtnPay for the next dialog.
        XPopup.setPrimaryColor(Color.parseColor("#fd3456"));
        new XPopup.Builder(this).setPopupCallback(new SimpleCallback() {
            @Override
            public void onDismiss(BasePopupView popupView) {
                super.onDismiss(popupView);
                XPopup.setPrimaryColor(ContextCompat.getColor(RechargeVipActivity.this, R.color.colorThemeBlack));
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (!isBtnPay) {
                            queryOrder(0);
                        }
                        isBtnPay = false;
                    }
                }, 100);
            }
        }).asConfirm("支付提醒", "确认支付是否已完成？", "重新支付", "支付已完成", new OnConfirmListener() {
            @Override
            public void onConfirm() {
                isBtnPay = true;
                isPayed = true;
                queryOrder(1);
            }
        }, new OnCancelListener() {
            @Override
            public void onCancel() {
                isBtnPay = true;
                goPay();
            }
        }, false).show();
    }

    //查询订单
    private void queryOrder(int toast) {
        // Does nothing until an order has been created. The query uses the order's id and number
        // plus a fixed "norsavio" flag, and picks the merchant by payWay. The toast argument is
        // passed on to sendParams as its second argument.
        if (createOrderBean != null && createOrderBean.getData() != null) {
            params = new HashMap<>();
            params.put("id", "" + createOrderBean.getData().getId());
            params.put("no", createOrderBean.getData().getNo());
            params.put("norsavio", "1");
            sendParams(apiAskService.queryOrder(payWay, payWay.equals("wx") ? SharedUtils.getWxMerchant(this) : SharedUtils.getAliMerchant(this), params), toast);
        }
    }

    //设置VIP数据
    private void setVipData() {
        //装换类型角标 VipBean--->VipItemData
        int vipSize = listVips.size();
        // Each plan becomes a card named from its valid time. Only 2419200..2764800,
        // 7776000..8121600, 15552000..16243200, 31104000..32400000 and 948672000 and above are
        // kept. Any other value, such as 5000000, becomes null and is dropped. Example: vaildTime
        // 2600000 gives "包月会员" with vipType 1.
        vipDatas = new ArrayList<>();
        for (int i = 0; i < vipSize; i++) {
            VipItemData vipItemData = new VipItemData();
            vipItemData.setId(listVips.get(i).getId());
            vipItemData.setType(listVips.get(i).getType() == 6 ? 6 : 1);
            if (listVips.get(i).getVaildTime() >= 948672000) {
                vipItemData.setVipName("终身会员");
                vipItemData.setPrice(listVips.get(i).getPrice());
                vipItemData.setOldPrice(listVips.get(i).getOrigPrice());
                vipItemData.setUseNum(listVips.get(i).getNum());
                vipItemData.setVipType(6);
                // For the lifelong plan, a user whose createTime was less than 31*24*60*60 =
                // 2678400 before now is tagged "新用户". Otherwise the tag is "最优惠" when a VIP list
                // exists and "首单特惠" when it doesn't. A user who isn't logged in also gets "首单特惠".
                if (UserUtils.userBean != null) {
                    long userCreateTime = DateUtils.dateToStamp(DateUtils.secondDateFormat, UserUtils.userBean.getCreateTime(), true);
                    if (DateUtils.getCurrentTime(true) - userCreateTime < 31 * 24 * 60 * 60) {
                        vipItemData.setTag("新用户");
                    } else if (UserUtils.userBean.getVip() != null) {
                        vipItemData.setTag("最优惠");
                    } else {
                        vipItemData.setTag("首单特惠");
                    }
                } else {
                    vipItemData.setTag("首单特惠");
                }
            } else if (listVips.get(i).getVaildTime() >= 31104000 && listVips.get(i).getVaildTime() <= 32400000) {
                vipItemData.setVipName("包年会员");
                vipItemData.setPrice(listVips.get(i).getPrice());
                vipItemData.setOldPrice(listVips.get(i).getOrigPrice());
                vipItemData.setUseNum(listVips.get(i).getNum());
                vipItemData.setVipType(4);
                // Only a yearly plan with a num above 10 gets a tag. Its text depends on
                // UserUtils.isOnline.
                if (listVips.get(i).getNum() > 10) {
                    vipItemData.setTag(UserUtils.isOnline(this) ? "包年推荐" : "包年特惠");
                }
            } else if (listVips.get(i).getVaildTime() >= 15552000 && listVips.get(i).getVaildTime() <= 16243200) {
                vipItemData.setVipName("半年会员");
                vipItemData.setPrice(listVips.get(i).getPrice());
                vipItemData.setOldPrice(listVips.get(i).getOrigPrice());
                vipItemData.setUseNum(listVips.get(i).getNum());
                vipItemData.setVipType(3);
            } else if (listVips.get(i).getVaildTime() >= 7776000 && listVips.get(i).getVaildTime() <= 8121600) {
                vipItemData.setVipName("包季会员");
                vipItemData.setPrice(listVips.get(i).getPrice());
                vipItemData.setOldPrice(listVips.get(i).getOrigPrice());
                vipItemData.setUseNum(listVips.get(i).getNum());
                vipItemData.setVipType(2);
            } else if (listVips.get(i).getVaildTime() >= 2419200 && listVips.get(i).getVaildTime() <= 2764800) {
                vipItemData.setVipName("包月会员");
                vipItemData.setPrice(listVips.get(i).getPrice());
                vipItemData.setOldPrice(listVips.get(i).getOrigPrice());
                vipItemData.setUseNum(listVips.get(i).getNum());
                vipItemData.setVipType(1);
                // A monthly plan with a num of zero or less is marked "非模板".
                if (listVips.get(i).getNum() <= 0) {
                    vipItemData.setTag("非模板");//标注为非模板
                }
            } else {
                vipItemData = null;
            }
            if (vipItemData != null) {
                vipDatas.add(vipItemData);
            }
        }
        exec("VIPHandle.setVipLists(" + toJsStringLiteral(new Gson().toJson(vipDatas)) + ");");
    }

    //将文本转为JavaScript字符串字面量
    private static String toJsStringLiteral(String value) {
        // Gson serializes a String as a quoted literal and escapes quotes, backslashes and control
        // characters in it. That lets the text go straight into a JavaScript call.
        return new Gson().toJson(value);
    }


    /**
     * Looks through listVips one by one for the plan with this id. It returns null when the list
     * is null or empty or no plan matches, and returns the first match if ids repeat.
     */
    private VipBean getVip(int vipId) {
        //根据vipId获取VipBean
        VipBean vipBean = null;
        if (listVips == null || listVips.size() == 0) {
            //如果本地vip列表为空
            return vipBean;
        }
        int vipSize = listVips.size();
        for (int i = 0; i < vipSize; i++) {
            if (listVips.get(i).getId() == vipId) {
                return listVips.get(i);
            }
        }
        return vipBean;
    }


    //获取Vip列表
    private void getVipLists() {
        // The response comes back in onSuccess as a VipListsBean and is handled under VIPLISTS.
        sendParams(apiAskService.vipLists(), 1);
    }

    private void setWebViewParams() {
        // JavaScript is turned on and this activity is exposed to the page as "VIP". On API 17 and
        // later, pages can call only methods marked with @JavascriptInterface, which here is only
        // executeCallback.
        webRechargeVip.getSettings().setJavaScriptEnabled(true);
        webRechargeVip.addJavascriptInterface(this, JS_CALLBACK);
        String cacheDirPath = getApplicationContext().getCacheDir().getAbsolutePath();
        webRechargeVip.getSettings().setAppCachePath(cacheDirPath);
        webRechargeVip.getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);
        webRechargeVip.getSettings().setDatabaseEnabled(true);
        webRechargeVip.getSettings().setDomStorageEnabled(true);
        webRechargeVip.getSettings().setUseWideViewPort(true);
        webRechargeVip.getSettings().setLoadWithOverviewMode(true);
        webRechargeVip.getSettings().setPluginState(WebSettings.PluginState.ON);
        webRechargeVip.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String s) {
                super.onPageFinished(view, s);
                // The header is drawn 200 ms after the setup page finishes. isReady is set again
                // on every finished page, so navigating to another page pauses exec.
                if (s.equalsIgnoreCase(SETUP_HTML)) {
                    handler.sendEmptyMessageDelayed(TOPBG, 200);
                }
                isReady = s.equalsIgnoreCase(SETUP_HTML);
            }

            @Override
            public void onPageStarted(WebView webView, String s, Bitmap bitmap) {
                super.onPageStarted(webView, s, bitmap);
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView webView, String s) {
                return super.shouldOverrideUrlLoading(webView, s);
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                return super.shouldOverrideUrlLoading(view, request);
            }
        });
        webRechargeVip.setWebChromeClient(new WebChromeClient() {
            @Override
            public boolean onConsoleMessage(ConsoleMessage consoleMessage) {
                return super.onConsoleMessage(consoleMessage);
            }

            @Override
            public void onProgressChanged(WebView webView, int i) {
                super.onProgressChanged(webView, i);
            }

            @Override
            public void onReceivedTitle(WebView webView, String s) {
                // A non-empty page title replaces the toolbar title set in initDatas.
                super.onReceivedTitle(webView, s);
                if (!TextUtils.isEmpty(s)) {
                    tvTitle.setText(s);
                }
            }
        });
    }

    @Override
    public void setListener() {
        ibtnBack.setOnClickListener(this);
        payView.setOnPayListener(this);
    }

    /**
     * While the page isn't ready, each trigger re-posts itself every 100 ms for as long as isReady
     * stays false. Each pending trigger polls on its own, so several can wait at once.
     */
    protected void exec(final String trigger) {
        if (isReady) {
            execJavaScript(trigger);
        } else {
            handler.postDelayed(new Runnable() {
                public void run() {
                    exec(trigger);
                }
            }, 100);
        }
    }

    private void execJavaScript(String trigger) {
        final String call = "javascript:" + trigger;
        // evaluateJavascript is used from KitKat on. Older versions run the script by loading it
        // as a javascript: URL.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            webRechargeVip.evaluateJavascript(call, null);
        } else {
            webRechargeVip.loadUrl(call);
        }
    }

    //接受前端回调
    @JavascriptInterface
    public void executeCallback(final String method, final String res) {
        // The bridge calls in on its own thread; the toast, the popups and vipBean belong to the
        // UI thread.
        if (Looper.myLooper() != Looper.getMainLooper()) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    executeCallback(method, res);
                }
            });
            return;
        }
        // Calls with an empty method name or an empty payload are ignored.
        if (TextUtils.isEmpty(method)) {
            return;
        }
        if (TextUtils.isEmpty(res)) {
            return;
        }
        switch (method) {
            case CLICK:
                addClickListener(res);
                break;
            case VIPOPEN:
                // A login is required only when the stored version code is below UserUtils.appCode
                // and nobody is logged in. Otherwise the payload is read as a VipBean JSON, and a
                // non-null result opens the pay popup.
                if (SharedUtils.getVerCode(this) < UserUtils.appCode && UserUtils.userBean == null) {
                    ToastUtils.show(this, "请先登录");
                    Jump(QuickLoginActivity.class);
                } else {
                    vipBean = new Gson().fromJson(res, VipBean.class);
                    if (vipBean != null) {
                        new XPopup.Builder(this).asCustom(payView).show();
                    }
                }
                break;
        }
    }

    /**
     * Maps the page's link keys to screens and ignores any other key. The customer-service card
     * carries the current plan cards and user block as URI-encoded JSON in its URL.
     */
    private void addClickListener(String res) {
        if (TextUtils.isEmpty(res)) {
            return;
        }
        switch (res) {
            case USERAGREEMENT:
                intent = new Intent(this, WebH5Activity.class);
                intent.putExtra("title", "服务协议");
                intent.putExtra("url", "http://h5.vendor.example/m/norsavio/protocol.html?name=" + getString(R.string.app_name));
                Jump(intent);
                break;
            case USERCUSTOMER:
                CustomerProductData productData = new CustomerProductData();
                productData.setSendByUser(0);
                productData.setActionText("发送咨询");
                productData.setActionTextColor("#fd3456");
                productData.setTitle("会员充值");
                productData.setDesc("v " + UserUtils.appVer);
                productData.setPicture("https://img.zcool.cn/community/01d93f62231d7111013f01cda7ba4d.png");
                productData.setNote("查看");
                productData.setUrl("http://h5.vendor.example/m/pptcopilot/vip.html?vipDatas=" + EncodingUtils.encodeURIComponent(new Gson().toJson(vipDatas)) +
                        "&userInfo=" + EncodingUtils.encodeURIComponent(new Gson().toJson(vipUserDada)));
                intent = new Intent(this, CustomerOnlineActivity.class);
                intent.putExtra("productData", productData);
                Jump(intent);
                break;
            case USERPRIVACY:
                intent = new Intent(this, WebH5Activity.class);
                intent.putExtra("title", "隐私政策");
                intent.putExtra("url", "http://h5.vendor.example/m/norsavio/v2/privacy.html?a=a9&name=" + getString(R.string.app_name));
                Jump(intent);
                break;
            case VIPAGREEMENT:
                intent = new Intent(this, WebH5Activity.class);
                intent.putExtra("title", "会员服务协议");
                intent.putExtra("url", "http://h5.vendor.example/m/vip-protocol.html?name=" + getString(R.string.app_name));
                Jump(intent);
                break;
        }
    }

    /**
     * The message type comes from the runtime class of the body. A body of any other type leaves
     * what at 0, which the handler has no case for, so it is ignored.
     */
    @Override
    public void onSuccess(Response response, int requestCode, Object extra) {
        super.onSuccess(response, requestCode, extra);
        msg = new Message();
        if (response.body() instanceof VipListsBean) {
            msg.what = VIPLISTS;
        } else if (response.body() instanceof CreateOrderBean) {
            msg.what = CREATEORDER;
        } else if (response.body() instanceof PayInfoBean) {
            msg.what = PAYURL;
        } else if (response.body() instanceof OrderQueryBean) {
            msg.what = QUERYORDER;
        }
        msg.obj = response.body();
        handler.sendMessage(msg);
    }

    @Override
    public void onFailure(String ecpMsg, int requestCode, Object extra) {
        super.onFailure(ecpMsg, requestCode, extra);
        // Every failure only dismisses the loading title after 100 ms. Nothing is retried.
        handler.sendEmptyMessageDelayed(DISMISS, 100);
    }

    //支付宝支付方式
    @Override
    public void onAlipay() {
        // payWay is set before createOrder because getPayUrl reads it later, when the order
        // response arrives.
        payWay = "ali";
        createOrder();
    }

    //微信支付方式
    @Override
    public void onWePay() {
        payWay = "wx";
        createOrder();
    }

    //创建订单
    private void createOrder() {
        // Needs a chosen plan. If the last order is stored locally as paid, it is dropped. If the
        // remaining order was made for the same plan id, it is reused with no new request.
        // Example: choosing plan 12 twice without paying goes straight to goHandleOrder the second
        // time, even with a different pay way.
        if (vipBean == null) {
            return;
        }
        showLoadingTitle("订单创建中...");
        if (createOrderBean != null && createOrderBean.getData() != null) {
            //清除已支付的订单
            UserOrder userOrder = daoManager.findUserOrder(createOrderBean.getData().getNo());
            if (userOrder != null && userOrder.getStatus() == 1) {
                createOrderBean = null;
            }
        }
        //判断是否需要重新创建订单,如果已有创建成功的订单，而且未支付，直接审核支付
        if (createOrderBean != null) {
            if (createOrderBean.getData() != null) {
                //判断vipBean是否一致
                if (vipBean.getId() == createOrderBean.getData().getKeyId()) {
                    //直接审核订单状态
                    goHandleOrder();
                    return;
                }
            }
        }
        params = new HashMap<>();
        params.put("id", "" + vipBean.getId());
        params.put("type", "1");
        params.put("source", "PPT手机版QQ");
        params.put("codeId", SharedUtils.getCodeID(this));
        // With no logged-in user, a temporary order is requested instead of a normal one.
        sendParams(UserUtils.userBean == null ? apiAskService.createTempOrder(params) : apiAskService.createOrder(params), 0);
    }


    //处理订单数据
    private void goHandleOrder() {
        // Expects createOrderBean and its data to be non-null, as every caller has checked. An
        // order with coupons opens OrderActivity, which takes over payment. Otherwise the pay
        // information is requested here.
        if (createOrderBean.getData().getCoupons() != null && createOrderBean.getData().getCoupons().size() > 0) {
            //跳转至订单页面
            intent = new Intent(this, OrderActivity.class);
            intent.putExtra("no", createOrderBean.getData().getNo());
            intent.putExtra("id", createOrderBean.getData().getId());
            intent.putExtra("payWay", payWay);
            Jump(intent);
            handler.sendEmptyMessageDelayed(DISMISS, 100);
        } else {
            getPayUrl();//直接获取支付地址
        }
    }

    //获取支付地址
    private void getPayUrl() {
        // The trade type is "MWEB" when SharedUtils.getPayWap is true and "APP" when it is false.
        // The response comes back under PAYURL, which picks the web or app payment.
        if (createOrderBean != null && createOrderBean.getData() != null) {
            String no = createOrderBean.getData().getNo();
            params = new HashMap<>();
            params.put("id", "" + createOrderBean.getData().getId());
            params.put("no", no);
            //根据地址类型，传入不同值
            params.put("tradeType", SharedUtils.getPayWap(this) ? "MWEB" : "APP");
            params.put("project", "com.selredex.activity.tunqu");
            sendParams(apiAskService.getPayInfo(payWay, payWay.equals("wx") ? SharedUtils.getWxMerchant(this) : SharedUtils.getAliMerchant(this), params), 0);
        }
    }

}
