/*
 * Lists the user's coupons, or in select mode only those usable for an order, and returns the
 * tapped one to the caller. initDatas reads the extras and sets up the adapter, setDatas requests
 * the list, and the handler fills it on the main looper. The result is sent with code 10001 rather
 * than RESULT_OK, so a caller has to test for that value.
 */
package com.selredex.activity.activity;

import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.selredex.activity.R;
import com.selredex.activity.adapter.CouponAdapter;
import com.telririx.bklib.bean.CouponBean;
import com.telririx.bklib.bean.CouponListsBean;
import com.telririx.bklib.listener.OnRecyclerViewItemClickListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import retrofit2.Response;

/**
 * 我的优惠券；isSelect 时为订单选择优惠券，以 resultCode 10001 和 "coupon" 返回
 */
public class MyCouponActivity extends BaseTopTitleActivity implements OnRecyclerViewItemClickListener {

    private RecyclerView recyclerCoupon;
    private TextView tvNoData;
    private CouponAdapter couponAdapter;
    private List<CouponBean> listCoupons;

    private boolean isSelect;
    private int type;
    private float total;

    private static final int COUPONLISTS = 2001;
    /**
     * The result code the picked coupon is returned with.
     */
    private static final int SELECTCOUPON = 10001;
    private CouponListsBean couponListsBean;
    private Message msg;

    private Handler handler = new Handler(Looper.myLooper()) {
        @Override
        public void handleMessage(Message message) {
            switch (message.what) {
                case COUPONLISTS:
                    couponListsBean = (CouponListsBean) message.obj;
                    // The list is cleared before the check, so a failed or empty answer shows the
                    // empty hint rather than old rows.
                    listCoupons.clear();
                    if (couponListsBean != null && couponListsBean.getStateCode() == 0 && couponListsBean.getData() != null) {
                        listCoupons.addAll(couponListsBean.getData());
                    }
                    couponAdapter.notifyDataSetChanged();
                    tvNoData.setVisibility(listCoupons.size() == 0 ? View.VISIBLE : View.GONE);
                    break;
            }
        }
    };

    @Override
    public void setContentView() {
        setContentView(R.layout.activity_my_coupon);
    }

    @Override
    public void initViews() {
        super.initViews();
        recyclerCoupon = (RecyclerView) findViewById(R.id.recyclerCoupon);
        tvNoData = (TextView) findViewById(R.id.tvNoData);
    }

    @Override
    public void initDatas() {
        isSelect = getIntent().getBooleanExtra("isSelect", false);
        // Missing extras give type 0 and total 0, and these are sent as given when selecting.
        type = getIntent().getIntExtra("type", 0);
        total = getIntent().getFloatExtra("total", 0);
        setTitle(isSelect ? "选择优惠券" : "我的优惠券");

        linearLayoutManager = new LinearLayoutManager(this);
        recyclerCoupon.setLayoutManager(linearLayoutManager);
        listCoupons = new ArrayList<>();
        couponAdapter = new CouponAdapter(this, listCoupons, this);
        recyclerCoupon.setAdapter(couponAdapter);
    }

    @Override
    public void setDatas() {
        params = new HashMap<>();
        //选择时只取可用于该订单的优惠券
        if (isSelect) {
            params.put("type", "" + type);
            // The float becomes text such as "99.5", or "100.0" for a whole amount.
            params.put("total", "" + total);
        }
        // Outside select mode, the params map is sent empty.
        sendParams(apiAskService.getCouponLists(params), 1);
    }

    @Override
    public void OnItemClick(View view, int position) {
        // Taps are ignored outside select mode, and a position outside the list is dropped instead
        // of throwing.
        if (!isSelect || position < 0 || position >= listCoupons.size()) {
            return;
        }
        intent = new Intent();
        intent.putExtra("coupon", listCoupons.get(position));
        setResult(SELECTCOUPON, intent);
        finish();
    }

    @Override
    public void OnItemLongClick(View view, int position) {

    }

    @Override
    public void onClick(View v) {

    }

    @Override
    public void onSuccess(Response response, int requestCode, Object obj) {
        super.onSuccess(response, requestCode, obj);
        msg = new Message();
        if (response.body() instanceof CouponListsBean) {
            msg.what = COUPONLISTS;
        }
        msg.obj = response.body();
        handler.sendMessage(msg);
    }
}
