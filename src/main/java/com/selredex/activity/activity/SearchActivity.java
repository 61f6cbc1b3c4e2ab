/*
 * Searches products in one category by keyword and shows them in a paged list. goSearch resets to
 * page 1 and asks for the first page; scrolling near the end raises page and asks for the next
 * one, guarded by isLoading. Replies pass from onSuccess into the handler tagged with their
 * request type in arg1. The handler replaces the list on page 1 or appends otherwise, and tells
 * the adapter which rows changed, counting two products per row. A failed request steps page back
 * so the same page is asked for again.
 */
package com.selredex.activity.activity;

import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.selredex.activity.R;
import com.selredex.activity.adapter.ProductListsAdapter;
import com.selredex.activity.listener.OnRecyclerViewListener;
import com.telririx.bklib.activity.BaseActivity;
import com.telririx.bklib.bean.ProductBean;
import com.telririx.bklib.bean.ProductListsBean;
import com.telririx.bklib.listener.OnLoadMoreListener;
import com.telririx.bklib.utils.ToastUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import retrofit2.Response;

/**
 * 搜索：在分类 "categoryId" 里按关键词搜索模板，分页加载；带 "keyword" 打开时直接搜索。
 */
public class SearchActivity extends BaseActivity implements OnRecyclerViewListener {
    private static final int PRODUCTLISTS = 2001;
    private static final int LOADING = 2002;
    private RelativeLayout rlBack;
    private EditText etSearch;
    private TextView tvSearch, tvNoData;
    private RecyclerView recyclerProduct;
    private ProductListsAdapter productListsAdapter;
    private List<ProductBean> listProducts;
    private ProductListsBean productListsBean;
    private Message msg;
    private String keyword;
    /**
     * page counts from 1 and num is the page size sent to the server; start is the first adapter
     * row added by the latest append.
     */
    private int categoryId, page = 1, num = 40, start = 0;
    /**
     * True while a next-page request is outstanding; a LOADING message clears it.
     */
    private boolean isLoading = false;

    private Handler handler = new Handler(Looper.myLooper()) {
        @Override
        public void handleMessage(@NonNull Message msg) {
            switch (msg.what) {
                case PRODUCTLISTS:
                    // arg1 is 0 for a scroll-triggered request, so a next-page reply that lands
                    // after a new search has reset page to 1 is dropped instead of being mixed
                    // into the new results.
                    if (page == 1 && msg.arg1 == 0) {
                        break;
                    }
                    // A first page replaces everything and clears the adapter's end flag so later
                    // pages can load again.
                    if (page == 1) {
                        start = 0;
                        listProducts.clear();
                        productListsAdapter.notifyDataSetChanged();
                        productListsAdapter.setLoading(false);
                    }
                    productListsBean = (ProductListsBean) msg.obj;
                    if (productListsBean != null && productListsBean.getStateCode() == 0) {
                        if (productListsBean.getData() != null) {
                            // Rows hold two products each, so start is the old row count rounded
                            // up: with 41 products start is 21, and after 40 more the new count is
                            // 41 rows.
                            start = listProducts.size() / 2 + (listProducts.size() % 2 > 0 ? 1 : 0);
                            listProducts.addAll(productListsBean.getData());
                            if (start == 0) {
                                productListsAdapter.notifyDataSetChanged();
                            } else {
                                int count = listProducts.size() / 2 + (listProducts.size() % 2 > 0 ? 1 : 0);
                                // The last old row is redrawn because it may gain a second
                                // product; in the example row 20 changes and 20 rows are inserted
                                // from row 21.
                                productListsAdapter.notifyItemChanged(start - 1);
                                productListsAdapter.notifyItemRangeInserted(start, count - start);
                            }
                        }
                        // A short or empty page means nothing more is left, and the flag set here
                        // makes the scroll listener stop asking.
                        if (productListsBean.getData() == null || productListsBean.getData().size() < num) {
                            productListsAdapter.setLoading(true);
                        }
                    } else if (page > 1) {
                        page--;
                    }
                    //没有搜索结果
                    tvNoData.setVisibility(listProducts.size() == 0 ? View.VISIBLE : View.GONE);
                    // Clears isLoading 100 ms after a reply; the 6-second message posted by the
                    // scroll listener still fires later and only clears it again.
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
        setContentView(R.layout.activity_search_product);
    }

    @Override
    public void initViews() {
        rlBack = findViewById(R.id.rlBack);
        etSearch = findViewById(R.id.etSearch);
        tvSearch = findViewById(R.id.tvSearch);
        tvNoData = findViewById(R.id.tvNoData);
        recyclerProduct = findViewById(R.id.recyclerProduct);
    }

    @Override
    public void initDatas() {
        // Without the extra the category is 1.
        categoryId = getIntent().getIntExtra("categoryId", 1);
        linearLayoutManager = new LinearLayoutManager(this);
        recyclerProduct.setLayoutManager(linearLayoutManager);
        listProducts = new ArrayList<>();
        productListsAdapter = new ProductListsAdapter(this, listProducts, this, 1);
        recyclerProduct.setAdapter(productListsAdapter);
    }

    @Override
    public void setDatas() {
        // A keyword extra fills the box and searches at once.
        String word = getIntent().getStringExtra("keyword");
        if (!TextUtils.isEmpty(word)) {
            etSearch.setText(word);
            goSearch();
        }
    }

    /**
     * A new search starts at page 1; an empty keyword asks nothing of the server.
     */
    private void goSearch() {
        if (TextUtils.isEmpty(etSearch.getText().toString().trim())) {
            ToastUtils.show(this, "请输入搜索内容");
            return;
        }
        keyword = etSearch.getText().toString().trim();
        hideInput();
        page = 1;
        getProductLists(1);
    }

    private void getProductLists(int type) {
        params = new HashMap<>();
        // Every request uses the last submitted keyword rather than the box's current text, so
        // paging continues the current search.
        params.put("keyword", keyword);
        params.put("categoryId", "" + categoryId);
        params.put("page", "" + page);
        params.put("num", "" + num);
        sendParams(apiAskService.getProductLists(params), type);
    }

    @Override
    public void setListener() {
        rlBack.setOnClickListener(this);
        tvSearch.setOnClickListener(this);
        etSearch.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    goSearch();
                    return true;
                }
                return false;
            }
        });
        recyclerProduct.addOnScrollListener(new OnLoadMoreListener() {
            @Override
            protected void onLoading(int countItem, int lastItem) {
                // Loads the next page only after a search has set keyword, with no request pending
                // and the adapter not marked finished.
                if (!isLoading && keyword != null && !productListsAdapter.isLoading()) {
                    isLoading = true;
                    page++;
                    getProductLists(0);
                    handler.removeMessages(LOADING);
                    handler.sendEmptyMessageDelayed(LOADING, 6000);
                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.rlBack) {
            finish();
        } else if (v.getId() == R.id.tvSearch) {
            goSearch();
        }
    }

    @Override
    public void onSuccess(Response response, int flag, Object object) {
        super.onSuccess(response, flag, object);
        msg = new Message();
        if (response.body() instanceof ProductListsBean) {
            msg.what = PRODUCTLISTS;
        }
        msg.obj = response.body();
        // arg1 carries the request type, 1 for a new search and 0 for a scroll, for the
        // stale-reply check in the handler.
        msg.arg1 = flag;
        handler.sendMessage(msg);
    }

    @Override
    public void onFailure(String errStr, int flag, Object object) {
        super.onFailure(errStr, flag, object);
        // Undoes the page increment of a failed request; isLoading stays set until a LOADING
        // message clears it.
        if (page > 1) {
            page--;
        }
    }

    @Override
    public void onItemClick(int type, Object object) {
        // Type 5 is the product click, which opens the details screen with the product id.
        if (type == 5) {
            ProductBean productBean = (ProductBean) object;
            if (productBean != null) {
                intent = new Intent(this, ProductDetailsActivity.class);
                intent.putExtra("id", productBean.getId());
                Jump(intent);
            }
        }
    }

    @Override
    public void onMoreClick(int type, Object object) {

    }
}
