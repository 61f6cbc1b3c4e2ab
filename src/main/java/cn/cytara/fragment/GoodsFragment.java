/*
 * Lists goods for the category and search text held in GoodsListsActivity's static fields, in an
 * XListView with pull refresh and load-more. The tab's "tag" argument picks the sort order and
 * type filter. Each request builds a params map (appkey, order, categoryId, an optional search and
 * type, and page) for goodsSearch. onSuccess passes the response body to the handler, which clears
 * the list when page is 1, appends the results and turns load-more off when fewer than 20 arrive.
 * onRefreshData reloads from page 1 when the activity's category id has changed or a search term
 * is held. Tapping a row opens GoodsDetailsActivity.
 */
package cn.cytara.fragment;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;

import cn.cytara.activity.GoodsDetailsActivity;
import cn.cytara.activity.GoodsListsActivity;
import cn.cytara.adapter.GoodsAdapter;
import cn.cytara.base.fragment.BaseFragment;
import cn.cytara.bean.CategoryBean;
import cn.cytara.bean.GoodsBean;
import cn.cytara.bean.GoodsSearchBean;
import cn.cytara.listener.OnRefreshFragmentListener;
import cn.cytara.utils.Contact;
import cn.cytara.view.XListView;
import cn.cytara.view.core.PLA_AdapterView;

import com.longtu.base.util.StringUtils;
import com.selredex.activity.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import retrofit2.Call;
import retrofit2.Response;

public class GoodsFragment extends BaseFragment implements XListView.IXListViewListener,
        PLA_AdapterView.OnItemClickListener,OnRefreshFragmentListener{


    private XListView lvGoods;
    private List<GoodsBean> listGoods;
    private GoodsAdapter goodsAdapter;//商品适配器
    private GoodsSearchBean goodsSearchBean;//搜索内容数据集

    private CategoryBean category;//当前分类
    /**
     * Sort key sent as "order"; initDatas sets it from the tag.
     */
    private String order = "createTime";
    /**
     * Sent as "type" only when positive, so -1 leaves the filter out of the request.
     */
    private int type = 1;//类型
    private String search;//搜索
    /**
     * 1-based page number. onRefresh and onRefreshData reset it to 1, and onLoadMore increments
     * it.
     */
    private int page = 1;//页数
    private String tag;
    private Message msg;
    private Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what){
                case 1:
                    // A page-1 response replaces the earlier rows instead of appending to them,
                    // and stopRefresh ends the pull-down state.
                    if(page == 1){
                        listGoods.clear();
                        goodsAdapter.notifyDataSetChanged();
                        lvGoods.stopRefresh();
                    }
                    goodsSearchBean = (GoodsSearchBean)msg.obj;
                    if(goodsSearchBean != null && goodsSearchBean.getCode() == 1){
                        // 20 is the page-size threshold. A page of 20 items keeps load-more on,
                        // while 19 items or a null list turns it off.
                        if(goodsSearchBean.getData() == null || goodsSearchBean.getData().size() < 20){
                            lvGoods.setPullLoadEnable(false);
                        }

                        if(goodsSearchBean.getData() != null){
                            listGoods.addAll(goodsSearchBean.getData());
                            // Notified again when items were added. A null data list adds
                            // nothing.
                            goodsAdapter.notifyDataSetChanged();
                        }

                    }else{
                        lvGoods.setPullLoadEnable(false);
                    }
                    // Ends the load-more state after every response, whether it succeeded or
                    // failed.
                    lvGoods.stopLoadMore();
                    break;

            }
        }
    };




    @Override
    public void onClick(View v) {

    }

    @Override
    public void setContentView() {
        layout = R.layout.fragment_goods;
    }

    @Override
    public void initViews() {
        lvGoods = (XListView)view.findViewById(R.id.lvGoods);
    }

    @Override
    public void initDatas() {
        tag = getArguments().getString("tag");
        Log.e("tag=>",tag);
        // Tag mapping: "精选" gives createTime with type 1, which is sent. "热门" gives downNum with
        // type -1, which is omitted. Any other tag gives createTime with type -1.
        if(tag.equals("精选")){
            order = "createTime";
            type = 1;
        }else if(tag.equals("热门")){
            order = "downNum";
            type = -1;
        }else{
            order = "createTime";
            type = -1;
        }

        // Both values are read from the activity's static fields once, here. category must be
        // non-null, since getId is called on it below.
        category = GoodsListsActivity.category;//当前分类
        search = GoodsListsActivity.search;//当前搜索内容

        listGoods = new ArrayList<>();
        params = new HashMap<>();
        params.put("appkey",Contact.baseBean.getData().getAppKey());
        params.put("order",order);
        params.put("categoryId",""+category.getId());
        // The search parameter is added only when the text is non-empty.
        if(!StringUtils.isEmpty(search)){
            params.put("search",search);
        }
        if(type > 0){
            params.put("type",""+type);
        }
        params.put("page",""+page);
        Call<GoodsSearchBean> call = apiAskService.goodsSearch(params);
        sendParams(call,2);
    }

    /**
     * Builds the same map as initDatas from the current fields, but passes loading flag 0, so pull
     * and load-more fetches use a different flag from the first load.
     */
    private void getGoods(){
        params = new HashMap<>();
        params.put("appkey", Contact.baseBean.getData().getAppKey());
        params.put("order",order);
        params.put("categoryId",""+category.getId());
        if(!StringUtils.isEmpty(search)){
            params.put("search",search);
        }
        if(type > 0){
            params.put("type",""+type);
        }
        params.put("page",""+page);
        Call<GoodsSearchBean> call = apiAskService.goodsSearch(params);
        sendParams(call,0);
    }

    @Override
    public void setDatas() {
        goodsAdapter = new GoodsAdapter(listGoods);
        // setIsPPT is decided here only, by checking the category id and the activity's parent_id
        // against 9. The adapter that onRefreshData builds does not get this call.
        if(category.getId() == 9 || GoodsListsActivity.parent_id == 9){
            goodsAdapter.setIsPPT(true);
        }
        lvGoods.setAdapter(goodsAdapter);
    }

    @Override
    public void setListener() {
        lvGoods.setPullLoadEnable(true);//设置可以加载更多
        lvGoods.setXListViewListener(this);//设置监听

        lvGoods.setOnItemClickListener(this);
    }

    @Override
    public void ResumeDatas() {

    }


    @Override
    public void onSuccess(Response response, int loading) {
        super.onSuccess(response, loading);
        msg = new Message();
        if(response.body() instanceof GoodsSearchBean){
            msg.what = 1;
        }

        msg.obj = response.body();
        handler.sendMessage(msg);
    }

    @Override
    public void onRefresh() {
        // Runs on this fragment's handler after 300 ms, so the page reset and the fetch happen on
        // the handler's thread.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                page = 1;
                // Turns load-more back on, because a short earlier page may have turned it off.
                lvGoods.setPullLoadEnable(true);
                getGoods();
            }
        }, 300);
    }

    @Override
    public void onLoadMore() {
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // For example, after page 1 a load-more gesture requests page 2. The handler then
                // appends, because page is no longer 1.
                page++;
                getGoods();
            }
        }, 300);
    }

    @Override
    public void onScroll(int item, int ScrollY) {

    }

    @Override
    public void onItemClick(PLA_AdapterView<?> parent, View view, int position, long id) {
        // Positions are offset by one. Position 0 is skipped, and position n opens listGoods[n-1],
        // so position 3 opens the third item.
        if(position >= 1){
            intent = new Intent(getActivity(), GoodsDetailsActivity.class);
            intent.putExtra("goodsId",listGoods.get(position - 1).getId());
            Jump(intent);
        }

    }

    /**
     * Re-requests the current page using the activity's category directly. Unlike getGoods, this
     * map never includes search.
     */
    @Override
    public void Refresh() {
        params = new HashMap<>();
        params.put("appkey",Contact.baseBean.getData().getAppKey());
        params.put("order",order);
        params.put("categoryId",""+ GoodsListsActivity.category.getId());
        if(type > 0){
            params.put("type",""+type);
        }
        params.put("page",""+page);
        Call<GoodsSearchBean> call = apiAskService.goodsSearch(params);
        sendParams(call,2);
    }

    @Override
    public void onRefreshData() {
        Log.e("onRefreshData=>","onRefreshData");
        // Reloads when the category id differs from the activity's current one, or when a search
        // term is held. When category is null, only the search term decides.
        if((category != null && category.getId() != GoodsListsActivity.category.getId()) || !StringUtils.isEmpty(search)){
            category = GoodsListsActivity.category;//更新分类
            listGoods.clear();
            // Clearing search means that later getGoods calls send no search filter until the
            // fields are set again.
            search = "";
            // A fresh adapter over the cleared list drops the rows of the previous category before
            // the page-1 request.
            goodsAdapter = new GoodsAdapter(listGoods);
            lvGoods.setAdapter(goodsAdapter);

            page = 1;
            lvGoods.setPullLoadEnable(true);
            params = new HashMap<>();
            params.put("appkey",Contact.baseBean.getData().getAppKey());
            params.put("order",order);
            params.put("categoryId",""+category.getId());
            if(type > 0){
                params.put("type",""+type);
            }
            params.put("page",""+page);
            Call<GoodsSearchBean> call = apiAskService.goodsSearch(params);
            sendParams(call,2);
        }
    }
}
