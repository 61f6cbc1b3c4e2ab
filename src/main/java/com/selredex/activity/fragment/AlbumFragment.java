/*
 * Shows a paged album list in a RecyclerView with pull-to-refresh and scroll-triggered loading of
 * further pages. Requests go through getAlbumLists with the shared page counter, and onSuccess
 * wraps each response body in a Message for the handler. The handler replaces the list on a page-1
 * reply and appends on later pages. Two flags gate further loads: the fragment's isLoading,
 * cleared by a delayed LOADING message, and the adapter's loading flag, set when a page returns no
 * items and cleared again by onRefresh.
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
import com.selredex.activity.adapter.HomeAlbumsAdapter;
import com.selredex.activity.listener.OnRecyclerViewListener;
import com.telririx.bklib.bean.AlbumListsBean;
import com.telririx.bklib.bean.BannerItemBean;
import com.telririx.bklib.bean.ProductBean;
import com.telririx.bklib.fragment.BaseFragment;
import com.telririx.bklib.listener.OnLoadMoreListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import retrofit2.Response;

/**
 * 专辑
 */
public class AlbumFragment extends BaseFragment implements SwipeRefreshLayout.OnRefreshListener,
        OnRecyclerViewListener {
    /**
     * Message codes for the handler; ALBUMLISTS carries an AlbumListsBean, and LOADING only clears
     * isLoading.
     */
    private static final int ALBUMLISTS = 2001;
    private static final int LOADING = 2002;
    private SwipeRefreshLayout swipeRefresh;
    /**
     * One-based page number sent with each request; a reply counts as the first page whenever this
     * is 1 when the handler runs, so it must be set before the request is sent.
     */
    private int page = 1;
    private RecyclerView recyclerAlbums;
    private HomeAlbumsAdapter homeAlbumsAdapter;
    private List<BannerItemBean> listBannerItems;
    private AlbumListsBean albumListsBean;
    private Message msg;
    private int start = 0; //开始的index
    /**
     * Set while a scroll-triggered load is pending, so further scroll callbacks do not bump page
     * again.
     */
    private boolean isLoading = false;

    /**
     * Bound to the looper of the thread that creates the fragment, so list and adapter updates
     * from onSuccess run on that thread in message order.
     */
    private Handler handler = new Handler(Looper.myLooper()) {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case ALBUMLISTS:
                    // A first-page reply replaces the list, so the existing items are dropped
                    // before the new ones are added.
                    if (page == 1) {
                        start = 0;
                        listBannerItems.clear();
                    }
                    albumListsBean = (AlbumListsBean) msg.obj;
                    if (albumListsBean != null) {
                        // Items are merged only when the state code is 0; any other code leaves
                        // the list unchanged but still ends the refresh and schedules the flag
                        // reset.
                        if (albumListsBean.getStateCode() == 0) {
                            if (albumListsBean.getData() != null) {
                                start = listBannerItems.size();
                                listBannerItems.addAll(albumListsBean.getData());
                                // When the list was empty before the append, as on a first page,
                                // the whole adapter is refreshed instead of a range insert.
                                if (start == 0) {
                                    homeAlbumsAdapter.notifyDataSetChanged();
                                } else {
                                    // The count is size - start. With 10 old and 10 new items
                                    // this starts at position 10 with count 10.
                                    homeAlbumsAdapter.notifyItemRangeInserted(start, listBannerItems.size() - start);
                                }
                            }
                            // An empty or missing page sets the adapter's loading flag, which the
                            // scroll listener checks, so no further pages are requested until
                            // onRefresh clears it.
                            if (albumListsBean.getData() == null || albumListsBean.getData().size() == 0) {  //取消了加载更多
                                homeAlbumsAdapter.setLoading(true);
                            }
                        }
                    }
                    if (page == 1) {
                        swipeRefresh.setRefreshing(false);
                    }
                    //停顿100毫秒后取消加载状态
                    sendEmptyMessageDelayed(LOADING, 100);
                    break;
                case LOADING: //取消加载更多状态
                    isLoading = false;
                    break;
            }
        }
    };

    @Override
    public void setContentView() {
        layout = R.layout.fragment_album;
    }

    @Override
    public void initViews() {
        swipeRefresh = view.findViewById(R.id.swipeRefresh);
        recyclerAlbums = view.findViewById(R.id.recyclerAlbums);
    }

    @Override
    public void initDatas() {
        linearLayoutManager = new LinearLayoutManager(getActivity());
        recyclerAlbums.setLayoutManager(linearLayoutManager);
        //swipeRefresh 设置圆圈
        swipeRefresh.setProgressViewOffset(false, 0,
                120);
        swipeRefresh.setColorSchemeResources(R.color.colorThemeOrange,
                R.color.colorThemeOrange);
        listBannerItems = new ArrayList<>();
        homeAlbumsAdapter = new HomeAlbumsAdapter(getActivity(), listBannerItems, this);
        recyclerAlbums.setAdapter(homeAlbumsAdapter);
        // Loads the first page with request type 2, the same type Refresh uses; scroll and
        // pull-to-refresh requests use type 0.
        getAlbumLists(2);
    }

    @Override
    public void setDatas() {

    }

    private void getAlbumLists(int type) {
        //专辑
        params = new HashMap<>();
        // The page goes out as a decimal string, so page 3 is sent as "3".
        params.put("page", page + "");
        sendParams(apiAskService.albumLists(params), type);
    }

    @Override
    public void setListener() {
        swipeRefresh.setOnRefreshListener(this);
        //滑动加载更多
        recyclerAlbums.addOnScrollListener(new OnLoadMoreListener() {
            @Override
            protected void onLoading(int countItem, int lastItem) {
                // Both gates must be open: isLoading blocks repeats while a request is pending,
                // and the adapter flag blocks loading after an empty page.
                if (!isLoading && !homeAlbumsAdapter.isLoading()) {
                    isLoading = true;
                    page++;
                    getAlbumLists(0);
                    // Any pending LOADING is removed first so an older scheduled reset cannot
                    // clear isLoading early; the 6000 ms one frees the gate even if no reply
                    // reaches the handler.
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
        //延迟500毫秒后重新加载第一页
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // page is reset inside the delayed runnable, so the reply to this request takes
                // the first-page branch and clears the list; clearing the adapter flag re-enables
                // scroll loading.
                page = 1;
                getAlbumLists(0);
                homeAlbumsAdapter.setLoading(false);
            }
        }, 500);
    }

    @Override
    public void onSuccess(Response response, int type, Object obj) {
        super.onSuccess(response, type, obj);
        msg = new Message();
        // Only an AlbumListsBean body gets the ALBUMLISTS code; any other body leaves what at 0,
        // which the handler's switch ignores.
        if (response.body() instanceof AlbumListsBean) {
            msg.what = ALBUMLISTS;
        }
        msg.obj = response.body();
        handler.sendMessage(msg);
    }

    @Override
    public void Refresh() {
        //刷新所有数据
        getAlbumLists(2);
    }

    @Override
    public void onMoreClick(int position, Object obj) {
        // Only click code 3 is handled, and obj is cast to BannerItemBean, so the adapter must
        // pass that type with this code; the album id goes to AlbumActivity.
        if (position == 3) {
            BannerItemBean bannerItemBean = (BannerItemBean) obj;
            if (bannerItemBean != null) {
                intent = new Intent(getActivity(), AlbumActivity.class);
                intent.putExtra("id", bannerItemBean.getId());
                Jump(intent);
            }
        }
    }

    @Override
    public void onItemClick(int position, Object obj) {
        // Only click code 5 opens product details, with obj cast to ProductBean.
        if (position == 5) {
            ProductBean productBean = (ProductBean) obj;
            if (productBean != null) {
                intent = new Intent(getActivity(), ProductDetailsActivity.class);
                intent.putExtra("id", productBean.getId());
                Jump(intent);
            }
        }
    }
}
