/*
 * Shows the user's orders of one status in a pull-to-refresh list that loads further pages as it
 * scrolls. Requests go out through sendParams, and onSuccess passes each reply body to the
 * handler, which sorts it by class. Order pages are added to listOrders, which the adapter shares.
 * A successful cancel reloads every order page in the parent fragment manager. The page field, the
 * adapter's loading flag and isLoading together decide whether a scroll may ask for the next page.
 */
package com.selredex.activity.fragment;

import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.lxj.xpopup.XPopup;
import com.lxj.xpopup.interfaces.OnConfirmListener;
import com.selredex.activity.R;
import com.selredex.activity.activity.OrderActivity;
import com.selredex.activity.adapter.OrderListsAdapter;
import com.selredex.activity.listener.OnOrderListener;
import com.telririx.bklib.bean.OrderBean;
import com.telririx.bklib.bean.OrderCancelBean;
import com.telririx.bklib.bean.OrderListsBean;
import com.telririx.bklib.bean.TabBean;
import com.telririx.bklib.fragment.BaseFragment;
import com.telririx.bklib.listener.OnLoadMoreListener;
import com.telririx.bklib.utils.ToastUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import retrofit2.Response;

/**
 * 订单的一页：参数 "tab" 的 type 为订单状态（0 待支付、1 已支付、2 已取消）
 */
public class MyOrderFragment extends BaseFragment implements OnOrderListener, SwipeRefreshLayout.OnRefreshListener {

    private SwipeRefreshLayout swipeRefresh;
    private RecyclerView recyclerLists;
    private TextView tvNoData;
    private OrderListsAdapter orderListsAdapter;
    /**
     * The adapter holds this same list, so it is only changed in place and each change is followed
     * by a notify call.
     */
    private List<OrderBean> listOrders;
    private TabBean tabBean;

    /**
     * Page number sent with the next request; onRefresh sets it back to 1 and each
     * scroll-triggered load adds one.
     */
    private int page = 1;
    private int num = 20;
    /**
     * True while a scroll-triggered page request is pending. The LOADING message clears it, either
     * 100 ms after a reply is shown or 6 seconds after the request if no reply arrives.
     */
    private boolean isLoading = false;
    /**
     * Message codes the handler switches on; onSuccess picks one by the class of the reply body.
     */
    private static final int LISTS = 2001;
    private static final int LOADING = 2002;
    private static final int CANCEL = 2003;
    private OrderListsBean orderListsBean;
    private OrderCancelBean orderCancelBean;
    private Message msg;

    /**
     * The handler is bound to the looper of the thread that constructs the fragment, so replies
     * reach the views on that thread.
     */
    private Handler handler = new Handler(Looper.myLooper()) {
        @Override
        public void handleMessage(Message message) {
            switch (message.what) {
                case LISTS:
                    orderListsBean = (OrderListsBean) message.obj;
                    // A first page replaces the list, so the list is cleared here even when the
                    // reply failed; that leaves it empty and shows the no-data text.
                    if (page == 1) {
                        listOrders.clear();
                        swipeRefresh.setRefreshing(false);
                    }
                    if (orderListsBean != null && orderListsBean.getStateCode() == 0) {
                        if (orderListsBean.getData() != null) {
                            listOrders.addAll(orderListsBean.getData());
                        }
                        //不足一页即到底部
                        if (orderListsBean.getData() == null || orderListsBean.getData().size() < num) {
                            // With num 20 and 45 orders, pages 1 and 2 bring 20 each and page 3
                            // brings 5, so the flag is set and the scroll listener stops asking;
                            // onRefresh clears it again.
                            orderListsAdapter.setLoading(true);
                        }
                    }
                    orderListsAdapter.notifyDataSetChanged();
                    tvNoData.setVisibility(listOrders.size() == 0 ? View.VISIBLE : View.GONE);
                    // isLoading is cleared only after the rows have been notified, 100 ms later,
                    // so the next scroll can ask for another page.
                    sendEmptyMessageDelayed(LOADING, 100);
                    break;
                case LOADING:
                    isLoading = false;
                    break;
                case CANCEL:
                    orderCancelBean = (OrderCancelBean) message.obj;
                    if (orderCancelBean != null) {
                        ToastUtils.show(getActivity(), orderCancelBean.getMsg());
                        //取消后各状态页都重新加载
                        if (orderCancelBean.getStateCode() == 0) {
                            // The loop also reaches this fragment, so the page the cancel came
                            // from reloads along with the other status pages.
                            for (Fragment fragment : getParentFragmentManager().getFragments()) {
                                if (fragment instanceof MyOrderFragment) {
                                    ((MyOrderFragment) fragment).onRefresh();
                                }
                            }
                        }
                    }
                    break;
            }
        }
    };

    @Override
    public void setContentView() {
        layout = R.layout.fragment_my_lists;
    }

    @Override
    public void initViews() {
        swipeRefresh = (SwipeRefreshLayout) view.findViewById(R.id.swipeRefresh);
        recyclerLists = (RecyclerView) view.findViewById(R.id.recyclerLists);
        tvNoData = (TextView) view.findViewById(R.id.tvNoData);
    }

    @Override
    public void initDatas() {
        // The arguments must carry a TabBean under "tab"; getOrderLists reads its type as the
        // status filter.
        tabBean = (TabBean) getArguments().getSerializable("tab");
        linearLayoutManager = new LinearLayoutManager(getActivity());
        recyclerLists.setLayoutManager(linearLayoutManager);
        listOrders = new ArrayList<>();
        orderListsAdapter = new OrderListsAdapter(getActivity(), listOrders, this);
        recyclerLists.setAdapter(orderListsAdapter);
    }

    @Override
    public void setDatas() {

    }

    //每次回到页面（如支付返回）都重新加载
    @Override
    public void ResumeDatas() {
        onRefresh();
    }

    /**
     * Builds the query from the tab's status, the current page and num, all sent as strings; the
     * argument goes to sendParams unchanged.
     */
    private void getOrderLists(int isNetwork) {
        params = new HashMap<>();
        params.put("status", "" + tabBean.getType());
        params.put("page", "" + page);
        params.put("num", "" + num);
        sendParams(apiAskService.getOrderLists(params), isNetwork);
    }

    @Override
    public void setListener() {
        swipeRefresh.setOnRefreshListener(this);
        recyclerLists.addOnScrollListener(new OnLoadMoreListener() {
            @Override
            protected void onLoading(int countItem, int lastItem) {
                // Asks for the next page only when no load is pending and the adapter is not
                // marked as at the end. The delayed LOADING message reopens this guard if no reply
                // comes.
                if (!isLoading && !orderListsAdapter.isLoading()) {
                    isLoading = true;
                    page += 1;
                    getOrderLists(0);
                    handler.sendEmptyMessageDelayed(LOADING, 6 * 1000);
                }
            }
        });
    }

    @Override
    public void onRefresh() {
        // Resets paging and reopens loading before asking for page 1, whose reply clears the list
        // and stops the refresh indicator.
        page = 1;
        orderListsAdapter.setLoading(false);
        getOrderLists(0);
    }

    @Override
    public void onOrderItem(int position) {
        goOrder(listOrders.get(position));
    }

    @Override
    public void onOrderPayOrUse(int position) {
        OrderBean orderBean = listOrders.get(position);
        //待支付或已取消：去支付
        if (orderBean.getStatus() == 0 || orderBean.getStatus() == 2) {
            // An order of any other status does nothing here.
            goOrder(orderBean);
        }
    }

    /**
     * Opens the order screen with the order's number and id as the extras "no" and "id".
     */
    private void goOrder(OrderBean orderBean) {
        intent = new Intent(getActivity(), OrderActivity.class);
        intent.putExtra("no", orderBean.getNo());
        intent.putExtra("id", orderBean.getId());
        Jump(intent);
    }

    @Override
    public void onOrderCancel(int position) {
        // The order is read before the dialog opens, so confirming cancels this order by its id
        // even if the list changes while the dialog is shown.
        OrderBean orderBean = listOrders.get(position);
        new XPopup.Builder(getActivity())
                .asConfirm("取消订单", "确定要取消该订单吗？", new OnConfirmListener() {
                    @Override
                    public void onConfirm() {
                        sendParams(apiAskService.orderCancel(orderBean.getId()), 1);
                    }
                }).show();
    }

    @Override
    public void onClick(View v) {

    }

    @Override
    public void onSuccess(Response response, int dialog, Object obj) {
        super.onSuccess(response, dialog, obj);
        // Each reply gets a new Message because a sent Message belongs to the queue until it is
        // handled. A body of any other class leaves what at 0, which the switch ignores.
        msg = new Message();
        if (response.body() instanceof OrderListsBean) {
            msg.what = LISTS;
        } else if (response.body() instanceof OrderCancelBean) {
            msg.what = CANCEL;
        }
        msg.obj = response.body();
        handler.sendMessage(msg);
    }
}
