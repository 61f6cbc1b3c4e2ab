/*
 * Lists products for a category, filtered by order, category item, color and price, and loaded
 * page by page into a RecyclerView. Intent extras set the starting filters and page size. setDatas
 * requests the first page together with the category and color choices. onSuccess tags each
 * response by body type and the handler fills the list or the filter popups. Every filter change
 * goes through goScreen, which restarts at page 1. Scrolling to the end asks for the next page,
 * guarded by isLoading and by the adapter's end flag. page is rolled back when a next-page request
 * fails.
 */
package com.selredex.activity.activity;

import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.lxj.xpopup.XPopup;
import com.selredex.activity.R;
import com.selredex.activity.adapter.ProductListsAdapter;
import com.selredex.activity.data.GoodsScreenData;
import com.selredex.activity.listener.OnGoodsScreenListener;
import com.selredex.activity.listener.OnRecyclerViewListener;
import com.selredex.activity.view.GoodsCategoryView;
import com.selredex.activity.view.GoodsColorView;
import com.selredex.activity.view.GoodsOrderView;
import com.selredex.activity.view.GoodsPriceView;
import com.selredex.activity.view.TopSearchView;
import com.telririx.bklib.activity.BaseActivity;
import com.telririx.bklib.bean.CategoryItemBean;
import com.telririx.bklib.bean.CategoryListsBean;
import com.telririx.bklib.bean.ColorListsBean;
import com.telririx.bklib.bean.ProductBean;
import com.telririx.bklib.bean.ProductListsBean;
import com.telririx.bklib.listener.OnLoadMoreListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import retrofit2.Response;

/**
 * 模板列表：分类 "categoryId"，可带分类项 "categoryItemId"、主题 "bannerItemId"、排序 "order"、每页 "num"、
 * 标题 "name"；按排序、分类、颜色、价格筛选，分页加载。
 */
public class ProductListsActivity extends BaseActivity implements TopSearchView.OnTopSearchListener,
        SwipeRefreshLayout.OnRefreshListener, OnRecyclerViewListener, OnGoodsScreenListener {
    /**
     * Message.what tags for the three response types, plus LOADING, which clears isLoading.
     */
    private static final int PRODUCTLISTS = 2001;
    private static final int CATEGORYLISTS = 2002;
    private static final int COLORLISTS = 2003;
    private static final int LOADING = 2004;
    private TopSearchView topSearchView;
    private TextView tvName;
    private LinearLayout llScreen, llOrder, llCategory, llColor, llPrice;
    private TextView tvOrder, tvCategory, tvColor, tvPrice;
    private SwipeRefreshLayout swipeRefresh;
    private RecyclerView recyclerProduct;
    private ProductListsAdapter productListsAdapter;
    private List<ProductBean> listProducts;

    private GoodsOrderView goodsOrderView;
    private GoodsCategoryView goodsCategoryView;
    private GoodsColorView goodsColorView;
    private GoodsPriceView goodsPriceView;
    /**
     * Popup choices. GoodsScreenData type 1 is order, 2 is category item and 3 is color, matching
     * the type received in onGoodsScreen.
     */
    private List<GoodsScreenData> listOrders, listCategorys, listColors;

    private ProductListsBean productListsBean;
    private CategoryListsBean categoryListsBean;
    private ColorListsBean colorListsBean;
    private Message msg;

    /**
     * page is 1-based and num is the page size. start is the adapter position where the latest
     * page begins.
     */
    private int page = 1, num = 40, start = 0;
    private int categoryId, categoryItemId, bannerItemId, minPrice, maxPrice;
    private String order, color;
    /**
     * True while a next-page request is in flight. It is cleared by LOADING, sent 100 ms after a
     * list response or 6 s after the request.
     */
    private boolean isLoading = false;

    private Handler handler = new Handler(Looper.myLooper()) {
        @Override
        public void handleMessage(@NonNull Message msg) {
            switch (msg.what) {
                case PRODUCTLISTS:
                    // A first-page result replaces the list, so it clears the list and also clears
                    // the adapter's end-of-data flag.
                    if (page == 1) {
                        start = 0;
                        listProducts.clear();
                        productListsAdapter.notifyDataSetChanged();
                        productListsAdapter.setLoading(false);
                    }
                    productListsBean = (ProductListsBean) msg.obj;
                    if (productListsBean != null && productListsBean.getStateCode() == 0) {
                        if (productListsBean.getData() != null) {
                            // Positions count products two at a time, rounded up. start is the
                            // number of positions before the new page.
                            start = listProducts.size() / 2 + (listProducts.size() % 2 > 0 ? 1 : 0);
                            listProducts.addAll(productListsBean.getData());
                            if (start == 0) {
                                productListsAdapter.notifyDataSetChanged();
                            } else {
                                // For example, 41 products give start 21; after adding 40 more (81
                                // in all) count is 41. The adapter then changes position 20, which
                                // may gain a second product, and inserts positions 21 to 40.
                                int count = listProducts.size() / 2 + (listProducts.size() % 2 > 0 ? 1 : 0);
                                productListsAdapter.notifyItemChanged(start - 1);
                                productListsAdapter.notifyItemRangeInserted(start, count - start);
                            }
                        }
                        //不足一页说明已是最后一页
                        if (productListsBean.getData() == null || productListsBean.getData().size() < num) {
                            productListsAdapter.setLoading(true);
                        }
                    } else if (page > 1) {
                        page--;
                    }
                    // Stops the refresh spinner only for first-page results, which covers both
                    // pull-to-refresh and filter changes.
                    if (page == 1) {
                        swipeRefresh.setRefreshing(false);
                    }
                    // Clears isLoading shortly after the result, so a new scroll can ask for the
                    // next page.
                    sendEmptyMessageDelayed(LOADING, 100);
                    break;
                case CATEGORYLISTS:
                    categoryListsBean = (CategoryListsBean) msg.obj;
                    if (categoryListsBean != null && categoryListsBean.getStateCode() == 0 && categoryListsBean.getData() != null) {
                        listCategorys.clear();
                        for (CategoryItemBean categoryItemBean : categoryListsBean.getData()) {
                            // Each category item becomes a type 2 choice, with its id as the
                            // value. setScreenText runs again because the category label can only
                            // match once these choices exist.
                            listCategorys.add(getScreenData(categoryItemBean.getName(), "" + categoryItemBean.getId(), 2));
                        }
                        goodsCategoryView.setGoodsScreenDatas(listCategorys);
                        setScreenText();
                    }
                    break;
                case COLORLISTS:
                    colorListsBean = (ColorListsBean) msg.obj;
                    if (colorListsBean != null && colorListsBean.getStateCode() == 0 && colorListsBean.getData() != null) {
                        listColors.clear();
                        for (String colorVal : colorListsBean.getData()) {
                            // Each color string is both the label and the value of a type 3
                            // choice.
                            listColors.add(getScreenData(colorVal, colorVal, 3));
                        }
                        goodsColorView.setGoodsScreenDatas(listColors);
                    }
                    break;
                case LOADING:
                    isLoading = false;
                    break;
            }
        }
    };

    private GoodsScreenData getScreenData(String key, String val, int type) {
        GoodsScreenData goodsScreenData = new GoodsScreenData();
        goodsScreenData.setKey(key);
        goodsScreenData.setVal(val);
        goodsScreenData.setType(type);
        return goodsScreenData;
    }

    @Override
    public void setContentView() {
        setContentView(R.layout.activity_product_lists);
    }

    @Override
    public void initViews() {
        topSearchView = findViewById(R.id.topSearchView);
        tvName = findViewById(R.id.tvName);
        llScreen = findViewById(R.id.llScreen);
        llOrder = findViewById(R.id.llOrder);
        llCategory = findViewById(R.id.llCategory);
        llColor = findViewById(R.id.llColor);
        llPrice = findViewById(R.id.llPrice);
        tvOrder = findViewById(R.id.tvOrder);
        tvCategory = findViewById(R.id.tvCategory);
        tvColor = findViewById(R.id.tvColor);
        tvPrice = findViewById(R.id.tvPrice);
        swipeRefresh = findViewById(R.id.swipeRefresh);
        recyclerProduct = findViewById(R.id.recyclerProduct);

        goodsOrderView = new GoodsOrderView(this);
        goodsCategoryView = new GoodsCategoryView(this);
        goodsColorView = new GoodsColorView(this);
        goodsPriceView = new GoodsPriceView(this);
    }

    @Override
    public void initDatas() {
        // Defaults: category 1, 40 per page, and order "recTime" when the extra is missing or
        // empty.
        categoryId = getIntent().getIntExtra("categoryId", 1);
        categoryItemId = getIntent().getIntExtra("categoryItemId", 0);
        bannerItemId = getIntent().getIntExtra("bannerItemId", 0);
        num = getIntent().getIntExtra("num", 40);
        order = getIntent().getStringExtra("order");
        if (TextUtils.isEmpty(order)) {
            order = "recTime";
        }
        String name = getIntent().getStringExtra("name");
        if (!TextUtils.isEmpty(name)) {
            tvName.setText(name);
            tvName.setVisibility(View.VISIBLE);
        }
        // The search bar's right-hand control is hidden on this screen.
        topSearchView.setRightVisibility(View.GONE);

        swipeRefresh.setProgressViewOffset(false, 0, 120);
        swipeRefresh.setColorSchemeResources(R.color.colorThemeOrange, R.color.colorThemeOrange);
        linearLayoutManager = new LinearLayoutManager(this);
        recyclerProduct.setLayoutManager(linearLayoutManager);
        listProducts = new ArrayList<>();
        // The adapter reads listProducts directly, so the handler's changes to that list only need
        // the notify calls.
        productListsAdapter = new ProductListsAdapter(this, listProducts, this, 1);
        recyclerProduct.setAdapter(productListsAdapter);

        listOrders = new ArrayList<>();
        // The order values are the sort keys sent to the server. setScreenText finds the label to
        // show by matching order against them.
        listOrders.add(getScreenData("最新上架", "recTime", 1));
        listOrders.add(getScreenData("最多浏览", "broNum", 1));
        listOrders.add(getScreenData("最多收藏", "colNum", 1));
        listCategorys = new ArrayList<>();
        listColors = new ArrayList<>();
        goodsOrderView.setScreenDatas(listOrders);
        goodsOrderView.setOrder(order);
        goodsCategoryView.setCategoryItemId(categoryItemId);
        setScreenText();
    }

    @Override
    public void setDatas() {
        // The three responses may arrive in any order. onSuccess sorts them out by body type.
        getProductLists(2);
        sendParams(apiAskService.getCategoryLists(), 0);
        sendParams(apiAskService.getColorists(), 0);
    }

    /**
     * The type argument is passed to sendParams unchanged. Optional filters are sent only when
     * set, so category item 0, an empty color and price 0 are left out.
     */
    private void getProductLists(int type) {
        params = new HashMap<>();
        params.put("page", "" + page);
        params.put("num", "" + num);
        params.put("order", order);
        params.put("categoryId", "" + categoryId);
        if (categoryItemId > 0) {
            params.put("categoryItemId", "" + categoryItemId);
        }
        if (bannerItemId > 0) {
            params.put("bannerItemId", "" + bannerItemId);
        }
        if (!TextUtils.isEmpty(color)) {
            params.put("color", color);
        }
        if (minPrice > 0) {
            params.put("minPrice", "" + minPrice);
        }
        if (maxPrice > 0) {
            params.put("maxPrice", "" + maxPrice);
        }
        sendParams(apiAskService.getProductLists(params), type);
    }

    /**
     * The bar shows each filter's current choice, in orange while it is set.
     */
    private void setScreenText() {
        for (GoodsScreenData goodsScreenData : listOrders) {
            // If order matches none of the three values, the order label is left as it was.
            if (goodsScreenData.getVal().equals(order)) {
                tvOrder.setText(goodsScreenData.getKey());
            }
        }
        // Falls back to "分类" when categoryItemId is 0 or the categories have not loaded yet.
        tvCategory.setText("分类");
        for (GoodsScreenData goodsScreenData : listCategorys) {
            if (goodsScreenData.getVal().equals("" + categoryItemId)) {
                tvCategory.setText(goodsScreenData.getKey());
            }
        }
        tvColor.setText(TextUtils.isEmpty(color) ? "颜色" : color);
        // For example, min 100 and max 0 show "100-不限", min 0 and max 50 show "0-50", and both 0
        // show "价格".
        tvPrice.setText(minPrice > 0 || maxPrice > 0 ? (minPrice > 0 ? "" + minPrice : "0") + "-" + (maxPrice > 0 ? "" + maxPrice : "不限") : "价格");
        setScreenColor(tvCategory, categoryItemId > 0);
        setScreenColor(tvColor, !TextUtils.isEmpty(color));
        setScreenColor(tvPrice, minPrice > 0 || maxPrice > 0);
    }

    private void setScreenColor(TextView textView, boolean isSelect) {
        textView.setTextColor(ContextCompat.getColor(this, isSelect ? R.color.colorThemeOrange : R.color.colorThemeBlack));
    }

    /**
     * Starts the list again from page 1 with the filters as they are now.
     */
    private void goScreen() {
        setScreenText();
        // Resetting page before the request makes the handler clear the list and the end flag when
        // the result arrives.
        page = 1;
        productListsAdapter.setLoading(false);
        getProductLists(1);
    }

    @Override
    public void setListener() {
        topSearchView.setOnTopSearchListener(this);
        swipeRefresh.setOnRefreshListener(this);
        llOrder.setOnClickListener(this);
        llCategory.setOnClickListener(this);
        llColor.setOnClickListener(this);
        llPrice.setOnClickListener(this);
        goodsOrderView.setOnGoodsScreenListener(this);
        goodsCategoryView.setOnGoodsScreenListener(this);
        goodsColorView.setOnGoodsScreenListener(this);
        goodsPriceView.setOnGoodsScreenListener(this);
        recyclerProduct.addOnScrollListener(new OnLoadMoreListener() {
            @Override
            protected void onLoading(int countItem, int lastItem) {
                // Asks for more only when no request is pending and the adapter has not reached
                // the end.
                if (!isLoading && !productListsAdapter.isLoading()) {
                    isLoading = true;
                    page++;
                    getProductLists(0);
                    // Any earlier LOADING is removed, so only this request's 6 s timeout or its
                    // 100 ms follow-up clears the flag.
                    handler.removeMessages(LOADING);
                    handler.sendEmptyMessageDelayed(LOADING, 6000);
                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.llOrder) {
            // Each filter popup opens anchored to the filter bar.
            new XPopup.Builder(this).atView(llScreen).asCustom(goodsOrderView).show();
        } else if (v.getId() == R.id.llCategory) {
            new XPopup.Builder(this).atView(llScreen).asCustom(goodsCategoryView).show();
        } else if (v.getId() == R.id.llColor) {
            new XPopup.Builder(this).atView(llScreen).asCustom(goodsColorView).show();
        } else if (v.getId() == R.id.llPrice) {
            new XPopup.Builder(this).atView(llScreen).asCustom(goodsPriceView).show();
        }
    }

    @Override
    public void onGoodsScreen(int type, String key) {
        //key 为空是弹窗关闭
        if (key == null) {
            return;
        }
        if (type == 1) {
            order = key;
        } else if (type == 2) {
            // Category keys are the item ids as strings, built by getScreenData from the category
            // response.
            categoryItemId = Integer.valueOf(key);
        } else if (type == 3) {
            //"0" 取消颜色
            color = "0".equals(key) ? null : key;
            goodsColorView.setColorVal(color);
        }
        goScreen();
    }

    @Override
    public void onGoodsPrice(int min, int max) {
        //-1 是弹窗关闭
        if (min < 0) {
            return;
        }
        minPrice = min;
        maxPrice = max;
        goScreen();
    }

    @Override
    public void onSuccess(Response response, int flag, Object object) {
        super.onSuccess(response, flag, object);
        msg = new Message();
        if (response.body() instanceof ProductListsBean) {
            msg.what = PRODUCTLISTS;
        } else if (response.body() instanceof CategoryListsBean) {
            msg.what = CATEGORYLISTS;
        } else if (response.body() instanceof ColorListsBean) {
            msg.what = COLORLISTS;
        }
        msg.obj = response.body();
        handler.sendMessage(msg);
    }

    @Override
    public void onFailure(String errStr, int flag, Object object) {
        // Only next-page requests roll back. A failed first page stays at page 1.
        super.onFailure(errStr, flag, object);
        if (page > 1) {
            page--;
        }
    }

    @Override
    public void onBack() {
        finish();
    }

    @Override
    public void onSearch() {
        intent = new Intent(this, SearchActivity.class);
        // The search screen gets the current category id.
        intent.putExtra("categoryId", categoryId);
        Jump(intent);
    }

    @Override
    public void onTopRight() {

    }

    @Override
    public void onRefresh() {
        // The reload starts 500 ms after the pull, at page 1, so the handler replaces the list.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                page = 1;
                getProductLists(0);
            }
        }, 500);
    }

    @Override
    public void Refresh() {
        getProductLists(2);
    }

    @Override
    public void onItemClick(int type, Object object) {
        // Only type 5 items, the product cells, open the details screen, passing the product id.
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
