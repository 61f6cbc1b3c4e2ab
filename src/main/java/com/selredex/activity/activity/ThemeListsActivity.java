/*
 * Shows theme items and opens a product list for a tapped item. Items are fetched page by page for
 * the banner id passed in the intent, or taken from a list in the intent when that id is 0.
 * getBannerItemLists only sends a request when id is positive. onSuccess forwards the reply as a
 * Message to the handler, which replaces the list on page 1 and appends on later pages. initDatas
 * and onItemClick use the same id == 0 && themes != null test, so the adapter mode and the id
 * passed on stay in step. initDatas starts the first load itself, so it needs the views that
 * initViews finds.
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
import com.selredex.activity.adapter.ThemeListsAdapter;
import com.selredex.activity.listener.OnRecyclerViewListener;
import com.selredex.activity.view.TopSearchView;
import com.telririx.bklib.activity.BaseActivity;
import com.telririx.bklib.bean.BannerItemBean;
import com.telririx.bklib.bean.BannerItemListsBean;
import com.telririx.bklib.listener.OnLoadMoreListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import retrofit2.Response;

public class ThemeListsActivity extends BaseActivity implements TopSearchView.OnTopSearchListener,
                                                        SwipeRefreshLayout.OnRefreshListener,
                                                            OnRecyclerViewListener {

    private TopSearchView topSearchView;
    private SwipeRefreshLayout swipeRefresh;
    private RecyclerView recyclerThemes;
    private ThemeListsAdapter themeListsAdapter;
    private List<BannerItemBean> listBannerItems;

    private static final int BANNERITEMLISTS = 2001;
    private BannerItemListsBean bannerItemListsBean;
    private Message msg;

    private static final int LOADING = 2002;
    private int page = 1;
    private int num = 40;
    private boolean isLoading = false;
    private int start = 0;

    /**
     * Banner id from the intent; it is 0 when the extra is absent, and then nothing is fetched.
     */
    private int id;
    /**
     * Items passed through the intent, used as the list only when id is 0.
     */
    private List<BannerItemBean> themes;

    @Override
    public void setContentView() {
        setContentView(R.layout.activity_theme_lists);
    }

    @Override
    public void initViews() {
        topSearchView = (TopSearchView) findViewById(R.id.topSearchView);
        swipeRefresh = (SwipeRefreshLayout) findViewById(R.id.swipeRefresh);
        recyclerThemes = (RecyclerView) findViewById(R.id.recyclerThemes);
    }

    @Override
    public void initDatas() {
        id = getIntent().getIntExtra("id", 0);
        // getSerializableExtra returns null when the extra is absent, which leaves themes null.
        themes = (List<BannerItemBean>) getIntent().getSerializableExtra("themes");

        linearLayoutManager = new LinearLayoutManager(this);
        recyclerThemes.setLayoutManager(linearLayoutManager);

        swipeRefresh.setProgressViewOffset(false, 0, 120);
        swipeRefresh.setColorSchemeResources(R.color.colorThemeOrange, R.color.colorThemeOrange);

        topSearchView.setRightVisibility(View.GONE);

        listBannerItems = new ArrayList<>();
        // The list is seeded from the intent only when no id was given; the adapter's last
        // argument is false in exactly that case.
        if (id == 0 && themes != null) {
            listBannerItems.addAll(themes);
        }
        themeListsAdapter = new ThemeListsAdapter(this, listBannerItems, this, !(id == 0 && themes != null));

        recyclerThemes.setAdapter(themeListsAdapter);

        // The first load runs here, and setDatas stays empty; with id 0 this call only stops the
        // refresh spinner.
        getBannerItemLists(2);
    }

    @Override
    public void setDatas() {

    }

    private void getBannerItemLists(int isNetwork) {
        // With id 0 or below no request is made and only the spinner stops, so a pull-to-refresh
        // on a seeded list keeps its items.
        if (id > 0) {
            params = new HashMap<>();
            params.put("id", "" + id);
            params.put("page", "" + page);
            params.put("num", "" + num);

            sendParams(apiAskService.getBannerItemLists(params), isNetwork);

            // Every request, the first included, schedules a LOADING message that clears isLoading
            // after 6 seconds.
            handler.sendEmptyMessageDelayed(LOADING, 6*1000);
        } else {
            swipeRefresh.setRefreshing(false);
        }
    }

    @Override
    public void setListener() {
        topSearchView.setOnTopSearchListener(this);
        swipeRefresh.setOnRefreshListener(this);
        recyclerThemes.addOnScrollListener(new OnLoadMoreListener() {
            @Override
            protected void onLoading(int countItem, int lastItem) {
                // Paging waits for the previous load and stops once the handler has set the
                // adapter's end flag.
                if (!isLoading && !themeListsAdapter.isLoading()) {
                    isLoading = true;
                    // Raised before the request so it asks for the next page; onFailure or an
                    // error reply lowers it again.
                    page  += 1;

                    getBannerItemLists(0);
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
        intent.putExtra("categoryId", 1);
        Jump(intent);
    }

    @Override
    public void onTopRight() {

    }

    @Override
    public void onRefresh() {
        // After 500 ms, restarts at page 1; the handler clears the adapter's end flag when page 1
        // returns, not this method.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                page = 1;
                getBannerItemLists(0);
            }
        }, 500);
    }

    @Override
    public void Refresh() {
        // Requests the current page again without resetting it.
        getBannerItemLists(2);
    }

    @Override
    public void onClick(View v) {

    }

    @Override
    public void onMoreClick(int viewType, Object object) {

    }

    @Override
    public void onSuccess(Response response, int NETWORK, Object object) {
        super.onSuccess(response, NETWORK, object);

        msg = new Message();
        if (response.body() instanceof BannerItemListsBean) {
            msg.what = BANNERITEMLISTS;
        }
        msg.obj = response.body();
        handler.sendMessage(msg);
    }

    @Override
    public void onFailure(String errStr, int NETWORK, Object object) {
        super.onFailure(errStr, NETWORK, object);
        // Undoes the scroll increment so the next scroll retries the same page; page 1 is never
        // lowered.
        if (page > 1) {
            page--;
        }
    }

    @Override
    public void onItemClick(int viewType, Object object) {
        // Only view type 1 carries a BannerItemBean.
        if (viewType == 1) {
            BannerItemBean bannerItemBean = (BannerItemBean) object;
            if (bannerItemBean != null) {
                intent = new Intent(this, ProductListsActivity.class);
                intent.putExtra("categoryId", 1);
                // Seeded items are passed on by keyId and fetched ones by id, using the same test
                // as initDatas.
                intent.putExtra("bannerItemId", id == 0 && themes != null ? bannerItemBean.getKeyId() : bannerItemBean.getId());
                intent.putExtra("name", bannerItemBean.getName());
                Jump(intent);
            }
        }
    }

    private Handler handler = new Handler(Looper.myLooper()) {

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case BANNERITEMLISTS:
                    // A page 1 reply empties the list and clears the adapter's end flag before
                    // appending.
                    if (page == 1) {
                        start = 0;
                        listBannerItems.clear();
                        themeListsAdapter.notifyDataSetChanged();
                        themeListsAdapter.setLoading(false);
                    }
                    bannerItemListsBean = (BannerItemListsBean) msg.obj;
                    if (bannerItemListsBean != null && bannerItemListsBean.getStateCode() == 0) {
                        if (bannerItemListsBean.getData() != null) {
                            // Counts are half the item count rounded up. Example: 41 held plus 40
                            // new gives start 21 and typeCount 41, refreshing row 20 and inserting
                            // rows 21 to 40.
                            start = listBannerItems.size()/2 + (listBannerItems.size()%2 > 0 ? 1 : 0);
                            listBannerItems.addAll(bannerItemListsBean.getData());
                            if (start == 0) {
                                themeListsAdapter.notifyDataSetChanged();
                            } else {
                                int typeCount = listBannerItems.size()/2 + (listBannerItems.size()%2 > 0 ? 1 : 0);
                                themeListsAdapter.notifyItemChanged(start-1);
                                themeListsAdapter.notifyItemRangeInserted(start, typeCount-start);
                            }
                        }
                        // Paging ends when id is 1, when data is null, or when fewer than num
                        // items arrive (for example 25 of 40).
                        if (id == 1 || bannerItemListsBean.getData() == null || bannerItemListsBean.getData().size() < num) {
                            themeListsAdapter.setLoading(true);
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
