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
import com.selredex.activity.listener.OnRecyclerViewListener;
import com.telririx.bklib.bean.BrowseListsBean;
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
 * 浏览记录的一页：参数 "tab" 的 type（2 商品、3 专辑、4 课程）
 */
public class MyBrowseFragment extends BaseFragment implements OnRecyclerViewListener, SwipeRefreshLayout.OnRefreshListener {

    private SwipeRefreshLayout swipeRefresh;
    private RecyclerView recyclerLists;
    private TextView tvNoData;
    private BrowseListsAdapter browseListsAdapter;
    private List<Object> listBrowses;
    private TabBean tabBean;

    private int page = 1;
    private int num = 20;
    private boolean isLoading = false;
    private static final int LISTS = 2001;
    private static final int LOADING = 2002;
    private BrowseListsBean browseListsBean;
    private Message msg;

    private Handler handler = new Handler(Looper.myLooper()) {
        @Override
        public void handleMessage(Message message) {
            switch (message.what) {
                case LISTS:
                    browseListsBean = (BrowseListsBean) message.obj;
                    if (page == 1) {
                        listBrowses.clear();
                        swipeRefresh.setRefreshing(false);
                    }
                    if (browseListsBean != null && browseListsBean.getStateCode() == 0) {
                        if (browseListsBean.getData() != null) {
                            listBrowses.addAll(browseListsBean.getData());
                        }
                        //不足一页即到底部
                        if (browseListsBean.getData() == null || browseListsBean.getData().size() < num) {
                            browseListsAdapter.setLoading(true);
                        }
                    }
                    browseListsAdapter.notifyDataSetChanged();
                    tvNoData.setVisibility(listBrowses.size() == 0 ? View.VISIBLE : View.GONE);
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
        tabBean = (TabBean) getArguments().getSerializable("tab");
        linearLayoutManager = new LinearLayoutManager(getActivity());
        recyclerLists.setLayoutManager(linearLayoutManager);
        listBrowses = new ArrayList<>();
        browseListsAdapter = new BrowseListsAdapter(getActivity(), listBrowses, this, tabBean.getType());
        recyclerLists.setAdapter(browseListsAdapter);
    }

    @Override
    public void setDatas() {
        getBrowseLists(1);
    }

    private void getBrowseLists(int isNetwork) {
        params = new HashMap<>();
        params.put("type", "" + tabBean.getType());
        params.put("page", "" + page);
        params.put("num", "" + num);
        sendParams(apiAskService.getBrowseLists(params), isNetwork);
    }

    @Override
    public void setListener() {
        swipeRefresh.setOnRefreshListener(this);
        recyclerLists.addOnScrollListener(new OnLoadMoreListener() {
            @Override
            protected void onLoading(int countItem, int lastItem) {
                if (!isLoading && !browseListsAdapter.isLoading()) {
                    isLoading = true;
                    page += 1;
                    getBrowseLists(0);
                    handler.sendEmptyMessageDelayed(LOADING, 6 * 1000);
                }
            }
        });
    }

    @Override
    public void onRefresh() {
        page = 1;
        browseListsAdapter.setLoading(false);
        getBrowseLists(0);
    }

    //5 商品、3 专辑
    @Override
    public void onItemClick(int viewType, Object object) {
        if (viewType == 5) {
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
        if (response.body() instanceof BrowseListsBean) {
            msg.what = LISTS;
        }
        msg.obj = response.body();
        handler.sendMessage(msg);
    }
}
