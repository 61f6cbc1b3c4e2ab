/*
 * Shows the hot products screen. initDatas creates an empty list and adapter and requests the hots
 * data. onSuccess wraps each response in a Message for the Handler, which is bound to the looper
 * of the thread that built the fragment. The Handler turns each section into rows of up to two
 * products, titling only the first row. The adapter shares listHots, so the list is refilled in
 * place before notifyDataSetChanged. Pull-to-refresh and Refresh request again. A product click
 * opens its details, and the more action opens the section's product list.
 */
package com.selredex.activity.fragment;

import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.selredex.activity.R;
import com.selredex.activity.activity.ProductDetailsActivity;
import com.selredex.activity.activity.ProductListsActivity;
import com.selredex.activity.adapter.HomeHotsAdapter;
import com.selredex.activity.data.HotsItemData;
import com.selredex.activity.listener.OnRecyclerViewListener;
import com.telririx.bklib.bean.HomeHotsBean;
import com.telririx.bklib.bean.ProductBean;
import com.telririx.bklib.bean.ProductDataBean;
import com.telririx.bklib.fragment.BaseFragment;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Response;

/**
 * 热门：每个热门栏目的模板两个一行，栏目第一行带标题；一次加载完，没有下一页。
 */
public class HotsFragment extends BaseFragment implements SwipeRefreshLayout.OnRefreshListener,
        OnRecyclerViewListener {
    /**
     * Message code for a hots response. Any other body leaves what at 0, and the handler ignores
     * it.
     */
    private static final int HOMEHOTS = 2001;
    private SwipeRefreshLayout swipeRefresh;
    private RecyclerView recyclerHots;
    private HomeHotsAdapter homeHotsAdapter;
    private List<HotsItemData> listHots;
    private HomeHotsBean homeHotsBean;
    private Message msg;

    /**
     * listHots and the adapter are changed only inside this handler, so they are touched on one
     * looper.
     */
    private Handler handler = new Handler(Looper.myLooper()) {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case HOMEHOTS:
                    homeHotsBean = (HomeHotsBean) msg.obj;
                    // Only a response with state code 0 and non-null data replaces the rows.
                    // Otherwise the old rows stay, and the spinner is still stopped below.
                    if (homeHotsBean != null && homeHotsBean.getStateCode() == 0 && homeHotsBean.getData() != null) {
                        setHotsData();
                        homeHotsAdapter.notifyDataSetChanged();
                        //热门一次加载完
                        homeHotsAdapter.setLoading(true);
                    }
                    swipeRefresh.setRefreshing(false);
                    break;
            }
        }
    };

    private void setHotsData() {
        // Clears the list so that a refresh replaces the rows rather than appending. The same list
        // object is kept because the adapter holds it.
        listHots.clear();
        for (ProductDataBean productDataBean : homeHotsBean.getData()) {
            // A null section, or one without products, adds no rows.
            if (productDataBean == null || productDataBean.getData() == null) {
                continue;
            }
            int size = productDataBean.getData().size();
            // Steps by two through each section. A section of 5 products gives rows {0,1}, {2,3}
            // and {4}, and only the {0,1} row carries the title.
            for (int i = 0; i < size; i += 2) {
                HotsItemData hotsItemData = new HotsItemData();
                if (i == 0) {
                    hotsItemData.setTitle(productDataBean.getTitle());
                }
                List<ProductBean> products = new ArrayList<>();
                products.add(productDataBean.getData().get(i));
                // Guards the odd tail, so the last row of an odd-sized section holds one product
                // instead of reading past the end.
                if (i + 1 < size) {
                    products.add(productDataBean.getData().get(i + 1));
                }
                hotsItemData.setProducts(products);
                listHots.add(hotsItemData);
            }
        }
    }

    @Override
    public void setContentView() {
        layout = R.layout.fragment_hots;
    }

    @Override
    public void initViews() {
        swipeRefresh = view.findViewById(R.id.swipeRefresh);
        recyclerHots = view.findViewById(R.id.recyclerHots);
    }

    @Override
    public void initDatas() {
        linearLayoutManager = new LinearLayoutManager(getActivity());
        recyclerHots.setLayoutManager(linearLayoutManager);
        swipeRefresh.setProgressViewOffset(false, 0, 120);
        swipeRefresh.setColorSchemeResources(R.color.colorThemeOrange, R.color.colorThemeOrange);
        listHots = new ArrayList<>();
        homeHotsAdapter = new HomeHotsAdapter(getActivity(), listHots, this);
        recyclerHots.setAdapter(homeHotsAdapter);
        // The int is passed to sendParams as its second argument. First load and Refresh use 2,
        // and pull-to-refresh uses 0.
        getHomeHots(2);
    }

    @Override
    public void setDatas() {

    }

    private void getHomeHots(int type) {
        sendParams(apiAskService.homeHots(), type);
    }

    @Override
    public void setListener() {
        swipeRefresh.setOnRefreshListener(this);
    }

    @Override
    public void onClick(View view) {

    }

    @Override
    public void onRefresh() {
        // Sends the request 500 ms later through the handler. The spinner is stopped only when a
        // hots response reaches handleMessage.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                getHomeHots(0);
            }
        }, 500);
    }

    @Override
    public void Refresh() {
        getHomeHots(2);
    }

    @Override
    public void onSuccess(Response response, int type, Object obj) {
        super.onSuccess(response, type, obj);
        // Creates a new Message for each response, because a Message must not be reused while it
        // is still queued.
        msg = new Message();
        if (response.body() instanceof HomeHotsBean) {
            msg.what = HOMEHOTS;
        }
        msg.obj = response.body();
        handler.sendMessage(msg);
    }

    @Override
    public void onItemClick(int type, Object obj) {
        if (type == 5) {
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
        if (type == 5) {
            //栏目标题在栏目的第一行
            String title = null;
            // HotsItemData does not override equals here, so indexOf finds the very row object
            // passed in. It returns -1 if the row is absent, which skips the loop and leaves title
            // null.
            int index = listHots.indexOf(obj);
            // Walks back to the nearest titled row. For rows [titled A, untitled, untitled],
            // clicking the third row checks indexes 2, 1 and then 0, and takes A's title.
            for (int i = index; i >= 0 && title == null; i--) {
                if (!TextUtils.isEmpty(listHots.get(i).getTitle())) {
                    title = listHots.get(i).getTitle();
                }
            }
            intent = new Intent(getActivity(), ProductListsActivity.class);
            intent.putExtra("categoryId", 1);
            // Only the exact title compared here sorts by colNum. Every other title, null
            // included, sorts by broNum.
            intent.putExtra("order", "收藏最多".equals(title) ? "colNum" : "broNum");
            intent.putExtra("name", title);
            Jump(intent);
        }
    }
}
