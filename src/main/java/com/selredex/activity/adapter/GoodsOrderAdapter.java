/*
 * Shows a list of sort options, each labelled with its key, and highlights the one option whose
 * value matches the current order. The adapter reads the list passed to its constructor and never
 * changes it. setOrder stores the selected value and redraws every row; getView then compares each
 * row's value with that selection.
 */
package com.selredex.activity.adapter;

import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.selredex.activity.R;
import com.selredex.activity.data.GoodsScreenData;
import com.telririx.bklib.utils.DisplayUtils;

import java.util.List;

/**
 * 产品排序
 */
public class GoodsOrderAdapter extends BaseAdapter {
    /**
     * Selected sort value, compared case-insensitively with each item's val in getView; while it
     * is null or empty, no row is highlighted.
     */
    private String order;

    /**
     * Redraws every row so the old highlight is cleared and the new one is drawn in a single pass.
     */
    public void setOrder(String order) {
        this.order = order;
        notifyDataSetChanged();
    }

    public GoodsOrderAdapter(List<GoodsScreenData> listScreenDatas) {
        this.listScreenDatas = listScreenDatas;
    }

    private List<GoodsScreenData> listScreenDatas;

    @Override
    public int getCount() {
        return listScreenDatas.size();
    }

    @Override
    public Object getItem(int position) {
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View view, ViewGroup viewGroup) {
        final ProductOrderItemView holder;
        if (view == null) {
            view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.product_order_item, null);
            holder = new ProductOrderItemView();
            holder.tvName = view.findViewById(R.id.tvName);
            holder.viewLine = view.findViewById(R.id.viewLine);
            view.setTag(holder);
        } else {
            holder = (ProductOrderItemView) view.getTag();
        }
        // The divider is 0.7dp tall; the first row's divider spans the full width, and every later
        // row's divider is inset 16dp from the left.
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, (int) DisplayUtils.dp2px(viewGroup.getContext(), 0.7f));
        params.setMargins(position == 0 ? 0 : (int) DisplayUtils.dp2px(viewGroup.getContext(), 16), 0, 0, 0);
        holder.viewLine.setLayoutParams(params);

        GoodsScreenData productScreenData = listScreenDatas.get(position);
        // Colour and icon are reset on every bind because a converted view may still carry the
        // highlight from another row.
        holder.tvName.setTextColor(ContextCompat.getColor(viewGroup.getContext(), R.color.colorThemeBlack));
        Drawable drawable = ContextCompat.getDrawable(viewGroup.getContext(), R.mipmap.icon_screen_selected);
        holder.tvName.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
        if (productScreenData != null) {
            if (!TextUtils.isEmpty(productScreenData.getKey())) {
                holder.tvName.setText(productScreenData.getKey());
            } else {
                holder.tvName.setText("");
            }
            // A row is highlighted only when val and order are both non-empty and equal ignoring
            // case, e.g. val "Price" matches order "price".
            if (!TextUtils.isEmpty(productScreenData.getVal()) && !TextUtils.isEmpty(order) && productScreenData.getVal().toLowerCase().equals(order.toLowerCase())) {
                holder.tvName.setTextColor(ContextCompat.getColor(viewGroup.getContext(), R.color.colorThemeOrange));
                holder.tvName.setCompoundDrawablesWithIntrinsicBounds(null, null, drawable, null);
            }
        }

        return view;
    }

    /**
     * Holder kept in the row's tag, so the findViewById lookups run only when a row is first
     * inflated.
     */
    class ProductOrderItemView {
        private TextView tvName;
        private View viewLine;
    }
}
