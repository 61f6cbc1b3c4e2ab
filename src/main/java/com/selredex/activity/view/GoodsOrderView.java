/*
 * Drop-down popup that lists sort options in a ListView via GoodsOrderAdapter and reports the
 * tapped option's type and value through OnGoodsScreenListener. The options and the current order
 * may be set before or after onCreate. Whichever of them runs when both the list and the ListView
 * exist creates the adapter and reapplies the stored order. Every close reports type 1 with a null
 * key.
 */
package com.selredex.activity.view;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import androidx.annotation.NonNull;

import com.lxj.xpopup.impl.PartShadowPopupView;
import com.lxj.xpopup.util.XPopupUtils;
import com.selredex.activity.R;
import com.selredex.activity.adapter.GoodsOrderAdapter;
import com.selredex.activity.data.GoodsScreenData;
import com.selredex.activity.listener.OnGoodsScreenListener;

import java.util.List;

public class GoodsOrderView extends PartShadowPopupView {
    private ListView lvOrders;
    private List<GoodsScreenData> listScreenDatas;
    private GoodsOrderAdapter goodsOrderAdapter;
    /**
     * Current order value, kept so it can be reapplied whenever a new adapter is created.
     */
    private String order;
    private final static int SCREENORDER = 1;
    private OnGoodsScreenListener onGoodsScreenListener;

    public void setOnGoodsScreenListener(OnGoodsScreenListener onGoodsScreenListener){
        this.onGoodsScreenListener = onGoodsScreenListener;
    }

    public void setOrder(String order){
        // A null or empty order is ignored, so the previous one stays.
        if (!TextUtils.isEmpty(order)){
            this.order = order;
            if (goodsOrderAdapter != null){
                goodsOrderAdapter.setOrder(order);
            }
        }
    }

    public void setScreenDatas(List<GoodsScreenData> listScreenDatas){
        // A null or empty list is still stored, replacing earlier data, but no adapter is built
        // for it.
        this.listScreenDatas = listScreenDatas;
        if (lvOrders !=null && listScreenDatas!=null && listScreenDatas.size()>0){
            goodsOrderAdapter = new GoodsOrderAdapter(listScreenDatas);
            lvOrders.setAdapter(goodsOrderAdapter);
            setOrder(order);
        }
    }

    public GoodsOrderView(@NonNull Context context) {
        super(context);
    }

    @Override
    protected int getImplLayoutId() {
        return R.layout.goods_order_view;
    }

    @Override
    protected void onCreate() {
        super.onCreate();
        lvOrders=findViewById(R.id.lvOrders);
        if (listScreenDatas !=null && listScreenDatas.size()>0){
            goodsOrderAdapter = new GoodsOrderAdapter(listScreenDatas);
            lvOrders.setAdapter(goodsOrderAdapter);
            setOrder(order);
        }

        lvOrders.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Positions outside the list are ignored. The tapped option is reported as is,
                // with no toggling, and the popup closes either way.
                if (onGoodsScreenListener!=null && listScreenDatas!=null && position<listScreenDatas.size()){
                    onGoodsScreenListener.onGoodsScreen(listScreenDatas.get(position).getType(),listScreenDatas.get(position).getVal());
                }
                dismiss();
            }
        });
    }

    @Override
    protected void onDismiss() {
        super.onDismiss();
        if (onGoodsScreenListener!=null){
            onGoodsScreenListener.onGoodsScreen(SCREENORDER,null);
        }
    }

    @Override
    protected int getMaxHeight() {
        // Caps the popup at half the screen height.
        return (int) (XPopupUtils.getScreenHeight(getContext())*0.5f);
    }
}
