/*
 * Shows a paged, pull-to-refresh list of banner items for the id passed in the intent, with two
 * items to each adapter row. Requests go out through getBannerItemLists, and onSuccess hands each
 * reply to the handler, which appends the items and tells the adapter which rows changed. Two
 * things gate the scroll listener. The isLoading flag blocks overlapping page requests until a
 * LOADING message clears it. Once the adapter's own loading state is set, it stops paging until a
 * refresh back to page 1 resets it.
 */
package com.selredex.activity.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.selredex.activity.R;
import com.selredex.activity.adapter.AlbumListsAdapter;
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

public class AlbumListsActivity extends BaseActivity implements TopSearchView.OnTopSearchListener, androidx.swiperefreshlayout.widget.SwipeRefreshLayout.OnRefreshListener, OnRecyclerViewListener {
    /**
     * Message codes: ALBUMLISTS carries a reply body in obj, while LOADING only clears isLoading.
     */
    private final static int ALBUMLISTS=2001;
    private final static int LOADING=2002;

    private TopSearchView topSearchView;
    private SwipeRefreshLayout swipeRefresh;
    private RecyclerView recyclerAlbums;

    /**
     * Pages start at 1 and hold num items; a reply with fewer than num items ends paging.
     */
    private int page=1;
    private int num=40;
    /**
     * True while a page request started by scrolling is in flight.
     */
    private boolean isLoading=false;

    private List<BannerItemBean> listBannerItems;
    private AlbumListsAdapter albumListsAdapter;

    private Message msg;
    /**
     * Number of adapter rows before the newest page was appended. Each row holds up to two items,
     * so this is the item count halved and rounded up.
     */
    private int start=0;
    private BannerItemListsBean bannerItemListsBean;

    private int id;

    /**
     * Bound to the looper of the thread that creates the activity, so every list and adapter
     * update runs there, in message order.
     */
    private Handler handler=new Handler(Looper.myLooper()){
        @SuppressLint("NotifyDataSetChanged")
        @Override
        public void handleMessage(@NonNull Message msg) {
            switch (msg.what){
                case LOADING:
                    isLoading=false;
                    break;
                case ALBUMLISTS:
                    // Page 1 replaces the list: the items are cleared and paging is re-enabled
                    // before the new data arrives.
                    if(page==1){
                        start=0;
                        listBannerItems.clear();
                        albumListsAdapter.notifyDataSetChanged();
                        albumListsAdapter.setLoading(false);
                    }
                    bannerItemListsBean=(BannerItemListsBean)msg.obj;
                    // A null body or a nonzero stateCode adds nothing, but it still falls through
                    // to stop the spinner and release isLoading.
                    if(bannerItemListsBean!=null&&bannerItemListsBean.getStateCode()==0){
                        if(bannerItemListsBean.getData()!=null){
                            // Rows before appending; for example, 5 items give 5/2 + 1 = 3 rows.
                            start=listBannerItems.size()/2+(listBannerItems.size()%2>0?1:0);
                            listBannerItems.addAll(bannerItemListsBean.getData());
                            // An empty list before this page leaves nothing on screen to keep, so
                            // a full rebind is used.
                            if(start==0){
                                albumListsAdapter.notifyDataSetChanged();
                            }else{
                                // Rebinding row start-1 refreshes the previous last row,
                                // which may have held only one item. For example, 40 items grown
                                // to 80 give start 20 and count 40: row 19 rebinds, 20 rows go in at 20.
                                int count=listBannerItems.size()/2+(listBannerItems.size()%2>0?1:0);
                                albumListsAdapter.notifyItemChanged(start-1);
                                albumListsAdapter.notifyItemRangeInserted(start,count-start);
                            }
                        }
                        // A null or short page, such as 25 items when num is 40, marks the end so
                        // the scroll listener stops asking.
                        if(bannerItemListsBean.getData()==null||bannerItemListsBean.getData().size()<num){
                            albumListsAdapter.setLoading(true);
                        }
                    }
                    if(page==1)
                        swipeRefresh.setRefreshing(false);
                    // Releases isLoading shortly after each handled reply, well before the
                    // 6-second fallback set when requesting.
                    sendEmptyMessageDelayed(LOADING,100);
                    break;
            }
        }
    };

    @Override
    public void setContentView() {
        setContentView(R.layout.activity_album_lists);
    }

    @Override
    public void initViews() {
        topSearchView=findViewById(R.id.topSearchView);
        swipeRefresh=findViewById(R.id.swipeRefresh);
        recyclerAlbums=findViewById(R.id.recyclerAlbums);
    }

    @Override
    public void initDatas() {
        // Without an id extra the list uses id 2; an id of zero or less never sends a request.
        this.id=getIntent().getIntExtra("id",2);
        linearLayoutManager=new LinearLayoutManager(this);
        recyclerAlbums.setLayoutManager(linearLayoutManager);
        swipeRefresh.setProgressViewOffset(false, 0, 120);
        swipeRefresh.setColorSchemeResources(R.color.colorThemeOrange, R.color.colorThemeOrange);
        topSearchView.setRightVisibility(View.GONE);

        listBannerItems=new ArrayList<>();
        albumListsAdapter=new AlbumListsAdapter(this, listBannerItems,this);
        recyclerAlbums.setAdapter(albumListsAdapter);

        // The first load and Refresh pass 2 as the request flag, while scroll paging and
        // pull-to-refresh pass 0.
        getBannerItemLists(2);
    }

    @Override
    public void setDatas() {

    }

    private void getBannerItemLists(int type) {
        if(id>0){
            params= new HashMap<>();
            params.put("id", id+"");
            params.put("page", page+"");
            params.put("num", num+"");
            sendParams(apiAskService.getBannerItemLists(params), type);
            // Fallback so a lost response cannot block loading forever. It is not cancelled when
            // the response comes first, but an earlier request's pending one is dropped here.
            handler.removeMessages(LOADING);
            handler.sendEmptyMessageDelayed(LOADING, 6000);
        }else{
            swipeRefresh.setRefreshing(false);
        }
    }

    @Override
    public void setListener() {
        topSearchView.setOnTopSearchListener(this);
        swipeRefresh.setOnRefreshListener(this);
        recyclerAlbums.addOnScrollListener(new OnLoadMoreListener() {
            @Override
            protected void onLoading(int countItem, int type) {
                // Ignores scroll events while a page is in flight or after the last page; page
                // advances only when a request actually goes out.
                if(isLoading||albumListsAdapter.isLoading())
                    return;
                isLoading=true;
                page++;
                getBannerItemLists(0);
            }
        });
    }

    @Override
    public void Refresh() {
        getBannerItemLists(2);
    }

    @Override
    public void onClick(View view) {

    }

    @Override
    public void onSuccess(Response response, int flag, Object object) {
        super.onSuccess(response, flag, object);
        // A fresh Message is made each time, since a sent message belongs to the queue until
        // handled. A body of another type leaves what at 0, which the handler ignores.
        msg=new Message();
        if(response.body() instanceof BannerItemListsBean){
            msg.what=ALBUMLISTS;
        }
        msg.obj=response.body();
        handler.sendMessage(msg);
    }

    @Override
    public void onBack() {
        finish();
    }

    @Override
    public void onSearch() {
        // Search opens with category 1 whatever this list's id is.
        intent=new Intent(this, SearchActivity.class);
        intent.putExtra("categoryId",1);
        Jump(intent);
    }

    @Override
    public void onTopRight() {

    }

    @Override
    public void onRefresh() {
        // The 500 ms delay runs on the handler. Resetting page to 1 makes the reply replace the
        // list instead of appending to it.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                page=1;
                getBannerItemLists(0);
            }
        },500);
    }

    @Override
    public void onItemClick(int type, Object object) {
        // Only type 3 clicks open an album, and the object must be the tapped BannerItemBean.
        if(type==3){
            BannerItemBean bannerItemBean=(BannerItemBean) object;
            if(bannerItemBean!=null){
                intent=new Intent(this, AlbumActivity.class);
                intent.putExtra("id",bannerItemBean.getId());
                Jump(intent);
            }
        }
    }

    @Override
    public void onMoreClick(int type, Object object) {

    }
}
