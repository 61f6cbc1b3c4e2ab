/*
 * Shows the user's collected goods in a pull-to-refresh list that loads page by page. initDatas
 * attaches the adapter over listGoods and requests page 1. onRefresh and onLoadMore change the
 * shared page counter after a 300 ms delay and call getCollects. Each response passes through
 * onSuccess to the Handler, which clears the list on page 1, appends the returned goods and turns
 * off load-more once a page holds fewer than 20. Tapping a row opens GoodsDetailsActivity for that
 * good, and VIP users don't see the banner leading to RechargeVipActivity.
 */
package cn.cytara.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.LinearLayout;

import cn.cytara.adapter.GoodsAdapter;
import cn.cytara.base.activity.BaseActivity;
import cn.cytara.bean.GoodsBean;
import cn.cytara.bean.UserColletsBean;
import cn.cytara.utils.Contact;
import cn.cytara.view.XListView;
import cn.cytara.view.core.PLA_AdapterView;

import com.selredex.activity.R;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Response;

public class MyCollectActivity extends BaseActivity implements XListView.IXListViewListener,
        PLA_AdapterView.OnItemClickListener {
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.llWx:
                Jump(RechargeVipActivity.class);
                break;
        }
    }

    @Override
    public void setContentView() {
        setContentView(R.layout.activity_my_collect);
    }

    @Override
    public void initViews() {
        lvCollectGoods = (XListView) findViewById(R.id.lvCollectGoods);
        llWx = (LinearLayout) findViewById(R.id.llWx);
    }

    @Override
    public void initDatas() {
        includeHeader.setTitle("我的收藏");

        listGoods = new ArrayList<>();
        goodsAdapter = new GoodsAdapter(listGoods);
        lvCollectGoods.setAdapter(goodsAdapter);
        // Sends the same request as getCollects with page still at 1. The adapter is attached
        // first, so the handler has a list to fill when the response arrives.
        Call<UserColletsBean> call = apiAskService.userCollects(Contact.baseBean.getData().getAppKey(), page);
        sendParams(call, 2);
    }

    private void getCollects() {
        Call<UserColletsBean> call = apiAskService.userCollects(Contact.baseBean.getData().getAppKey(), page);
        sendParams(call, 2);
    }

    @Override
    public void setDatas() {
        // A VIP status of 1 hides the recharge banner. This reads Contact.userLoginBean, so the
        // screen expects a logged-in user.
        if (Contact.userLoginBean.getData().getVipStatus() == 1) {
            llWx.setVisibility(View.GONE);
        }
    }

    @Override
    public void setListener() {
        lvCollectGoods.setPullLoadEnable(true);
        lvCollectGoods.setXListViewListener(this);
        lvCollectGoods.setOnItemClickListener(this);
        llWx.setOnClickListener(this);
    }

    @Override
    public void onSuccess(Response response, int loading) {
        super.onSuccess(response, loading);
        msg = new Message();
        if (response.body() instanceof UserColletsBean) {
            msg.what = 1;
        }
        msg.obj = response.body();
        handler.sendMessage(msg);
    }

    @Override
    public void ResumeDatas() {

    }

    private List<GoodsBean> listGoods;
    private XListView lvCollectGoods;

    private GoodsAdapter goodsAdapter;

    private UserColletsBean userColletsBean;

    private int page = 1;

    private LinearLayout llWx;

    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:// 我的收藏记录

                    // Page 1 means a first load or a refresh. The old rows are dropped before the
                    // new ones are added, and the refresh header is closed.
                    if (page == 1) {
                        listGoods.clear();
                        goodsAdapter.notifyDataSetChanged();
                        lvCollectGoods.stopRefresh();
                    }
                    userColletsBean = (UserColletsBean) msg.obj;
                    if (userColletsBean != null && userColletsBean.getCode() == 1) {
                        // A short page ends paging. For example, page 1 with 20 items keeps
                        // load-more on, and page 2 with 7 items turns it off, so page 3 is never
                        // requested.
                        if (userColletsBean.getData() == null
                                || userColletsBean.getData().size() < 20) {
                            lvCollectGoods.setPullLoadEnable(false);
                        }

                        if (userColletsBean.getData() != null) {
                            listGoods.addAll(userColletsBean.getData());
                            goodsAdapter.notifyDataSetChanged();
                        }

                    } else {
                        // A null response or a code other than 1 also stops load-more until a
                        // refresh turns it back on.
                        lvCollectGoods.setPullLoadEnable(false);
                    }
                    lvCollectGoods.stopLoadMore();

                    break;
            }
        }

    };

    private Message msg;

    @Override
    public void onRefresh() {
        handler.postDelayed(new Runnable() {

            @Override
            public void run() {
                // Resetting page to 1 re-enables loading and makes the handler clear the list when
                // the response arrives.
                page = 1;
                lvCollectGoods.setPullLoadEnable(true);
                getCollects();
            }
        }, 300);
    }

    @Override
    public void onLoadMore() {
        handler.postDelayed(new Runnable() {

            @Override
            public void run() {
                // The counter is raised before the request, so it already names the page being
                // fetched when the handler checks for page 1.
                page++;
                getCollects();
            }
        }, 300);
    }

    @Override
    public void onScroll(int item, int ScrollY) {

    }

    @Override
    public void onItemClick(PLA_AdapterView<?> parent, View view, int position, long id) {
        // Position 0 is not a data row; position 1 maps to listGoods index 0.
        if (position >= 1) {
            intent = new Intent(this, GoodsDetailsActivity.class);
            intent.putExtra("goodsId", listGoods.get(position - 1).getId());
            Jump(intent);
        }
    }
}
