/*
 * Shows a paged list of products for the tab id passed in the intent, and opens a product's
 * details when a row is tapped. getTabLists sends the current page and num through apiAskService.
 * onSuccess wraps the reply in a Message for the handler, which empties the list on page 1,
 * appends on later pages and notifies the adapter. page, isLoading and the adapter's loading flag
 * gate paging. onFailure and an error stateCode both undo the page increment, so the same page is
 * requested again. initViews must run before initDatas, which configures the views it finds.
 */
package com.selredex.activity.activity;

import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.selredex.activity.R;
import com.selredex.activity.adapter.ProductListsAdapter;
import com.selredex.activity.listener.OnRecyclerViewListener;
import com.selredex.activity.view.TopSearchView;
import com.telririx.bklib.activity.BaseActivity;
import com.telririx.bklib.bean.ProductBean;
import com.telririx.bklib.bean.ProductListsBean;
import com.telririx.bklib.listener.OnLoadMoreListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import retrofit2.Response;

public class TabProductListsActivity extends BaseActivity implements TopSearchView.OnTopSearchListener,
                                                                        OnRecyclerViewListener,
                                                                            SwipeRefreshLayout.OnRefreshListener {

    private TopSearchView topSearchView;
    private SwipeRefreshLayout swipeRefresh;
    private RecyclerView recyclerProduct;
    private ProductListsAdapter productListsAdapter;
    private List<ProductBean> listProducts;

    /**
     * Tab id from the intent; it is 0 when the extra is absent and is sent as is.
     */
    private int tabId;

    private static final int TABLISTS = 2001;
    private ProductListsBean productListsBean;
    private Message msg;

    private static final int LOADING = 2002;
    /**
     * One-based page to request; the scroll listener raises it, onRefresh resets it, and failures
     * lower it.
     */
    private int page = 1;
    private int num = 40;
    private int start = 0;
    /**
     * Set when a scroll-triggered load starts and cleared by a LOADING message, so page requests
     * don't overlap.
     */
    private boolean isLoading = false;

    @Override
    public void setContentView() {
        setContentView(R.layout.activity_tab_product_lists);
    }

    @Override
    public void initViews() {
        topSearchView = (TopSearchView) findViewById(R.id.topSearchView);
        swipeRefresh = (SwipeRefreshLayout) findViewById(R.id.swipeRefresh);
        recyclerProduct = (RecyclerView) findViewById(R.id.recyclerProduct);
    }

    @Override
    public void initDatas() {
        tabId = getIntent().getIntExtra("tabId", 0);
        topSearchView.setRightVisibility(View.GONE);

        swipeRefresh.setProgressViewOffset(false, 0, 120);
        swipeRefresh.setColorSchemeResources(R.color.colorThemeOrange, R.color.colorThemeOrange);

        linearLayoutManager = new LinearLayoutManager(this);
        recyclerProduct.setLayoutManager(linearLayoutManager);
        listProducts = new ArrayList<>();
        productListsAdapter = new ProductListsAdapter(this, listProducts, this, 2);
        recyclerProduct.setAdapter(productListsAdapter);
    }

    @Override
    public void setDatas() {
        // The initial load uses request mode 2, while refresh and paging use 0.
        getTabLists(2);
    }

    private void getTabLists(int isNetwork) {
        params = new HashMap<>();
        params.put("tabId", "" + tabId);
        params.put("page", "" + page);
        params.put("num", "" + num);

        sendParams(apiAskService.getProductLists(params), isNetwork);
    }

    @Override
    public void setListener() {
        topSearchView.setOnTopSearchListener(this);
        swipeRefresh.setOnRefreshListener(this);
        recyclerProduct.addOnScrollListener(new OnLoadMoreListener() {
            @Override
            protected void onLoading(int countItem, int lastItem) {
                // Requires no load in flight and no end-of-list flag on the adapter.
                if (!isLoading && !productListsAdapter.isLoading()) {
                    isLoading = true;
                    // page is raised first so the request asks for the next page; onFailure or an
                    // error reply lowers it again.
                    page += 1;
                    getTabLists(0);

                    // Clears isLoading after 6 seconds whether or not a reply has arrived.
                    handler.sendEmptyMessageDelayed(LOADING, 6*1000);
                }
            }
        });
    }

    @Override
    public void onBack() {
        finish();
    }

    @Override
    public void onSearch() {
        intent = new Intent(this, SearchActivity.class);
        // Search always opens with categoryId 1, whatever the tabId.
        intent.putExtra("categoryId", 1);
        Jump(intent);
    }

    @Override
    public void onTopRight() {

    }

    @Override
    public void onRefresh() {
        // After 500 ms, restarts at page 1 and clears the adapter's end flag; the handler empties
        // the list when page 1 returns.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                page = 1;
                productListsAdapter.setLoading(false);
                getTabLists(0);
            }
        }, 500);
    }

    @Override
    public void Refresh() {
        // Requests the current page again without resetting it, so for a page above 1 the reply is
        // appended.
        getTabLists(2);
    }

    @Override
    public void onClick(View v) {

    }

    @Override
    public void onItemClick(int viewType, Object object) {
        // Only view type 5 carries a ProductBean.
        if (viewType == 5) {
            ProductBean productBean = (ProductBean) object;
            if (productBean != null) {
                intent = new Intent(this, ProductDetailsActivity.class);
                intent.putExtra("id", productBean.getId());
                Jump(intent);
            }
        }
    }

    @Override
    public void onMoreClick(int viewType, Object object) {

    }

    @Override
    public void onSuccess(Response response, int NETWORK, Object object) {
        super.onSuccess(response, NETWORK, object);
        // A null body, or one that isn't a ProductListsBean, leaves what at 0, so the handler's
        // switch ignores the message.
        msg = new Message();
        if (response.body() instanceof ProductListsBean) {
            msg.what = TABLISTS;
        }
        msg.obj = response.body();
        handler.sendMessage(msg);
    }

    @Override
    public void onFailure(String errStr, int NETWORK, Object object) {
        super.onFailure(errStr, NETWORK, object);
        // Undoes the scroll listener's increment so the next scroll asks for the same page; page 1
        // is never lowered.
        if (page > 1) {
            page--;
        }
    }

    private Handler handler = new Handler(Looper.myLooper()) {

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case TABLISTS:
                    // Page 1 replaces the list, so it is emptied before the new items are
                    // appended.
                    if (page == 1) {
                        start = 0;
                        listProducts.clear();
                        productListsAdapter.notifyDataSetChanged();
                    }
                    productListsBean = (ProductListsBean) msg.obj;
                    if (productListsBean != null && productListsBean.getStateCode() == 0) {
                        if (productListsBean.getData() != null) {
                            // Counts are half the item count rounded up. Example: 41 held plus 40
                            // new gives start 21 and typeCount 41, refreshing row 20 and inserting
                            // rows 21 to 40.
                            start = listProducts.size()/2 + (listProducts.size()%2 > 0 ? 1 : 0);
                            listProducts.addAll(productListsBean.getData());
                            if (start == 0) {
                                productListsAdapter.notifyDataSetChanged();
                            } else {
                                int typeCount = listProducts.size()/2 + (listProducts.size()%2 > 0 ? 1 : 0);
                                productListsAdapter.notifyItemChanged(start-1);
                                productListsAdapter.notifyItemRangeInserted(start, typeCount-start);
                            }
                        }
                        // Only a null or empty data list ends paging; a short page such as 25 of
                        // 40 still allows one more request, which then returns empty.
                        if (productListsBean.getData() == null || productListsBean.getData().size() == 0) {
                            productListsAdapter.setLoading(true);
                        }
                    } else if (page > 1) {
                        page--;
                    }

                    // Only page 1 replies stop the refresh spinner.
                    if (page == 1) {
                        swipeRefresh.setRefreshing(false);
                    }

                    // Clears isLoading 100 ms after the reply is handled.
                    sendEmptyMessageDelayed(LOADING, 100);

                    break;
                case LOADING:
                    isLoading = false;
                    break;
            }
        }
    };
}
