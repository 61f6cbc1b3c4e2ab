/*
 * Shows an order's details and drives its payment. setDatas requests the order details, onSuccess
 * turns each network response into a Message according to its body type, and the handler then
 * fills the views, starts payment or applies a paid status. The pay-info response decides the
 * route: with an h5 url the payment runs in WebPayActivity, otherwise it goes through the WeChat
 * SDK. When the user comes back, ResumeDatas reads the isWxPay and isWapPay flags that those
 * routes set, and either queries the order status or asks whether payment finished. The detail,
 * pay and query requests all share the payWay, couponBean, id and no fields, so a coupon picked in
 * MyCouponActivity changes both the shown total and the couponId sent.
 */
package com.selredex.activity.activity;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.activity.result.ActivityResult;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.Target;
import com.google.gson.Gson;
import com.lxj.xpopup.XPopup;
import com.lxj.xpopup.core.BasePopupView;
import com.lxj.xpopup.interfaces.SimpleCallback;
import com.selredex.activity.R;
import com.selredex.activity.dao.DaoManager;
import com.selredex.activity.dao.UserOrder;
import com.selredex.activity.utils.ImgUtils;
import cn.cytara.sousuilib.base.BaseApplication;
import com.telririx.bklib.bean.CouponBean;
import com.telririx.bklib.bean.OrderDetailsBean;
import com.telririx.bklib.bean.OrderQueryBean;
import com.telririx.bklib.bean.PayInfoBean;
import com.telririx.bklib.events.OrderEventMsg;
import com.telririx.bklib.utils.DisplayUtils;
import com.telririx.bklib.utils.EncodingUtils;
import com.telririx.bklib.utils.SharedUtils;
import com.telririx.bklib.utils.ToastUtils;
import com.telririx.bklib.utils.UserUtils;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.text.DecimalFormat;
import java.util.HashMap;

import org.greenrobot.eventbus.EventBus;

import retrofit2.Response;

public class OrderActivity extends BaseTopTitleActivity {
    /**
     * App id used both to register the WeChat API and in every PayReq built by goWxPay.
     */
    private static final String WX_APP_ID = "YOUR_WECHAT_APP_ID";
    private TextView tvNo;
    private TextView tvTime;
    private ImageView ivCover;
    private TextView tvOrderTitle;
    private TextView tvPrice;
    private TextView tvTotal;
    private RelativeLayout rlAlipaySelect;
    private ImageView ivalipaySelect;
    private RelativeLayout rlWeixinSelect;
    private ImageView ivWeixinSelect;
    private RelativeLayout rlCoupon;
    private TextView tvCouponFaceVal;
    private Button btnPay;
    private String no;
    private int id;
    /**
     * Channel key sent as the first argument of the pay and query calls. "wx" selects the WeChat
     * merchant and SDK path, and any other value selects the other merchant. initDatas overwrites
     * it from the intent and falls back to "ali".
     */
    private String payWay = "ali";
    private OrderDetailsBean orderDetailsBean;
    private IWXAPI iwxapi;
    private DaoManager daoManager;
    private PayInfoBean payInfoBean;
    /**
     * Message codes for the three response kinds routed through handler. They are consecutive
     * (2001, 2002, 2003) and only need to differ from each other.
     */
    private static final int ORDERDETAILS = 2001;
    private static final int ORDERPAYURL = ORDERDETAILS + 1;
    private static final int ORDERQUERY = ORDERPAYURL + 1;
    /**
     * isWxPay and isWapPay are set when a payment screen opens and are cleared in ResumeDatas.
     * isBtnPay records that a dialog button already acted, so the dismiss callback skips its own
     * query. isPayed makes a still-unpaid query show a retry toast.
     */
    private Boolean isWxPay = false, isWapPay = false,isBtnPay = false,isPayed = false;
    private Message msg;
    /**
     * Handles responses on the looper that is current when the activity is constructed, so the
     * branches below can update views.
     */
    private Handler handler = new Handler(Looper.myLooper()) {
        public void handleMessage(@NonNull Message msg) {
            switch (msg.what) {
                case ORDERDETAILS:
                    orderDetailsBean = (OrderDetailsBean) msg.obj;
                    if (orderDetailsBean != null) {
                        // A stateCode of 0 marks success. A non-zero code or missing data leaves
                        // the details unfilled.
                        if (orderDetailsBean.getStateCode() == 0) {
                            if (orderDetailsBean.getData() != null) {
                                setOrder();
                            }
                        }
                    }
                    break;
                case ORDERPAYURL:
                    payInfoBean = (PayInfoBean) msg.obj;
                    if (payInfoBean != null) {
                        if (payInfoBean.getStateCode() == 0) {
                            if (payInfoBean.getData() != null) {
                                // An h5 url takes priority over the WeChat fields. When it is
                                // present the web page opens whatever payWay is, and the return
                                // skips the prepayid check.
                                if (!TextUtils.isEmpty(payInfoBean.getData().getH5_url())) {
                                    goPay();
                                    return;
                                }
                                // With no h5 url, only "wx" with a returned prepayid can pay. Any
                                // other case drops the response without a message.
                                if (payWay.toLowerCase().equals("wx")) {
                                    if (!TextUtils.isEmpty(payInfoBean.getData().getPrepayid())) {
                                        goWxPay();
                                    }
                                }
                            }
                        } else {
                            ToastUtils.show(OrderActivity.this, payInfoBean.getMsg());
                        }
                    }
                    break;
                case ORDERQUERY:
                    orderQueryBean = (OrderQueryBean) msg.obj;
                    if (orderQueryBean != null) {
                        if (orderQueryBean.getStateCode() == 0) {
                            if (orderQueryBean.getData() != null) {
                                // Status 1 is treated as paid; every other status goes to the
                                // unpaid branch.
                                if (orderQueryBean.getData().getStatus() == 1) {
                                    if (orderQueryBean.getData().getUserVip() != null) {
                                        // The user may not be in memory yet, so setLoginUser is
                                        // tried first. If the user is still null, the vip update
                                        // is skipped but the order is still saved.
                                        if (UserUtils.userBean == null) {
                                            setLoginUser();
                                        }
                                        if (UserUtils.userBean != null) {
                                            UserUtils.userBean.setVip(orderQueryBean.getData().getUserVip());
                                            SharedUtils.setUserInfo(OrderActivity.this, new Gson().toJson(UserUtils.userBean));
                                        }
                                    }
                                    // Saving the paid order lets ResumeDatas finish this screen
                                    // later, when findUserOrder returns status 1.
                                    daoManager.updateUserOrder(orderQueryBean.getData());
                                    // Numbers starting with "T" are the orders getOrderDetails
                                    // fetched from the temporary endpoint. For these, the user is
                                    // asked to log in and bind the purchase instead of the screen
                                    // closing.
                                    if (orderQueryBean.getData().getNo().startsWith("T")) {
                                        showDialogBinding();
                                    } else {
                                        ToastUtils.show(OrderActivity.this, "支付成功");
                                        finish();
                                    }
                                } else {
                                    // isPayed is true only after the completed button in
                                    // showDialogPay, so automatic checks stay silent.
                                    if (isPayed) {
                                        ToastUtils.show(OrderActivity.this, "未支付，请重新支付！");
                                    }
                                    // An unpaid result is posted on the default EventBus with type
                                    // 1, the current payWay, and the id and no taken from the
                                    // query response.
                                    OrderEventMsg orderEventMsg = new OrderEventMsg();
                                    orderEventMsg.setId(orderQueryBean.getData().getId());
                                    orderEventMsg.setNo(orderQueryBean.getData().getNo());
                                    orderEventMsg.setType(1);
                                    orderEventMsg.setPayWay(payWay);
                                    EventBus.getDefault().post(orderEventMsg);
                                }
                            }
                        }
                    }
                    // Cleared after every query outcome, including a null or failed one, so a
                    // later automatic query does not toast.
                    isPayed = false;
                    break;
            }
        }
    };
    private CouponBean couponBean;
    private static final int SELECTCOUPON = 10001;
    private OrderQueryBean orderQueryBean;

    /**
     * Modal confirm shown after a temporary order is paid. Back presses and outside taps are
     * ignored, so the user must pick a button. The message depends on whether the order type is 1,
     * 4 or something else. Both buttons restore the theme primary colour that was swapped before
     * showing, and the login button also opens QuickLoginActivity and finishes this screen.
     */
    private void showDialogBinding() {
        XPopup.setPrimaryColor(Color.parseColor("#fd3456"));
        new XPopup.Builder(this)
                .dismissOnBackPressed(false)
                .dismissOnTouchOutside(false)
                .asConfirm("登录提醒",
                        orderQueryBean.getData().getType() == 1 ?
                                "恭喜开通会员，请登录绑定账号使用" :
                                orderQueryBean.getData().getType() == 4 ?
                                        "支付成功，请登录后观看" : "支付成功，请登录绑定账号使用",
                        "",
                        "去登录",
                        () -> {
                            XPopup.setPrimaryColor(ContextCompat.getColor(OrderActivity.this,
                                    R.color.colorThemeBlack));
                            Jump(QuickLoginActivity.class);
                            finish();
                        }
                        , () -> {
                            XPopup.setPrimaryColor(ContextCompat.getColor(OrderActivity.this,
                                    R.color.colorThemeBlack));
                        }
                        , true)
                .show();

    }

    /**
     * Builds a PayReq from the pay-info fields plus WX_APP_ID and hands it to the WeChat app, or
     * toasts if the app is absent. isWxPay lets ResumeDatas query the order on return, provided
     * UserUtils.wxAppPay is also true by then.
     */
    private void goWxPay() {
        if (iwxapi.isWXAppInstalled()) {
            PayReq request = new PayReq();
            request.appId = WX_APP_ID;
            request.partnerId = payInfoBean.getData().getPartnerid();
            request.prepayId = payInfoBean.getData().getPrepayid();
            request.packageValue = payInfoBean.getData().getPackageValue();
            request.nonceStr = payInfoBean.getData().getNoncestr();
            request.timeStamp = payInfoBean.getData().getTimestamp();
            request.sign = payInfoBean.getData().getSign();
            iwxapi.sendReq(request);
            isWxPay = true;
        } else {
            ToastUtils.show(this, "未安装微信");
        }
    }

    /**
     * For "wx", the h5 url with a redirect_url appended is URI-encoded and passed as payUrl to the
     * base WeChat pay page. Other ways load the h5 url directly. isWapPay makes ResumeDatas ask
     * afterwards whether payment finished. Called from the handler and from the retry button.
     */
    private void goPay() {
        intent = new Intent(this, WebPayActivity.class);
        intent.putExtra("title", "订单支付");
        if (payWay.toLowerCase().equals("wx")) {
            intent.putExtra("url", SharedUtils.getBaseWxPayUrl(this) + "?payUrl=" + EncodingUtils.encodeURIComponent(payInfoBean.getData().getH5_url() + "&redirect_url=" + SharedUtils.getBaseWxPayUrl(this)));
        } else {
            intent.putExtra("url", payInfoBean.getData().getH5_url());
        }
        Jump(intent);
        isWapPay = true;
    }

    /**
     * Each text is set only when its field is present, so missing fields keep the layout defaults.
     */
    private void setOrder() {
        if (!TextUtils.isEmpty(orderDetailsBean.getData().getNo())) {
            tvNo.setText(orderDetailsBean.getData().getNo());
        }
        if (!TextUtils.isEmpty(orderDetailsBean.getData().getCreateTime())) {
            tvTime.setText(orderDetailsBean.getData().getCreateTime());
        }
        if (orderDetailsBean.getData().getInfo() != null) {
            if (!TextUtils.isEmpty(orderDetailsBean.getData().getInfo().getTitle())) {
                tvOrderTitle.setText(orderDetailsBean.getData().getInfo().getTitle());
            }
            tvPrice.setText("¥" + orderDetailsBean.getData().getInfo().getPrice());
            // A coupon already attached to the order becomes the selected coupon and the total is
            // shown after the discount; otherwise the total equals the price.
            if (orderDetailsBean.getData().getCoupon() != null) {
                couponBean = orderDetailsBean.getData().getCoupon();
                setTotal();
            } else {
                tvTotal.setText("¥" + orderDetailsBean.getData().getInfo().getPrice());
            }
            RoundedCorners roundedCorners = new RoundedCorners((int) DisplayUtils.dp2px(this, 1));
            RequestOptions requestOptions = RequestOptions.bitmapTransform(roundedCorners).
                    skipMemoryCache(true).
                    diskCacheStrategy(DiskCacheStrategy.DATA).error(R.mipmap.defalut_product_item_bg).
                    placeholder(R.mipmap.defalut_product_item_bg);
            if (!TextUtils.isEmpty(orderDetailsBean.getData().getInfo().getImgUrl())) {
                // The cover is 11/31 of (screen width minus 32dp minus 28dp) wide and 16:9 in
                // height. For example, a 1080px screen where dp2px gives 96 and 84 yields
                // (1080-96-84)*11/31 = 319px wide and 319*9/16 = 179px high.
                int width = ((BaseApplication.width - (int) DisplayUtils.dp2px(this, 32))
                        - (int) DisplayUtils.dp2px(this, 28)) * 11 / 31;
                RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                        width,
                        width * 9 / 16);
                params.addRule(RelativeLayout.CENTER_HORIZONTAL);
                ivCover.setLayoutParams(params);
                String cImgUrl = ImgUtils.getCoverImgUrl(this, orderDetailsBean.getData().getInfo().getImgUrl());
                // Skips the Glide load when isDestroy reports this activity gone.
                if (!isDestroy(this)) {
                    Glide.with(this).load(cImgUrl).apply(requestOptions).listener(new RequestListener<Drawable>() {
                        @Override
                        public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                            // If the cover url fails, loadUrl retries with a url rebuilt from the
                            // raw image path. Returning false lets Glide still show the error
                            // drawable meanwhile.
                            loadUrl(orderDetailsBean.getData().getInfo().getImgUrl(), requestOptions, ivCover);
                            return false;
                        }

                        @Override
                        public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                            // Returning false lets Glide set the drawable into ivCover itself.
                            return false;
                        }
                    }).into(ivCover);
                }
            }
        }
        try {
            // The coupon row, hidden in initDatas, appears when the order allows coupons or
            // already has one. Any exception here leaves the row hidden.
            if (orderDetailsBean.getData().isCoupon() || orderDetailsBean.getData().getCoupon() != null) {
                rlCoupon.setVisibility(View.VISIBLE);
            }
        } catch (Exception e) {
        }
    }

    /**
     * Shows the price minus the coupon face value using "#.0". For example, price 29.9 and face
     * value 5 give "¥24.9" and "5.0元". A value below one prints without a leading zero, such as
     * ".5".
     */
    private void setTotal() {
        if (couponBean != null) {
            if (orderDetailsBean != null) {
                if (orderDetailsBean.getData() != null) {
                    DecimalFormat decimalFormat = new DecimalFormat("#.0");
                    tvTotal.setText("¥" + decimalFormat.format(orderDetailsBean.getData().getInfo().getPrice() - couponBean.getFaceVal()));
                    tvCouponFaceVal.setText(decimalFormat.format(couponBean.getFaceVal()) + "元");
                }
            }
        }
    }

    /**
     * Only urls not already under the image base url are rebuilt. The raw path is turned into the
     * original-image url and then into a cover url, and the load is posted to the handler queue.
     */
    private void loadUrl(String url, RequestOptions requestOptions, ImageView imageView) {
        if (!TextUtils.isEmpty(url) && !url.startsWith(SharedUtils.getImgBaseUrl(this))) {
            String organ_path = ImgUtils.getOrgiImgUrl(this, url);
            String fImgUrl = ImgUtils.getCoverImgUrl(this, organ_path);
            handler.post(() ->
            {
                ImgUtils.loadUrl(this, fImgUrl, requestOptions, imageView);
            });
        }
    }

    @Override
    public void onClick(View view) {
        // The pay-way rows only change payWay and the tick icons; nothing is requested until
        // btnPay is pressed.
        switch (view.getId()) {
            case R.id.rlAlipaySelect:
                payWay = "ali";
                setSelectPayWay();
                break;
            case R.id.rlWeixinSelect:
                payWay = "wx";
                setSelectPayWay();
                break;
            case R.id.rlCoupon:
                // The coupon picker opens only when both the user and the order are loaded. It
                // receives the order type and the undiscounted price, and its result arrives in
                // onActivityResult.
                if (UserUtils.userBean != null) {
                    if (orderDetailsBean != null) {
                        if (orderDetailsBean.getData() != null) {
                            intent = new Intent(this, MyCouponActivity.class);
                            intent.putExtra("isSelect", true);
                            intent.putExtra("type", orderDetailsBean.getData().getType());
                            intent.putExtra("total", orderDetailsBean.getData().getInfo().getPrice());
                            launch(intent);
                        }
                    }
                }
                break;
            case R.id.btnPay:
                getPayUrl();
                break;
        }
    }

    /**
     * tradeType is "MWEB" when the stored wap setting is on and "APP" otherwise. The merchant is
     * chosen by payWay, and couponId is added only when a coupon is selected. The answer returns
     * through onSuccess as ORDERPAYURL.
     */
    private void getPayUrl() {
        params = new HashMap<>();
        params.put("id", "" + id);
        params.put("no", no);
        params.put("tradeType", SharedUtils.getPayWap(this) ? "MWEB" : "APP");
        params.put("project", "com.selredex.activity.tunqu");
        if (couponBean != null) {
            params.put("couponId", "" + couponBean.getId());
        }
        sendParams(apiAskService.getPayInfo(payWay, payWay.equals("wx") ?
                SharedUtils.getWxMerchant(this) :
                SharedUtils.getAliMerchant(this), params), 1);
    }

    /**
     * Resets both icons, then ticks one. Any payWay other than "ali", ignoring case, ticks the
     * WeChat row.
     */
    private void setSelectPayWay() {
        ivalipaySelect.setImageResource(R.mipmap.icon_pay_unselect);
        ivWeixinSelect.setImageResource(R.mipmap.icon_pay_unselect);
        if (payWay.toLowerCase().equals("ali")) {
            ivalipaySelect.setImageResource(R.mipmap.icon_pay_selected);
        } else {
            ivWeixinSelect.setImageResource(R.mipmap.icon_pay_selected);
        }
    }

    @Override
    public void setContentView() {
        setContentView(R.layout.activity_order);
    }

    @Override
    public void initViews() {
        super.initViews();
        tvNo = findViewById(R.id.tvNo);
        tvTime = findViewById(R.id.tvTime);
        ivCover = findViewById(R.id.ivCover);
        tvOrderTitle = findViewById(R.id.tvOrderTitle);
        tvPrice = findViewById(R.id.tvPrice);
        tvTotal = findViewById(R.id.tvTotal);
        rlAlipaySelect = findViewById(R.id.rlAlipaySelect);
        ivalipaySelect = findViewById(R.id.ivalipaySelect);
        rlWeixinSelect = findViewById(R.id.rlWeixinSelect);
        ivWeixinSelect = findViewById(R.id.ivWeixinSelect);
        rlCoupon = findViewById(R.id.rlCoupon);
        tvCouponFaceVal = findViewById(R.id.tvCouponFaceVal);
        btnPay = findViewById(R.id.btnPay);
    }

    @Override
    public void initDatas() {
        // The order no and id come from the caller, and id defaults to 0 when absent. no must be
        // non-null because getOrderDetails calls startsWith on it.
        no = getIntent().getStringExtra("no");
        id = getIntent().getIntExtra("id", 0);
        payWay = getIntent().getStringExtra("payWay");
        if (TextUtils.isEmpty(payWay)) {
            payWay = "ali";
        }
        daoManager = DaoManager.getInstance(this);
        setTitle(getString(R.string.sumbit_order));
        rlCoupon.setVisibility(View.GONE);
        setLoginUser();
        // Created and registered here so that goWxPay can check whether the app is installed and
        // send requests.
        iwxapi = WXAPIFactory.createWXAPI(this, WX_APP_ID);
        iwxapi.registerApp(WX_APP_ID);
    }

    @Override
    public void setDatas() {
        // Ticks the pay way chosen in initDatas and starts the details request.
        setSelectPayWay();
        getOrderDetails();
    }

    /**
     * Follows up on a payment started from this screen. A stored order with status 1 finishes the
     * screen. After a 150 ms delay, a WeChat app payment triggers a status query and an H5 payment
     * opens the confirmation dialog. All three flags are cleared immediately, so each payment is
     * followed up once.
     */
    public void ResumeDatas() {
        UserOrder userOrder = daoManager.findUserOrder(no);
        if (userOrder != null) {
            if (userOrder.getStatus() == 1) {
                finish();
            }
        }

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
        UserUtils.wxAppPay = false;
        isWxPay = false;
        isWapPay = false;
    }

    /**
     * Temporary orders, whose no starts with "T", use a separate details endpoint. Both answers
     * reach the handler as ORDERDETAILS.
     */
    private void getOrderDetails() {
        sendParams(no.startsWith("T") ?
                apiAskService.getTempOrderDetails(id) :
                apiAskService.getOrderDetails(id), 1);
    }

    /**
     * isToast passes to sendParams unchanged. It is 1 for the WeChat resume and the completed
     * button, and 0 for the check after the dialog closes. norsavio is "1" on every query.
     */
    private void queryOrder(int isToast) {
        params = new HashMap<>();
        params.put("id", "" + id);
        params.put("no", no);
        params.put("norsavio", "1");
        sendParams(apiAskService.queryOrder(payWay, payWay.equals("wx") ?
                SharedUtils.getWxMerchant(this) :
                SharedUtils.getAliMerchant(this), params), isToast);
    }

    /**
     * Asks whether the H5 payment finished. The completed button queries with isPayed set, so an
     * unpaid result toasts, and the retry button reopens the page. Either button sets isBtnPay.
     * The dismiss callback, run 100 ms later, queries only when neither button was used (for
     * example, after a back press) and then clears the flag.
     */
    private void showDialogPay() {
        XPopup.setPrimaryColor(Color.parseColor("#fd3456"));
        new XPopup.Builder(this)
                .setPopupCallback(new SimpleCallback() {
                    @Override
                    public void onDismiss(BasePopupView popupView) {
                        super.onDismiss(popupView);
                        XPopup.setPrimaryColor(ContextCompat.getColor(OrderActivity.this,
                                R.color.colorThemeBlack));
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
                })
                .asConfirm("支付提醒",
                        "确认支付是否已完成？",
                        "重新支付",
                        "支付已完成",
                        () -> {
                            isBtnPay = true;
                            isPayed = true;
                            queryOrder(1);
                        }
                        , () -> {
                            isBtnPay = true;
                            goPay();
                        }
                        , false)
                .show();
    }

    @Override
    public void setListener() {
        super.setListener();
        rlAlipaySelect.setOnClickListener(this);
        rlWeixinSelect.setOnClickListener(this);
        rlCoupon.setOnClickListener(this);
        btnPay.setOnClickListener(this);
    }

    @Override
    public void onSuccess(Response response, int api_Id, Object inParams) {
        super.onSuccess(response, api_Id, inParams);
        msg = new Message();
        if (response.body() instanceof OrderDetailsBean) {
            msg.what = ORDERDETAILS;
        } else if (response.body() instanceof PayInfoBean) {
            msg.what = ORDERPAYURL;
        } else if (response.body() instanceof OrderQueryBean) {
            msg.what = ORDERQUERY;
        }
        msg.obj = response.body();
        handler.sendMessage(msg);
    }

    @Override
    protected void onActivityResult(ActivityResult result) {
        if (result == null) {
            return;
        }
        switch (result.getResultCode()) {
            case SELECTCOUPON:
                if (result.getData() == null) {
                    return;
                }
                couponBean = (CouponBean) result.getData().getSerializableExtra("coupon");
                if (couponBean != null) {
                    setTotal();
                }
                break;
        }
    }
}
