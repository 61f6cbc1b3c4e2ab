/*
 * Shows one home tab: theme and album rows from the tab's home-tabs reply, followed by the tab's
 * product rows loaded page by page. Both requests carry the id of the TabBean passed under "tab",
 * so that argument must be present before initDatas runs. onSuccess passes each reply body to the
 * handler. The handler rebuilds listTabItems through setTabData and starts product paging at page
 * 1 when the reply holds a product section. setProductData then appends later pages as inserted
 * rows. listTabItems is shared with the adapter, so it is only changed in place and then notified.
 */
package com.selredex.activity.fragment;

import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.selredex.activity.R;
import com.selredex.activity.activity.AlbumActivity;
import com.selredex.activity.activity.ProductDetailsActivity;
import com.selredex.activity.activity.ProductListsActivity;
import com.selredex.activity.activity.TabProductListsActivity;
import com.selredex.activity.activity.ThemeListsActivity;
import com.selredex.activity.adapter.HomeTabsAdapter;
import com.selredex.activity.data.TabItemData;
import com.selredex.activity.listener.OnRecyclerViewListener;
import com.telririx.bklib.bean.BannerDataBean;
import com.telririx.bklib.bean.BannerItemBean;
import com.telririx.bklib.bean.HomeTabsBean;
import com.telririx.bklib.bean.ProductBean;
import com.telririx.bklib.bean.ProductListsBean;
import com.telririx.bklib.bean.TabBean;
import com.telririx.bklib.fragment.BaseFragment;
import com.telririx.bklib.listener.OnLoadMoreListener;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import retrofit2.Response;

/**
 * 首页栏目（参数 "tab"）：栏目的主题、专辑（homeTabs），下面是栏目分页加载的模板，每行两个。
 */
public class TabProductFragment extends BaseFragment implements SwipeRefreshLayout.OnRefreshListener,
        OnRecyclerViewListener {
    private static final int HOMETABS = 2001;
    private static final int PRODUCTLISTS = 2002;
    private static final int LOADING = 2003;
    private SwipeRefreshLayout swipeRefresh;
    private RecyclerView recyclerTabs;
    private HomeTabsAdapter homeTabsAdapter;
    /**
     * Rows of the adapter; product rows from every loaded page stay here until the next home-tabs
     * reply clears them.
     */
    private List<TabItemData> listTabItems;
    /**
     * Items of the theme section, kept for the theme list that onMoreClick opens.
     */
    private List<BannerItemBean> listThemes;
    private HomeTabsBean homeTabsBean;
    private ProductListsBean productListsBean;
    private TabBean tabBean;
    private Message msg;
    //模板标题，为空时栏目没有模板
    private String productTitle;
    private int page = 1, num = 20;
    private boolean isLoading = false;
    /**
     * Adapter position of the first product row of the latest page. There is no header row, so it
     * equals the list size before the append.
     */
    private int start = 0;

    private Handler handler = new Handler(Looper.myLooper()) {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case HOMETABS:
                    homeTabsBean = (HomeTabsBean) msg.obj;
                    // A failed reply keeps the current rows; the refresh indicator is stopped
                    // either way.
                    if (homeTabsBean != null && homeTabsBean.getStateCode() == 0 && homeTabsBean.getData() != null) {
                        setTabData();
                        homeTabsAdapter.notifyDataSetChanged();
                        if (productTitle != null) {
                            page = 1;
                            getProductLists();
                        } else {
                            // Without a product section, the loading flag is set so that scrolling
                            // never requests products.
                            homeTabsAdapter.setLoading(true);
                        }
                    }
                    swipeRefresh.setRefreshing(false);
                    break;
                case PRODUCTLISTS:
                    productListsBean = (ProductListsBean) msg.obj;
                    if (productListsBean != null && productListsBean.getStateCode() == 0) {
                        if (productListsBean.getData() != null) {
                            start = listTabItems.size();
                            setProductData();
                            // Example: with 3 rows in the list and a page of 20 products, start is
                            // 3 and 10 rows are inserted at positions 3 to 12.
                            homeTabsAdapter.notifyItemRangeInserted(start, listTabItems.size() - start);
                        }
                        //不足一页说明已是最后一页
                        if (productListsBean.getData() == null || productListsBean.getData().size() < num) {
                            homeTabsAdapter.setLoading(true);
                        }
                    }
                    // isLoading is cleared only after the rows are notified, 100 ms later.
                    sendEmptyMessageDelayed(LOADING, 100);
                    break;
                case LOADING:
                    isLoading = false;
                    break;
            }
        }
    };

    private void setTabData() {
        // Clears every row, loaded products included, and reopens paging before the rows are
        // rebuilt.
        listTabItems.clear();
        productTitle = null;
        homeTabsAdapter.setLoading(false);
        for (BannerDataBean bannerDataBean : homeTabsBean.getData()) {
            if (bannerDataBean == null) {
                continue;
            }
            if (bannerDataBean.getType() == 1) {
                // If several theme sections arrive, only the last one's items are kept for the
                // theme list.
                listThemes = bannerDataBean.getData();
                TabItemData tabItemData = new TabItemData();
                tabItemData.setType(1);
                tabItemData.setTitle(bannerDataBean.getTitle());
                tabItemData.setThemes(bannerDataBean.getData());
                listTabItems.add(tabItemData);
            } else if (bannerDataBean.getType() == 4) {
                if (bannerDataBean.getData() != null) {
                    // Each album of the section gets its own row, titled with the album name.
                    for (BannerItemBean album : bannerDataBean.getData()) {
                        TabItemData tabItemData = new TabItemData();
                        tabItemData.setType(4);
                        tabItemData.setTitle(album.getName());
                        tabItemData.setAlbum(album);
                        listTabItems.add(tabItemData);
                    }
                }
            } else if (bannerDataBean.getType() == 5) {
                // Only the title is stored here; the products come from getProductLists once the
                // handler sees it.
                productTitle = bannerDataBean.getTitle() != null ? bannerDataBean.getTitle() : "";
            }
        }
    }

    private void setProductData() {
        int size = productListsBean.getData().size();
        // Products are paired in order: 5 products give rows [0,1], [2,3] and [4]. Only the first
        // row of page 1 carries the section title.
        for (int i = 0; i < size; i += 2) {
            TabItemData tabItemData = new TabItemData();
            tabItemData.setType(5);
            if (page == 1 && i == 0) {
                tabItemData.setTitle(productTitle);
            }
            List<ProductBean> products = new ArrayList<>();
            products.add(productListsBean.getData().get(i));
            if (i + 1 < size) {
                products.add(productListsBean.getData().get(i + 1));
            }
            tabItemData.setProducts(products);
            listTabItems.add(tabItemData);
        }
    }

    @Override
    public void setContentView() {
        layout = R.layout.fragment_tab_product;
    }

    @Override
    public void initViews() {
        swipeRefresh = view.findViewById(R.id.swipeRefresh);
        recyclerTabs = view.findViewById(R.id.recyclerTabs);
    }

    @Override
    public void initDatas() {
        tabBean = (TabBean) getArguments().getSerializable("tab");
        linearLayoutManager = new LinearLayoutManager(getActivity());
        recyclerTabs.setLayoutManager(linearLayoutManager);
        swipeRefresh.setProgressViewOffset(false, 0, 120);
        swipeRefresh.setColorSchemeResources(R.color.colorThemeOrange, R.color.colorThemeOrange);
        listTabItems = new ArrayList<>();
        homeTabsAdapter = new HomeTabsAdapter(getActivity(), listTabItems, this);
        recyclerTabs.setAdapter(homeTabsAdapter);
        // First load of the tab's sections; the products follow once that reply arrives.
        getHomeTabs(2);
    }

    @Override
    public void setDatas() {

    }

    private void getHomeTabs(int type) {
        // The tab's sections are fetched by the tab id from the arguments, with no query map.
        sendParams(apiAskService.homeTabs(tabBean.getId()), type);
    }

    private void getProductLists() {
        params = new HashMap<>();
        params.put("tabId", "" + tabBean.getId());
        params.put("page", "" + page);
        params.put("num", "" + num);
        // Products are filtered by the tab id, with page and num sent as strings.
        sendParams(apiAskService.getProductLists(params), 0);
    }

    @Override
    public void setListener() {
        swipeRefresh.setOnRefreshListener(this);
        recyclerTabs.addOnScrollListener(new OnLoadMoreListener() {
            @Override
            protected void onLoading(int countItem, int lastItem) {
                // Loads only when no request is pending, a product section is present and the
                // adapter is not yet marked as at the end.
                if (!isLoading && productTitle != null && !homeTabsAdapter.isLoading()) {
                    isLoading = true;
                    page++;
                    getProductLists();
                    // Dropping any earlier LOADING message makes the 6-second reset count from
                    // this request.
                    handler.removeMessages(LOADING);
                    handler.sendEmptyMessageDelayed(LOADING, 6000);
                }
            }
        });
    }

    @Override
    public void onClick(View view) {

    }

    @Override
    public void onRefresh() {
        // The tab's sections are requested after 500 ms, and the reply stops the refresh
        // indicator.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                getHomeTabs(0);
            }
        }, 500);
    }

    @Override
    public void Refresh() {
        // Sends the same request as the first load.
        getHomeTabs(2);
    }

    @Override
    public void onSuccess(Response response, int type, Object obj) {
        super.onSuccess(response, type, obj);
        // A body of any other class leaves what at 0, which the handler ignores.
        msg = new Message();
        if (response.body() instanceof HomeTabsBean) {
            msg.what = HOMETABS;
        } else if (response.body() instanceof ProductListsBean) {
            msg.what = PRODUCTLISTS;
        }
        msg.obj = response.body();
        handler.sendMessage(msg);
    }

    @Override
    public void onItemClick(int type, Object obj) {
        // Type 1 items are themes and open the product list in category 1, filtered by keyId; type
        // 5 items are products and open their details.
        if (type == 1) {
            BannerItemBean bannerItemBean = (BannerItemBean) obj;
            if (bannerItemBean != null) {
                intent = new Intent(getActivity(), ProductListsActivity.class);
                intent.putExtra("categoryId", 1);
                intent.putExtra("bannerItemId", bannerItemBean.getKeyId());
                intent.putExtra("name", bannerItemBean.getName());
                Jump(intent);
            }
        } else if (type == 5) {
            ProductBean productBean = (ProductBean) obj;
            if (productBean != null) {
                intent = new Intent(getActivity(), ProductDetailsActivity.class);
                intent.putExtra("id", productBean.getId());
                Jump(intent);
            }
        }
    }

    @Override
    public void onMoreClick(int type, Object obj) {
        if (type == 1) {
            //栏目的主题
            if (listThemes != null) {
                intent = new Intent(getActivity(), ThemeListsActivity.class);
                // The theme items themselves are sent as a Serializable extra rather than by id.
                intent.putExtra("themes", (Serializable) listThemes);
                Jump(intent);
            }
        } else if (type == 4) {
            BannerItemBean bannerItemBean = (BannerItemBean) obj;
            if (bannerItemBean != null) {
                intent = new Intent(getActivity(), AlbumActivity.class);
                intent.putExtra("id", bannerItemBean.getId());
                Jump(intent);
            }
        } else if (type == 5) {
            intent = new Intent(getActivity(), TabProductListsActivity.class);
            // Opens the full product list of this tab by its id.
            intent.putExtra("tabId", tabBean.getId());
            Jump(intent);
        }
    }
}
