/*
 * Shows the templates the user has used, loaded 20 at a time. setDatas asks for page 1,
 * pull-to-refresh starts again from page 1, and scrolling to the end asks for the next page.
 * onSuccess passes each answer to the handler, which replaces or extends listProducts. isLoading
 * blocks a second page request while one is pending, and the adapter's loading flag marks that the
 * last page has arrived.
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
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.selredex.activity.R;
import com.selredex.activity.adapter.ProductListsAdapter;
import com.selredex.activity.listener.OnRecyclerViewListener;
import com.telririx.bklib.bean.ProductBean;
import com.telririx.bklib.bean.UserListsBean;
import com.telririx.bklib.listener.OnLoadMoreListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import retrofit2.Response;

/**
 * 我的使用：用过的模板
 */
public class MyUseActivity extends BaseTopTitleActivity implements OnRecyclerViewListener, SwipeRefreshLayout.OnRefreshListener {

    private SwipeRefreshLayout swipeRefresh;
    private RecyclerView recyclerLists;
    private TextView tvNoData;
    private ProductListsAdapter productListsAdapter;
    private List<ProductBean> listProducts;

    /**
     * Pages count from 1; num is the page size sent with each request.
     */
    private int page = 1;
    private int num = 20;
    /**
     * Set when a next-page request goes out. A LOADING message clears it, either 100 ms after an
     * answer or 6 s after the request if no answer came.
     */
    private boolean isLoading = false;
    private static final int LISTS = 2001;
    private static final int LOADING = 2002;
    private UserListsBean userListsBean;
    private Message msg;

    private Handler handler = new Handler(Looper.myLooper()) {
        @Override
        public void handleMessage(Message message) {
            switch (message.what) {
                case LISTS:
                    userListsBean = (UserListsBean) message.obj;
                    // Page 1 is either the first load or a refresh, so it replaces the rows and
                    // stops the refresh spinner.
                    if (page == 1) {
                        listProducts.clear();
                        swipeRefresh.setRefreshing(false);
                    }
                    if (userListsBean != null && userListsBean.getStateCode() == 0) {
                        if (userListsBean.getData() != null) {
                            listProducts.addAll(userListsBean.getData());
                        }
                        //不足一页即到底部
                        if (userListsBean.getData() == null || userListsBean.getData().size() < num) {
                            productListsAdapter.setLoading(true);
                        }
                    }
                    productListsAdapter.notifyDataSetChanged();
                    tvNoData.setVisibility(listProducts.size() == 0 ? View.VISIBLE : View.GONE);
                    // Releases the page guard 100 ms after the answer has been shown.
                    sendEmptyMessageDelayed(LOADING, 100);
                    break;
                case LOADING:
                    isLoading = false;
                    break;
            }
        }
    };

    @Override
    public void setContentView() {
        setContentView(R.layout.activity_my_use);
    }

    @Override
    public void initViews() {
        super.initViews();
        swipeRefresh = (SwipeRefreshLayout) findViewById(R.id.swipeRefresh);
        recyclerLists = (RecyclerView) findViewById(R.id.recyclerLists);
        tvNoData = (TextView) findViewById(R.id.tvNoData);
    }

    @Override
    public void initDatas() {
        setTitle("我的使用");
        linearLayoutManager = new LinearLayoutManager(this);
        recyclerLists.setLayoutManager(linearLayoutManager);
        listProducts = new ArrayList<>();
        productListsAdapter = new ProductListsAdapter(this, listProducts, this, 2);
        recyclerLists.setAdapter(productListsAdapter);
    }

    @Override
    public void setDatas() {
        getUseLists(1);
    }

    private void getUseLists(int isNetwork) {
        params = new HashMap<>();
        params.put("page", "" + page);
        params.put("num", "" + num);
        // The first load passes 1 to sendParams; refresh and paging pass 0.
        sendParams(apiAskService.getUserLists(params), isNetwork);
    }

    @Override
    public void setListener() {
        super.setListener();
        swipeRefresh.setOnRefreshListener(this);
        recyclerLists.addOnScrollListener(new OnLoadMoreListener() {
            @Override
            protected void onLoading(int countItem, int lastItem) {
                // Both guards must be clear: no page request pending, and the end not yet reached.
                if (!isLoading && !productListsAdapter.isLoading()) {
                    isLoading = true;
                    page += 1;
                    getUseLists(0);
                    // If no answer arrives within 6 s, the guard is released anyway so paging can
                    // go on.
                    handler.sendEmptyMessageDelayed(LOADING, 6 * 1000);
                }
            }
        });
    }

    @Override
    public void onRefresh() {
        page = 1;
        // Clearing the end flag lets paging resume after the refresh.
        productListsAdapter.setLoading(false);
        getUseLists(0);
    }

    @Override
    public void onItemClick(int viewType, Object object) {
        // Only view type 5 rows open ProductDetailsActivity, with the product's id.
        if (viewType == 5) {
            intent = new Intent(this, ProductDetailsActivity.class);
            intent.putExtra("id", ((ProductBean) object).getId());
            Jump(intent);
        }
    }

    @Override
    public void onMoreClick(int viewType, Object object) {

    }

    @Override
    public void onClick(View v) {

    }

    @Override
    public void onSuccess(Response response, int requestCode, Object obj) {
        super.onSuccess(response, requestCode, obj);
        msg = new Message();
        if (response.body() instanceof UserListsBean) {
            msg.what = LISTS;
        }
        msg.obj = response.body();
        handler.sendMessage(msg);
    }
}
