/*
 * Shows the signed-in user's orders for one status tab as a paged, pull-to-refresh list, and lets
 * the user open, pay, download or cancel an order. initDatas reads the tab from the arguments and
 * loads page 1. The refresh listener and Refresh() load more pages through the same orders
 * request. onSuccess hands each response body to the handler as a message. The handler rebuilds or
 * extends listOrders and drives the XRefreshView state. A cancel is a two-step flow: onOrderCancel
 * stores the row in curpos and opens the confirm dialog, then onSubmit sends the cancel request
 * for that row.
 */
package cn.cytara.fragment;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import android.view.View;

import cn.cytara.activity.GoodsDetailsActivity;
import cn.cytara.activity.OrderActivity;
import cn.cytara.activity.RechargeVipActivity;
import cn.cytara.activity.WebH5PayActivity;
import cn.cytara.adapter.MyOrderAdapter;
import cn.cytara.base.fragment.BaseFragment;
import cn.cytara.bean.CommonBean;
import cn.cytara.bean.GoodsOrderBean;
import cn.cytara.bean.UserOrdersBean;
import cn.cytara.dialog.OperateDialog;
import cn.cytara.listener.OnRecyclerViewItemClickListener;
import cn.cytara.listener.OrderListener;
import cn.cytara.utils.Contact;
import cn.cytara.view.FooterView;
import cn.cytara.view.HeaderLoadingView;

import com.andview.refreshview.XRefreshView;
import com.longtu.base.util.ToastUtils;
import com.selredex.activity.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import retrofit2.Call;
import retrofit2.Response;

public class MyOrderFragment extends BaseFragment implements OnRecyclerViewItemClickListener, OperateDialog.OperateListener, OrderListener {

    /**
     * Tab label passed in the fragment arguments; initDatas turns it into status.
     */
    private String tag;

    private XRefreshView xrOrders;

    private RecyclerView rvOrders;

    private LinearLayoutManager layoutManager;

    private MyOrderAdapter myOrderAdapter;

    private UserOrdersBean userOrdersBean;

    /**
     * Backing list shared with MyOrderAdapter, so it is mutated in place and then followed by
     * notifyDataSetChanged rather than being replaced.
     */
    private List<GoodsOrderBean> listOrders;

    private int page = 1;

    /**
     * Order status filter: -1 means all orders and is left out of the request; 0, 1 and 2 are sent
     * as the "status" parameter.
     */
    private int status = -1;

    /**
     * Row chosen in onOrderCancel; onSubmit and the cancel-result branch of the handler both index
     * listOrders with it.
     */
    private int curpos = -1;

    private Message msg;

    private CommonBean commonBean;

    private OperateDialog operateDialog;


    @Override
    public void setContentView() {
        layout = R.layout.fragment_my_order;
    }

    @Override
    public void initViews() {
        xrOrders = (XRefreshView) view.findViewById(R.id.xrOrders);
        rvOrders = (RecyclerView) view.findViewById(R.id.rvOrders);
    }

    @Override
    public void initDatas() {
        // Any label other than the first three falls through to status 2. For example, "待支付" gives
        // status 0, so requests carry status=0.
        tag = getArguments().getString("tag");
        if (tag.equals("全部订单")) {
            status = -1;
        } else if (tag.equals("待支付")) {
            status = 0;
        } else if (tag.equals("已支付")) {
            status = 1;
        } else {
            status = 2;
        }
        xrOrders.setPullLoadEnable(true);
        xrOrders.setPinnedTime(100);
        xrOrders.setMoveForHorizontal(true);
        layoutManager = new LinearLayoutManager(getActivity());
        rvOrders.setLayoutManager(layoutManager);
        HeaderLoadingView header = new HeaderLoadingView(getActivity());
        xrOrders.setCustomHeaderView(header);
        listOrders = new ArrayList<>();
        myOrderAdapter = new MyOrderAdapter(this, listOrders, getActivity());
        rvOrders.setAdapter(myOrderAdapter);
        myOrderAdapter.setCustomLoadMoreView(new FooterView(getActivity()));
        myOrderAdapter.setOrderListener(this);
        params = new HashMap<>();
        params.put("page", "" + page);
        if (status > -1) {
            params.put("status", "" + status);
        }
        // The initial load uses loading mode 2, while later paging through getOrders uses 0;
        // BaseFragment.sendParams decides what the mode changes.
        Call<UserOrdersBean> call = apiAskService.userOrders(Contact.baseBean.getData().getAppKey(), params);
        sendParams(call, 2);
    }

    private void getOrders() {
        params = new HashMap<>();
        params.put("page", "" + page);
        if (status > -1) {
            params.put("status", "" + status);
        }
        Call<UserOrdersBean> call = apiAskService.userOrders(Contact.baseBean.getData().getAppKey(), params);
        sendParams(call, 0);
    }

    @Override
    public void setDatas() {
        // The dialog is built once here and reused for every cancel. onOrderCancel only changes
        // its content text before showing it.
        operateDialog = new OperateDialog(getActivity());
        operateDialog.setOperateListener(this);
        operateDialog.setTvTitle("请确认取消订单？");
    }

    @Override
    public void setListener() {
        xrOrders.setXRefreshViewListener(new XRefreshView.SimpleXRefreshListener() {
            @Override
            public void onRefresh(boolean isPullDown) {
                // A refresh always restarts from page 1. The handler then clears the list when
                // that page's response arrives.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        page = 1;
                        getOrders();
                    }
                }, 500);
            }

            @Override
            public void onLoadMore(boolean isSilence) {
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // page is bumped before the request is sent, so the next response is
                        // appended as the following page.
                        page++;
                        getOrders();
                    }
                }, 500);
            }
        });
    }

    @Override
    public void ResumeDatas() {

    }

    @Override
    public void onClick(View v) {

    }

    /**
     * Type 0 orders open the goods detail screen for their goodsId, type 1 opens the VIP recharge
     * screen, and any other type does nothing.
     */
    @Override
    public void OnItemClick(View view, int position) {
        if (listOrders.get(position).getType() == 0) {
            intent = new Intent(getActivity(), GoodsDetailsActivity.class);
            intent.putExtra("goodsId", listOrders.get(position).getGoodsId());
            Jump(intent);
        } else if (listOrders.get(position).getType() == 1) {
            Jump(RechargeVipActivity.class);
        }
    }

    @Override
    public void onSuccess(Response response, int loading) {
        super.onSuccess(response, loading);
        // The message type follows the response body: UserOrdersBean becomes 1 (order page) and
        // CommonBean becomes 2 (cancel result). Any other body keeps the default what of 0, which
        // the handler ignores.
        msg = new Message();
        if (response.body() instanceof UserOrdersBean) {
            msg.what = 1;
        } else if (response.body() instanceof CommonBean) {
            msg.what = 2;
        }
        msg.obj = response.body();
        handler.sendMessage(msg);
    }

    /**
     * The list and adapter are only changed inside handleMessage, never directly in onSuccess.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    break;
                case 1:
                    // Page 1 replaces the list. Load-complete is also reset so paging is possible
                    // again after an earlier page set it.
                    if (page == 1) {
                        listOrders.clear();
                        myOrderAdapter.notifyDataSetChanged();
                        xrOrders.setLoadComplete(false);
                        xrOrders.stopRefresh();
                    }
                    userOrdersBean = (UserOrdersBean) msg.obj;
                    if (userOrdersBean != null) {
                        if (userOrdersBean.getCode() == 1) {
                            // a page shorter than 20 items is the last one
                            if (userOrdersBean.getData() == null || userOrdersBean.getData().size() < 20) {
                                xrOrders.setLoadComplete(true);
                            }
                            if (userOrdersBean.getData() != null) {
                                listOrders.addAll(userOrdersBean.getData());
                                myOrderAdapter.notifyDataSetChanged();
                            }
                        } else {
                            // A non-success code or a null body also ends paging, so a failed
                            // request stops further load-more attempts.
                            xrOrders.setLoadComplete(true);
                        }
                    } else {
                        xrOrders.setLoadComplete(true);
                    }
                    // Load-more is stopped in every branch, whether the page was appended or not.
                    xrOrders.stopLoadMore();
                    break;
                case 2:
                    commonBean = (CommonBean) msg.obj;
                    if (commonBean != null) {
                        ToastUtils.show(getActivity(), commonBean.getMsg());
                        if (commonBean.getCode() == 1) {
                            // The cancelled row is marked with status 2. In the pending-payment
                            // tab (status 0) it is removed instead, because it no longer belongs
                            // in that filter.
                            listOrders.get(curpos).setStatus(2);
                            if (status == 0) {
                                listOrders.remove(curpos);
                            }
                            myOrderAdapter.notifyDataSetChanged();
                        }
                    }
                    break;
            }
        }
    };

    @Override
    public void Refresh() {
        // Unlike the pull-to-refresh path, this reloads the current page value without resetting
        // it to 1.
        params = new HashMap<>();
        params.put("page", "" + page);
        if (status > -1) {
            params.put("status", "" + status);
        }
        Call<UserOrdersBean> call = apiAskService.userOrders(Contact.baseBean.getData().getAppKey(), params);
        sendParams(call, 2);
    }

    @Override
    public void onCancel() {

    }

    @Override
    public void onSubmit() {
        // Requires onOrderCancel to have run first so that curpos points at the row being
        // cancelled.
        Call<CommonBean> call = apiAskService.userCancelOrder(Contact.baseBean.getData().getAppKey(), listOrders.get(curpos).getId());
        sendParams(call, 1);
    }

    @Override
    public void onOrderCancel(int position) {
        curpos = position;
        operateDialog.setTvContent("取消订单请谨慎操作");
        operateDialog.show();
    }

    @Override
    public void onOrderDown(int position) {
        // Opens the web payment screen with the order object and a URL built from the order's
        // number.
        intent = new Intent(getActivity(), WebH5PayActivity.class);
        intent.putExtra("title", "订单支付");
        intent.putExtra("goodsOrder", listOrders.get(position));
        intent.putExtra("url", "http://api.orders.example/cytara/down?no=" + listOrders.get(position).getNo());
        Jump(intent);
    }

    @Override
    public void onOrderPay(int position) {
        // Opens the order screen with the selected order passed as the "goodsOrder" extra.
        intent = new Intent(getActivity(), OrderActivity.class);
        intent.putExtra("goodsOrder", listOrders.get(position));
        Jump(intent);
    }
}
