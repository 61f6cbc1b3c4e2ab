/*
 * Shows an order confirmation screen for the goods order passed in the intent, lets the user pick
 * one of two payment ways, and opens a web payment screen with a URL built from the order. When
 * the order arrives without a number, setOrder builds one and posts the order to the server twice:
 * at once through submitOrder(1), then again two seconds later through the handler. Server replies
 * come back through onSuccess, which forwards them to the handler, and the handler keeps a
 * CommonBean. When the screen resumes and the static Contact.orderPay flag is set, it clears the
 * flag and closes.
 */
package cn.cytara.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.cytara.base.activity.BaseActivity;
import cn.cytara.bean.CommonBean;
import cn.cytara.bean.GoodsOrderBean;
import cn.cytara.utils.BitmapUtils;
import cn.cytara.utils.Contact;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.transition.Transition;
import com.bumptech.glide.request.target.CustomTarget;
import com.longtu.base.util.StringUtils;
import com.selredex.activity.R;

import java.util.Date;
import java.util.HashMap;
import java.util.Random;

import retrofit2.Call;
import retrofit2.Response;

public class OrderActivity extends BaseActivity {
    private RelativeLayout rlAlipaySelect;
    private TextView tvAlipay;
    private ImageView ivalipaySelect;
    private RelativeLayout rlWeixinSelect;
    private TextView tvWeixin;
    private ImageView ivWeixinSelect;
    private Button btnPay;
    private ImageView ivCover;
    private TextView tvTime;
    private TextView tvNo;
    private TextView tvGoodTitle;
    private TextView tvPrice;
    private TextView tvTotal;

    /**
     * Only "alipay" and "weixin" are assigned. setSelectPay treats any value other than "alipay"
     * as the second row.
     */
    private String payWay="alipay";
    private String  no;
    private GoodsOrderBean goodsOrder;
    private CommonBean commonBean;
    /**
     * Used only for the random suffix of a newly built order number.
     */
    private Random random=new Random();
    private float price;

    @Override
    public void initViews() {
        tvNo=(TextView)findViewById(R.id.tvNo);
        tvTime=(TextView)findViewById(R.id.tvTime);
        ivCover=(ImageView)findViewById(R.id.ivCover);
        tvGoodTitle=(TextView)findViewById(R.id.tvGoodTitle);
        tvPrice=(TextView)findViewById(R.id.tvPrice);
        tvTotal=(TextView)findViewById(R.id.tvTotal);
        rlAlipaySelect=(RelativeLayout)findViewById(R.id.rlAlipaySelect);
        tvAlipay=(TextView)findViewById(R.id.tvAlipay);
        ivalipaySelect=(ImageView)findViewById(R.id.ivalipaySelect);
        rlWeixinSelect=(RelativeLayout)findViewById(R.id.rlWeixinSelect);
        tvWeixin=(TextView)findViewById(R.id.tvWeixin);
        ivWeixinSelect=(ImageView)findViewById(R.id.ivWeixinSelect);
        btnPay=(Button)findViewById(R.id.btnPay);
    }
    /**
     * Copies the current choice into the order. It first resets both icons to unselected, so
     * exactly one row ends up marked.
     */
    private void setSelectPay(){
        goodsOrder.setPayWay(payWay);
        ivalipaySelect.setImageResource(R.mipmap.ic_register_n);
        ivWeixinSelect.setImageResource(R.mipmap.ic_register_n);
        if(payWay.equals("alipay"))
            ivalipaySelect.setImageResource(R.mipmap.ic_register_s);
        else
            ivWeixinSelect.setImageResource(R.mipmap.ic_register_s);
    }


    @Override
    public void initDatas() {
        // setOrder dereferences goodsOrder straight away, so this extra must be present.
        goodsOrder=(GoodsOrderBean)getIntent().getSerializableExtra("goodsOrder");
        includeHeader.setTitle("提交订单");
        setOrder();
    }
     /**
      * Shared by every onSuccess call and replaced with a new Message each time.
      */
     private Message msg;

    /**
     * Runs on the thread that created the activity. Message 1 stores a server reply. Message 2 is
     * the delayed message from setOrder.
     */
    private Handler handler=new Handler(){
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                // onSuccess sets what to 1 only for a CommonBean body. Any other body keeps what
                // at 0, matches no case and is ignored.
                case 1:
                    commonBean=(CommonBean)msg.obj;
                    break;
                case 2:  //创建未付款订单
                    submitOrder(0);
                    break;

            }
        }
    };
    private void setOrder(){
        // An existing number is reused and no request is sent. The time shown is the order's
        // creation time, or now if that is empty.
        if(!StringUtils.isEmpty(goodsOrder.getNo())){
            no=goodsOrder.getNo();
            if(!StringUtils.isEmpty(goodsOrder.getCreateTime()))
                tvTime.setText(goodsOrder.getCreateTime());
            else
                tvTime.setText(Contact.df.format(new Date(System.currentTimeMillis())));
        }else {
            // The number is the current seconds followed by an unpadded draw from 0 to 999. For
            // example, seconds 123 and draw 45 give "12345".
            no = "" + System.currentTimeMillis() / 1000l;
            no=no+random.nextInt(1000);
            tvTime.setText(Contact.df.format(new Date(System.currentTimeMillis())));
            // The int is handed on to sendParams. The second post with 0 follows 2000 ms later.
            submitOrder(1);
            handler.sendEmptyMessageDelayed(2,2000);
        }
        tvNo.setText("订单号:"+no);
        // The image URL is the base images URL, then the cover name, then a thumbnail-and-crop
        // query. The placeholder shows while loading and on error.
        if(!StringUtils.isEmpty( goodsOrder.getCover()))
            Glide.with(this).asBitmap().load( Contact.baseBean.getData().getBaseImagesUrl()+Contact.getImgUrlName(goodsOrder.getCover())+"?imageMogr2/thumbnail/320x/crop/x180" ).placeholder(R.mipmap.ico_defalut_bg).error(R.mipmap.ico_defalut_bg).into(new CustomTarget<Bitmap>() {
                @Override
                public void onLoadCleared(Drawable placeholder) {
                }

                @Override
                public void onResourceReady(Bitmap resource, Transition<? super Bitmap> transition) {
                    // A 320x240 bitmap gives 240*16=3840 > 320*9=2880, so it is cropped to 16:9. A
                    // 320x180 bitmap gives 2880 = 2880 and is shown as it is.
                    if (resource != null) {
                        // crop covers taller than 16:9
                        if (resource.getHeight() * 16 > resource.getWidth() * 9)
                            ivCover.setImageBitmap(BitmapUtils.ImageCropWithRect(resource,16,9));
                        else
                            ivCover.setImageBitmap( resource);
                    }
                }
            });
        if(!StringUtils.isEmpty(goodsOrder.getTitle()))
            tvGoodTitle.setText(goodsOrder.getTitle());

        // Any exception here leaves the price labels with their layout text.
        try {
            price=goodsOrder.getPrice();
            tvPrice.setText("¥"+price);
            tvTotal.setText("¥"+price);
        }catch (Exception e){

        }
    }

    /**
     * Replaces the inherited params map on each call and sends the whole order with the app key
     * from Contact.baseBean. Every value is turned into a string, so a null long or int field
     * fails with a NullPointerException before sending.
     */
    private void submitOrder(int type) {
        params = new HashMap<String, String>();
        params.put("no",no);
        params.put("title", goodsOrder.getTitle());
        params.put("cover", goodsOrder.getCover());
        params.put("price", goodsOrder.getPrice()+"");
        params.put("source", getResources().getString(cn.sousuilib.R.string.app_name) + "AndroidQQ");
        params.put("sellerId", goodsOrder.getSellerId()+"");
        params.put("goodsId", goodsOrder.getGoodsId()+"");
        params.put("type", goodsOrder.getType()+"");
        Call<CommonBean> call = apiAskService.orderSave(Contact.baseBean.getData().getAppKey(), params);
        sendParams(call, type);
    }

    @Override
    public void setDatas() {

    }

    @Override
    public void setListener() {
        rlAlipaySelect.setOnClickListener(this);
        rlWeixinSelect.setOnClickListener(this);
        btnPay.setOnClickListener(this);
    }

    @Override
    public void setContentView() {
        setContentView(R.layout.cytara_activity_order);
    }

    /**
     * The payment rows only act when the choice actually changes.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.rlAlipaySelect:
                if(!payWay.equals("alipay")){
                    payWay="alipay";
                    setSelectPay();
                }
                break;
            case R.id.rlWeixinSelect:
                if(!payWay.equals("weixin")) {
                    payWay="weixin";
                    setSelectPay();
                }
                break;
            case R.id.btnPay:
                // A newly built number lives only in the field, so it is copied into the order
                // before the order is passed on.
                goodsOrder.setNo(no);
                if(payWay.equals("alipay")){
                    intent=new Intent(this,WebH5PayActivity.class);
                    intent.putExtra("goodsOrder",goodsOrder);
                    intent.putExtra("title","订单支付");
                    // Only the title is URI-encoded. The number, price and goods id are
                    // concatenated as they are.
                    intent.putExtra("url", "http://api.shop.example/alipay/alipay.php?WIDout_trade_no="+no+"&WIDsubject="+Uri.encode(goodsOrder.getTitle())+"&WIDtotal_fee="+goodsOrder.getPrice()+"&WIDshow_url=http://m.shop.example/goods/details?id="+goodsOrder.getGoodsId()+"&WIDbody=shop");
                    Jump(intent);
                }else {
                    intent=new Intent(this,WebH5PayActivity.class);
                    intent.putExtra("goodsOrder",goodsOrder);
                    intent.putExtra("title","订单支付");
                    intent.putExtra("url","http://pay.shop.example/shop/wxpay?no="+no+"&title="+Uri.encode(goodsOrder.getTitle())+"&price="+goodsOrder.getPrice());
                    Jump(intent);
                }

                break;
            default:
                break;
        }

    }

    /**
     * The flag is static and shared, so it is cleared before finishing. Without this, a later
     * resume would close the screen again.
     */
    @Override
    public void ResumeDatas() {
        if(Contact.orderPay){
            Contact.orderPay=false;
            finish();
        }
    }

    /**
     * The reply is posted to the handler instead of being stored here, so commonBean is written on
     * the handler's thread.
     */
    @Override
    public void onSuccess(Response response, int loading) {
        super.onSuccess(response, loading);
        msg=new Message();
        if (response.body() instanceof CommonBean)
            msg.what=1;
        msg.obj=response.body();
        handler.sendMessage(msg);
    }
}
