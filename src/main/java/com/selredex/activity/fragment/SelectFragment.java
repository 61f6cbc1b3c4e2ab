/*
 * Builds the featured home page: a header row with the banner and menu, then the section rows from
 * the home-selects reply, then product rows loaded page by page. getHomeSelects asks for the
 * sections, and onSuccess passes each reply body to the handler. The handler rebuilds the rows
 * through setSelectData and, when the reply holds a product section, starts product paging at page
 * 1. The scroll listener fetches later pages, which setProductData appends as inserted rows.
 * selectData is shared with the adapter, so every change is made in place and then notified.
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
import com.selredex.activity.activity.AlbumListsActivity;
import com.selredex.activity.activity.ProductDetailsActivity;
import com.selredex.activity.activity.ProductListsActivity;
import com.selredex.activity.activity.RechargeVipActivity;
import com.selredex.activity.activity.SearchActivity;
import com.selredex.activity.activity.ThemeListsActivity;
import com.selredex.activity.adapter.HomeSelectAdapter;
import com.selredex.activity.config.SelectCofig;
import com.selredex.activity.data.SelectData;
import com.selredex.activity.data.SelectItemData;
import com.selredex.activity.data.SelectItemProductData;
import com.selredex.activity.listener.OnRecyclerViewListener;
import com.telririx.bklib.bean.BannerDataBean;
import com.telririx.bklib.bean.BannerItemBean;
import com.telririx.bklib.bean.HomeSelectsBean;
import com.telririx.bklib.bean.MenuBean;
import com.telririx.bklib.bean.ProductBean;
import com.telririx.bklib.bean.ProductListsBean;
import com.telririx.bklib.fragment.BaseFragment;
import com.telririx.bklib.listener.OnLoadMoreListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import retrofit2.Response;

/**
 * 精选：轮播、菜单和各栏目（homeSelects，按栏目 type 6 轮播、7 菜单、1 主题、3 专辑、4 专辑模板、5 模板标题），
 * 下面是分页加载的模板，每行两个。
 */
public class SelectFragment extends BaseFragment implements SwipeRefreshLayout.OnRefreshListener,
        OnRecyclerViewListener {
    /**
     * Message codes for the handler; onSuccess chooses between the first two by the class of the
     * reply body.
     */
    private static final int HOMESELECTS = 2001;
    private static final int PRODUCTLISTS = 2002;
    private static final int LOADING = 2003;
    private SwipeRefreshLayout swipeRefresh;
    private RecyclerView recyclerSelects;
    private HomeSelectAdapter homeSelectAdapter;
    private SelectData selectData;
    private HomeSelectsBean homeSelectsBean;
    private ProductListsBean productListsBean;
    private Message msg;
    //模板栏目标题，为空时没有模板栏目
    private String productTitle;
    /**
     * Paging state plus the fixed category and order of the product request; onMoreClick passes
     * the same categoryId and order to the list it opens.
     */
    private int page = 1, num = 20, categoryId = 1;
    private String order = "recTime";
    /**
     * True while a scroll-triggered product request is pending; the LOADING message clears it.
     */
    private boolean isLoading = false;
    /**
     * Adapter position of the first product row of the latest page.
     */
    private int start = 0;

    private Handler handler = new Handler(Looper.myLooper()) {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case HOMESELECTS:
                    homeSelectsBean = (HomeSelectsBean) msg.obj;
                    // A failed or empty reply leaves the current rows as they are; the refresh
                    // indicator below is stopped either way.
                    if (homeSelectsBean != null && homeSelectsBean.getStateCode() == 0 && homeSelectsBean.getData() != null) {
                        setSelectData();
                        homeSelectAdapter.notifyDataSetChanged();
                        // With a product section, the first page is fetched right away. Without
                        // one, the adapter's loading flag is set so the scroll listener never asks
                        // for products.
                        if (productTitle != null) {
                            page = 1;
                            getProductLists();
                        } else {
                            homeSelectAdapter.setLoading(true);
                        }
                    }
                    swipeRefresh.setRefreshing(false);
                    break;
                case PRODUCTLISTS:
                    productListsBean = (ProductListsBean) msg.obj;
                    if (productListsBean != null && productListsBean.getStateCode() == 0) {
                        if (productListsBean.getData() != null) {
                            //新增行的位置（第0行是轮播和菜单）
                            start = selectData.getListItems().size() + 1;
                            setProductData();
                            // Example: with 5 section rows, start is 6; a page of 20 products adds
                            // 10 rows, so the size becomes 15 and 15 + 1 - 6 = 10 rows are
                            // inserted from position 6.
                            homeSelectAdapter.notifyItemRangeInserted(start, selectData.getListItems().size() + 1 - start);
                        }
                        //不足一页说明已是最后一页
                        if (productListsBean.getData() == null || productListsBean.getData().size() < num) {
                            // Once set, scrolling stops loading until setSelectData clears the
                            // flag on the next home-selects reply.
                            homeSelectAdapter.setLoading(true);
                        }
                    }
                    // isLoading is cleared only after the rows have been notified, 100 ms later.
                    sendEmptyMessageDelayed(LOADING, 100);
                    break;
                case LOADING:
                    isLoading = false;
                    break;
            }
        }
    };

    /**
     * Rebuilds the page from the sections: the lists are refilled in place because the adapter
     * holds them. Rows of types 1 to 4 each get their own adapter type, so their holders are never
     * handed to another row.
     */
    private void setSelectData() {
        // Product rows live in this list too, so a refresh drops every loaded product page and
        // paging restarts from page 1.
        selectData.getListItems().clear();
        // The banner, menus and product title are reset first, so a section missing from the new
        // reply disappears; setLoading(false) reopens paging.
        selectData.setBannerItem(null);
        selectData.setMenus(null);
        productTitle = null;
        homeSelectAdapter.setLoading(false);
        for (BannerDataBean bannerDataBean : homeSelectsBean.getData()) {
            // Null sections are skipped, and a section of any type not handled below adds nothing.
            if (bannerDataBean == null) {
                continue;
            }
            if (bannerDataBean.getType() == SelectCofig.BANNER_TYPE) {
                // Each banner section overwrites the previous one, so only the last banner section
                // is kept.
                selectData.setBannerItem(bannerDataBean.getData());
            } else if (bannerDataBean.getType() == SelectCofig.MENU_TYPE) {
                if (bannerDataBean.getData() != null) {
                    // Menu entries are copied from the banner items' names and image URLs. A menu
                    // section with null data leaves the menus null.
                    List<MenuBean> menus = new ArrayList<>();
                    for (BannerItemBean bannerItemBean : bannerDataBean.getData()) {
                        MenuBean menuBean = new MenuBean();
                        menuBean.setName(bannerItemBean.getName());
                        menuBean.setIcoUrl(bannerItemBean.getImgUrl());
                        menus.add(menuBean);
                    }
                    selectData.setMenus(menus);
                }
            } else if (bannerDataBean.getType() == SelectCofig.THEME || bannerDataBean.getType() == SelectCofig.ALBUM) {
                SelectItemData selectItemData = new SelectItemData();
                selectItemData.setType(bannerDataBean.getType());
                // The adapter type is INITTYPE plus the row's index at this moment; for example,
                // the third section row gets INITTYPE + 2.
                selectItemData.setAdapterType(SelectCofig.INITTYPE + selectData.getListItems().size());
                if (bannerDataBean.getType() == SelectCofig.THEME) {
                    selectItemData.setTheme(bannerDataBean);
                } else {
                    selectItemData.setAlbum(bannerDataBean);
                }
                selectData.getListItems().add(selectItemData);
            } else if (bannerDataBean.getType() == SelectCofig.ALBUMPRODUCT) {
                if (bannerDataBean.getData() != null) {
                    // Each album of the section becomes a row of its own, with its own adapter
                    // type.
                    for (BannerItemBean album : bannerDataBean.getData()) {
                        SelectItemData selectItemData = new SelectItemData();
                        selectItemData.setType(SelectCofig.ALBUMPRODUCT);
                        selectItemData.setAdapterType(SelectCofig.INITTYPE + selectData.getListItems().size());
                        selectItemData.setAlbumProducts(album);
                        selectData.getListItems().add(selectItemData);
                    }
                }
            } else if (bannerDataBean.getType() == SelectCofig.PRODUCT) {
                // Only the title is kept here; the products come from getProductLists once the
                // handler sees productTitle set.
                productTitle = bannerDataBean.getTitle() != null ? bannerDataBean.getTitle() : "";
            }
        }
    }

    /**
     * Two products a row; an odd last product gets a row of its own. The first row of the
     * products carries the section title.
     */
    private void setProductData() {
        // Rows take the products in order: 5 products give rows [0,1], [2,3] and [4].
        int size = productListsBean.getData().size();
        for (int i = 0; i < size; i += 2) {
            SelectItemProductData selectItemProductData = new SelectItemProductData();
            // Only the first row of page 1 gets the title, so later pages continue under the same
            // heading.
            if (page == 1 && i == 0) {
                selectItemProductData.setTitle(productTitle);
            }
            List<ProductBean> products = new ArrayList<>();
            products.add(productListsBean.getData().get(i));
            if (i + 1 < size) {
                products.add(productListsBean.getData().get(i + 1));
            }
            selectItemProductData.setProducts(products);
            SelectItemData selectItemData = new SelectItemData();
            selectItemData.setType(SelectCofig.PRODUCT);
            selectItemData.setProduct(selectItemProductData);
            selectData.getListItems().add(selectItemData);
        }
    }

    @Override
    public void setContentView() {
        layout = R.layout.fragment_select;
    }

    @Override
    public void initViews() {
        swipeRefresh = view.findViewById(R.id.swipeRefresh);
        recyclerSelects = view.findViewById(R.id.recyclerSelects);
    }

    @Override
    public void initDatas() {
        linearLayoutManager = new LinearLayoutManager(getActivity());
        recyclerSelects.setLayoutManager(linearLayoutManager);
        // The refresh spinner travels from offset 0 to 120 px, and both of its colours are the
        // theme orange.
        swipeRefresh.setProgressViewOffset(false, 0, 120);
        swipeRefresh.setColorSchemeResources(R.color.colorThemeOrange, R.color.colorThemeOrange);
        selectData = new SelectData();
        // The item list is created once and reaches the adapter through selectData; later code
        // only clears and refills it.
        selectData.setListItems(new ArrayList<SelectItemData>());
        homeSelectAdapter = new HomeSelectAdapter(getActivity(), selectData, this);
        recyclerSelects.setAdapter(homeSelectAdapter);
        // Loads the sections as soon as the views are set up; the products follow once that reply
        // arrives.
        getHomeSelects(2);
    }

    @Override
    public void setDatas() {

    }

    private void getHomeSelects(int type) {
        params = new HashMap<>();
        sendParams(apiAskService.homeSelects(params), type);
    }

    /**
     * Requests one page of products with the current page, num, order and categoryId, all sent as
     * strings.
     */
    private void getProductLists() {
        params = new HashMap<>();
        params.put("page", "" + page);
        params.put("num", "" + num);
        params.put("order", order);
        params.put("categoryId", "" + categoryId);
        sendParams(apiAskService.getProductLists(params), 0);
    }

    @Override
    public void setListener() {
        swipeRefresh.setOnRefreshListener(this);
        recyclerSelects.addOnScrollListener(new OnLoadMoreListener() {
            @Override
            protected void onLoading(int countItem, int lastItem) {
                // Loads only when no request is pending, a product section is present and the
                // adapter is not yet marked as at the end.
                if (!isLoading && productTitle != null && !homeSelectAdapter.isLoading()) {
                    isLoading = true;
                    page++;
                    getProductLists();
                    // Dropping any earlier LOADING message makes the 6-second reset count from
                    // this request, so an older timer cannot clear isLoading while this request is
                    // pending.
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
        // The sections are requested after 500 ms, and the reply stops the refresh indicator.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                getHomeSelects(0);
            }
        }, 500);
    }

    @Override
    public void Refresh() {
        // Sends the same request as the first load, with 2 as the sendParams argument, where
        // pull-to-refresh passes 0.
        getHomeSelects(2);
    }

    @Override
    public void onSuccess(Response response, int type, Object obj) {
        super.onSuccess(response, type, obj);
        // A body of any other class leaves what at 0, which the handler ignores.
        msg = new Message();
        if (response.body() instanceof HomeSelectsBean) {
            msg.what = HOMESELECTS;
        } else if (response.body() instanceof ProductListsBean) {
            msg.what = PRODUCTLISTS;
        }
        msg.obj = response.body();
        handler.sendMessage(msg);
    }

    @Override
    public void onItemClick(int type, Object obj) {
        // Clicks are dispatched by the section type the adapter passes, and obj is cast to that
        // section's item class.
        if (type == SelectCofig.BANNER_TYPE) {
            goHandleBanner((BannerItemBean) obj);
        } else if (type == SelectCofig.THEME) {
            BannerItemBean bannerItemBean = (BannerItemBean) obj;
            if (bannerItemBean != null) {
                intent = new Intent(getActivity(), ProductListsActivity.class);
                // Theme items open the product list in category 1, filtered by the item's keyId.
                intent.putExtra("categoryId", 1);
                intent.putExtra("bannerItemId", bannerItemBean.getKeyId());
                intent.putExtra("name", bannerItemBean.getName());
                Jump(intent);
            }
        } else if (type == SelectCofig.ALBUM) {
            BannerItemBean bannerItemBean = (BannerItemBean) obj;
            if (bannerItemBean != null) {
                intent = new Intent(getActivity(), AlbumActivity.class);
                // Albums are opened here by getId, while banner items pass getKeyId.
                intent.putExtra("id", bannerItemBean.getId());
                Jump(intent);
            }
        } else if (type == SelectCofig.PRODUCT) {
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
        if (type == SelectCofig.THEME) {
            //主题库
            intent = new Intent(getActivity(), ThemeListsActivity.class);
            intent.putExtra("id", 1);
            Jump(intent);
        } else if (type == SelectCofig.ALBUM) {
            //专辑列表
            Jump(AlbumListsActivity.class);
        } else if (type == SelectCofig.ALBUMPRODUCT) {
            BannerItemBean bannerItemBean = (BannerItemBean) obj;
            if (bannerItemBean != null) {
                intent = new Intent(getActivity(), AlbumActivity.class);
                intent.putExtra("id", bannerItemBean.getId());
                Jump(intent);
            }
        } else if (type == SelectCofig.PRODUCT) {
            intent = new Intent(getActivity(), ProductListsActivity.class);
            intent.putExtra("categoryId", categoryId);
            intent.putExtra("order", order);
            // The product section's heading is passed on as the list's name.
            intent.putExtra("name", productTitle);
            Jump(intent);
        } else if (type == SelectCofig.MENU_TYPE) {
            //菜单按名称搜索
            MenuBean menuBean = (MenuBean) obj;
            if (menuBean != null) {
                intent = new Intent(getActivity(), SearchActivity.class);
                intent.putExtra("categoryId", 1);
                // Menus search in the fixed category 1, as theme items do.
                intent.putExtra("keyword", menuBean.getName());
                Jump(intent);
            }
        }
    }

    private void goHandleBanner(BannerItemBean bannerItemBean) {
        if (bannerItemBean == null) {
            return;
        }
        // A banner item picks its target by its own type; any type other than 1, 2, 3, 6 and 8
        // does nothing.
        if (bannerItemBean.getType() == 1) {
            //开通VIP
            Jump(RechargeVipActivity.class);
        } else if (bannerItemBean.getType() == 2) {
            //产品详情
            intent = new Intent(getActivity(), ProductDetailsActivity.class);
            intent.putExtra("id", bannerItemBean.getKeyId());
            Jump(intent);
        } else if (bannerItemBean.getType() == 3) {
            //专辑详情
            intent = new Intent(getActivity(), AlbumActivity.class);
            intent.putExtra("id", bannerItemBean.getKeyId());
            Jump(intent);
        } else if (bannerItemBean.getType() == 6) {
            //产品列表
            intent = new Intent(getActivity(), ProductListsActivity.class);
            // Here keyId is the category itself, unlike type 8, which keeps category 1 and sends
            // keyId as bannerItemId.
            intent.putExtra("categoryId", bannerItemBean.getKeyId());
            intent.putExtra("name", bannerItemBean.getName());
            Jump(intent);
        } else if (bannerItemBean.getType() == 8) {
            //主题模板列表
            intent = new Intent(getActivity(), ProductListsActivity.class);
            intent.putExtra("categoryId", 1);
            intent.putExtra("bannerItemId", bannerItemBean.getKeyId());
            intent.putExtra("name", bannerItemBean.getName());
            Jump(intent);
        }
    }
}
