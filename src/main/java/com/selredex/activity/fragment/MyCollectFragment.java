/*
 * Shows one paged list of collected items, or of browse history when isBrowse returns true, for
 * the type in the "tab" argument. setDatas asks for page 1, scrolling to the end asks for the next
 * page, and pull-to-refresh goes back to page 1. onSuccess turns each reply into a
 * CollectListsBean and sends it to the Handler. The Handler clears the list on page 1, appends the
 * rows, and marks the end when a page comes back short. isLoading blocks overlapping next-page
 * requests until a LOADING message clears it.
 */
package com.selredex.activity.fragment;

import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.gson.Gson;
import com.selredex.activity.R;
import com.selredex.activity.activity.AlbumActivity;
import com.selredex.activity.activity.ProductDetailsActivity;
import com.selredex.activity.adapter.BrowseListsAdapter;
import com.selredex.activity.adapter.CollectListsAdapter;
import com.selredex.activity.listener.OnRecyclerViewListener;
import com.telririx.bklib.bean.BrowseListsBean;
import com.telririx.bklib.bean.CollectListsBean;
import com.telririx.bklib.bean.BannerItemBean;
import com.telririx.bklib.bean.ProductBean;
import com.telririx.bklib.bean.TabBean;
import com.telririx.bklib.fragment.BaseFragment;
import com.telririx.bklib.listener.OnLoadMoreListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import retrofit2.Response;

/**
 * 收藏的一页：参数 "tab" 的 type（2 商品、3 专辑、4 课程）；浏览记录的一页（MyBrowseFragment）同样，数据取自浏览记录
 */
public class MyCollectFragment extends BaseFragment implements OnRecyclerViewListener, SwipeRefreshLayout.OnRefreshListener {

    private SwipeRefreshLayout swipeRefresh;
    private RecyclerView recyclerLists;
    private TextView tvNoData;
    private CollectListsAdapter collectListsAdapter;
    private BrowseListsAdapter browseListsAdapter;
    /**
     * The list is shared by reference with whichever adapter is set. Rows are kept as the reply
     * gives them and converted with Gson only when clicked.
     */
    private List<Object> listCollects;
    private TabBean tabBean;

    /**
     * page counts from 1 and num is the page size. A page with fewer than num rows, such as 13 of
     * 20, is taken as the last page.
     */
    private int page = 1;
    private int num = 20;
    /**
     * Set when a next-page request goes out and cleared by a LOADING message, so repeated scroll
     * callbacks send one request at a time.
     */
    private boolean isLoading = false;
    private static final int LISTS = 2001;
    private static final int LOADING = 2002;
    private CollectListsBean collectListsBean;
    private Message msg;

    private Handler handler = new Handler(Looper.myLooper()) {
        @Override
        public void handleMessage(Message message) {
            switch (message.what) {
                case LISTS:
                    collectListsBean = (CollectListsBean) message.obj;
                    // Page 1 drops the old rows before the state code is checked. A failed refresh
                    // therefore leaves the list empty and shows the no-data text.
                    if (page == 1) {
                        listCollects.clear();
                        swipeRefresh.setRefreshing(false);
                    }
                    if (collectListsBean != null && collectListsBean.getStateCode() == 0) {
                        if (collectListsBean.getData() != null) {
                            listCollects.addAll(collectListsBean.getData());
                        }
                        //不足一页即到底部
                        if (collectListsBean.getData() == null || collectListsBean.getData().size() < num) {
                            setLoading(true);
                        }
                    }
                    // getAdapter reaches whichever of the two adapters was set, since only one of
                    // them exists.
                    recyclerLists.getAdapter().notifyDataSetChanged();
                    tvNoData.setVisibility(listCollects.size() == 0 ? View.VISIBLE : View.GONE);
                    // isLoading is cleared 100 ms after the rows reach the adapter rather than at
                    // once. The 6 s LOADING sent with a request may still arrive later.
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
        // The fragment needs arguments with a TabBean under "tab" before initDatas. Its type
        // selects both the adapter's rows and the request.
        tabBean = (TabBean) getArguments().getSerializable("tab");
        linearLayoutManager = new LinearLayoutManager(getActivity());
        recyclerLists.setLayoutManager(linearLayoutManager);
        listCollects = new ArrayList<>();
        // Only the adapter that matches isBrowse is created, and the other field stays null. Code
        // that touches an adapter must branch on isBrowse, as setLoading does.
        if (isBrowse()) {
            browseListsAdapter = new BrowseListsAdapter(getActivity(), listCollects, this, tabBean.getType());
            recyclerLists.setAdapter(browseListsAdapter);
        } else {
            collectListsAdapter = new CollectListsAdapter(getActivity(), listCollects, this, tabBean.getType());
            recyclerLists.setAdapter(collectListsAdapter);
        }
    }

    @Override
    public void setDatas() {
        getCollectLists(1);
    }

    /**
     * Sends type, page and num as strings; for example, type=2, page=3, num=20 asks for the third
     * page of products. The int argument goes to sendParams as is: 1 from setDatas, and 0 from
     * load-more and refresh.
     */
    private void getCollectLists(int isNetwork) {
        params = new HashMap<>();
        params.put("type", "" + tabBean.getType());
        params.put("page", "" + page);
        params.put("num", "" + num);
        sendParams(isBrowse() ? apiAskService.getBrowseLists(params) : apiAskService.getCollectLists(params), isNetwork);
    }

    @Override
    public void setListener() {
        swipeRefresh.setOnRefreshListener(this);
        recyclerLists.addOnScrollListener(new OnLoadMoreListener() {
            @Override
            protected void onLoading(int countItem, int lastItem) {
                // Skips while a page request is pending, or while the adapter's isLoading is true,
                // which this class sets once a short page has arrived.
                if (!isLoading && !(isBrowse() ? browseListsAdapter.isLoading() : collectListsAdapter.isLoading())) {
                    isLoading = true;
                    page += 1;
                    getCollectLists(0);
                    // Clears isLoading after 6 s even if no reply arrives, so a lost request does
                    // not block load-more for good.
                    handler.sendEmptyMessageDelayed(LOADING, 6 * 1000);
                }
            }
        });
    }

    /**
     * 浏览记录的页（MyBrowseFragment）为 true
     */
    protected boolean isBrowse() {
        return false;
    }

    private void setLoading(boolean loading) {
        if (isBrowse()) {
            browseListsAdapter.setLoading(loading);
        } else {
            collectListsAdapter.setLoading(loading);
        }
    }

    @Override
    public void onRefresh() {
        // Resetting page to 1 makes the handler clear the list when the reply arrives.
        // setLoading(false) lets load-more run again after an earlier end.
        page = 1;
        setLoading(false);
        getCollectLists(0);
    }

    //5 商品、3 专辑
    @Override
    public void onItemClick(int viewType, Object object) {
        if (viewType == 5) {
            // Rebuilds the row as a ProductBean by a Gson round trip. This works whatever object
            // the list holds, as long as its JSON field names match.
            ProductBean productBean = new Gson().fromJson(new Gson().toJson(object), ProductBean.class);
            intent = new Intent(getActivity(), ProductDetailsActivity.class);
            intent.putExtra("id", productBean.getId());
            Jump(intent);
        } else if (viewType == 3) {
            BannerItemBean bannerItemBean = new Gson().fromJson(new Gson().toJson(object), BannerItemBean.class);
            intent = new Intent(getActivity(), AlbumActivity.class);
            intent.putExtra("id", bannerItemBean.getId());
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
    public void onSuccess(Response response, int dialog, Object obj) {
        super.onSuccess(response, dialog, obj);
        msg = new Message();
        // Both body types become a LISTS message, so the handler has one path. Any other body
        // leaves what at 0 and is ignored.
        if (response.body() instanceof CollectListsBean) {
            msg.what = LISTS;
            msg.obj = response.body();
        } else if (response.body() instanceof BrowseListsBean) {
            //浏览记录与收藏同一结构
            msg.what = LISTS;
            // The round trip copies fields by JSON name. A field found only in BrowseListsBean is
            // dropped, and one found only in CollectListsBean keeps its default.
            msg.obj = new Gson().fromJson(new Gson().toJson(response.body()), CollectListsBean.class);
        }
        handler.sendMessage(msg);
    }
}
