/*
 * The request goes out in initDatas with id 1, and onSuccess wraps the body in a Message. The
 * Handler then replaces both lists and refreshes the adapter, and a tap opens the download screen.
 * The adapter built in setDatas must exist before a response arrives.
 */
package cn.cytara.activity;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import cn.cytara.sousuilib.base.activity.BaseActivity;
import cn.cytara.sousuilib.bean.OrderBannerItemGoodsListsBean;

import com.selredex.activity.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import retrofit2.Response;

/**
 * The documents of a bought album: the goods of album "keyId" in order "orderId"
 * (order/banner/item/goods/lists). A tap opens DocsDownActivity to download that document.
 */
public class AlbumDownListsActivity extends BaseActivity implements AdapterView.OnItemClickListener {
    private ListView lvGoods;
    private int orderId, keyId;
    private List<OrderBannerItemGoodsListsBean.GoodsBean> listGoods = new ArrayList<>();
    /**
     * Runs parallel to listGoods: index i holds the title of goods i, which onItemClick relies on.
     */
    private List<String> listTitles = new ArrayList<>();
    private ArrayAdapter<String> adapter;
    private Message msg;

    /**
     * Built with no Looper argument, so it handles messages on the thread that constructed the
     * activity, where the lists and the adapter can be changed.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    OrderBannerItemGoodsListsBean bean = (OrderBannerItemGoodsListsBean) msg.obj;
                    // stateCode 0 is success; any other code, or missing data, leaves the shown
                    // list as it was.
                    if (bean != null && bean.getStateCode() == 0 && bean.getData() != null) {
                        // Both lists are cleared and refilled together so their indexes stay
                        // aligned.
                        listGoods.clear();
                        listTitles.clear();
                        listGoods.addAll(bean.getData());
                        for (OrderBannerItemGoodsListsBean.GoodsBean goods : listGoods) {
                            listTitles.add(goods.getTitle());
                        }
                        adapter.notifyDataSetChanged();
                    }
                    break;
            }
        }
    };

    @Override
    public void onClick(View v) {

    }

    @Override
    public void setContentView() {
        setContentView(R.layout.activity_album_down_lists);
    }

    @Override
    public void initViews() {
        lvGoods = (ListView) findViewById(R.id.lvGoods);
    }

    @Override
    public void initDatas() {
        setTitle("专辑下载");
        // A missing extra reads as 0.
        orderId = getIntent().getIntExtra("orderId", 0);
        keyId = getIntent().getIntExtra("keyId", 0);
        params = new HashMap<>();
        params.put("orderId", orderId + "");
        params.put("bannerItemId", keyId + "");
        sendParams(apiAskService.orderBannerItemGoodsLists(params), 1);
    }

    @Override
    public void setDatas() {
        adapter = new ArrayAdapter<>(this, R.layout.cytara_select_item, R.id.tvName, listTitles);
        lvGoods.setAdapter(adapter);
    }

    @Override
    public void setListener() {
        lvGoods.setOnItemClickListener(this);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        intent = new Intent(this, DocsDownActivity.class);
        intent.putExtra("title", listGoods.get(position).getTitle());
        intent.putExtra("orderId", orderId);
        intent.putExtra("goodsId", listGoods.get(position).getId());
        Jump(intent);
    }

    @Override
    public void onSuccess(Response response, int method) {
        super.onSuccess(response, method);
        // A new Message is made each time, because a Message that has been sent must not be
        // reused.
        msg = new Message();
        // Any other body type leaves what at 0, which the switch ignores.
        if (response.body() instanceof OrderBannerItemGoodsListsBean) {
            msg.what = 1;
        }
        msg.obj = response.body();
        handler.sendMessage(msg);
    }
}
