/*
 * Binds a list of category beans into tiles, each showing a name, an icon loaded with Glide and an
 * optional rounded background colour. Tile width and side margins come from the screen width held
 * in BaseApplication and from the item's position modulo four, so the first and fourth columns sit
 * flush with the edges. Each bound tile stores its position as a view tag, and onClick reads that
 * tag back to hand the matching bean to the listener with type code 10.
 */
package com.selredex.activity.adapter;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.selredex.activity.R;
import com.selredex.activity.listener.OnRecyclerViewListener;
import cn.cytara.sousuilib.base.BaseApplication;
import com.telririx.bklib.bean.CategoryItemBean;
import com.telririx.bklib.utils.DisplayUtils;

import java.util.List;

public class CategoryItemAdapter extends RecyclerView.Adapter<CategoryItemAdapter.CategoryItemViewholder> implements View.OnClickListener {

    /**
     * Kept by reference, not copied, so getItemCount and onClick always read the caller's current
     * list.
     */
    private List<CategoryItemBean> listCategoryItems;
    private Context context;
    private OnRecyclerViewListener onRecyclerViewListener;

    public CategoryItemAdapter(Context context, List<CategoryItemBean> listCategoryItems, OnRecyclerViewListener onRecyclerViewListener) {
        this.listCategoryItems = listCategoryItems;
        this.context = context;
        this.onRecyclerViewListener = onRecyclerViewListener;
    }

    @Override
    public CategoryItemViewholder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.category_item, parent, false);
        return new CategoryItemViewholder(view);
    }

    @Override
    public void onBindViewHolder(final CategoryItemViewholder viewholder, int position) {
        //分类名称
        if(!TextUtils.isEmpty(listCategoryItems.get(position).getName())){
            viewholder.tvCategoryName.setText(listCategoryItems.get(position).getName());
        }else{
            // Cleared explicitly because a recycled holder may still show the previous item's
            // name.
            viewholder.tvCategoryName.setText("");
        }
        //背景色
        if(!TextUtils.isEmpty(listCategoryItems.get(position).getIconBgColor())){
            try {
                // The stored colour lacks the leading '#', so it is prepended; Color.parseColor
                // throws on a malformed value, the empty catch swallows it, and the background the
                // view already had stays. Corners are rounded by 4dp.
                viewholder.llCategory.setBackground(createRectangleDrawable(Color.parseColor("#" + listCategoryItems.get(position).getIconBgColor()),DisplayUtils.dp2px(context, 4)));
            }catch (Exception e){}
        }
        // Width shared by four tiles: screen width minus 68dp. Example: a 1080px screen with 68dp
        // = 204px at density 3 gives 876px, so each tile is 219px wide.
        int imageWidth = BaseApplication.width - (int) DisplayUtils.dp2px(context, 68);
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(imageWidth / 4,
                RelativeLayout.LayoutParams.WRAP_CONTENT);
        //重设界面布局
        int padding = (int) DisplayUtils.dp2px(context, 6);
        // Column comes from position % 4; padding*9/6 multiplies before dividing, so with 6dp =
        // 18px the outer gap is 27px. Left/right margins per column are 0/27, 9/18, 18/9 and 27/0,
        // with 18 above and below every tile.
        switch (position%4){
            case 0:
                layoutParams.setMargins(0, padding, padding * 9/6, padding);
                break;
            case 1:
                layoutParams.setMargins(padding/2, padding, padding, padding);
                break;
            case 2:
                layoutParams.setMargins(padding, padding, padding/2, padding);
                break;
            case 3:
                layoutParams.setMargins(padding*9/6, padding, 0, padding);
                break;
        }
        // Reset on every bind because a recycled holder may have been laid out for another column.
        viewholder.llCategory.setLayoutParams(layoutParams);

        // The icon is a square one tenth of the screen width, placed 8dp below the tile's top
        // edge.
        LinearLayout.LayoutParams imageParams = new LinearLayout.LayoutParams(BaseApplication.width / 10, BaseApplication.width / 10);
        imageParams.setMargins(0, (int) DisplayUtils.dp2px(context, 8), 0, 0);
        viewholder.ivCategoryIcon.setLayoutParams(imageParams);
        if (!TextUtils.isEmpty(listCategoryItems.get(position).getIconUrl())) {
            Glide.with(context).load(listCategoryItems.get(position).getIconUrl()).into(viewholder.ivCategoryIcon);
        } else {
            // Clearing cancels any pending load and removes the old image, so a recycled icon view
            // does not show another category's icon.
            Glide.with(context).clear(viewholder.ivCategoryIcon);
        }

        // onClick relies on this position tag to find the bean; it is rewritten on each bind.
        viewholder.llCategory.setTag(position);
        viewholder.llCategory.setOnClickListener(this);
    }

    /**
     * Builds a rectangle filled with the given colour and rounded by radius pixels; on any
     * exception it returns a plain GradientDrawable with no colour set.
     */
    private GradientDrawable createRectangleDrawable(int color , float radius){

        try{
            GradientDrawable drawable = new GradientDrawable();
            //设置矩形
            drawable.setShape(GradientDrawable.RECTANGLE);
            //设置颜色
            drawable.setColor(color);
            //设置圆角半径
            drawable.setCornerRadius(radius);
            return drawable;
        }catch (Exception e){
            return new GradientDrawable();
        }
    }

    @Override
    public int getItemCount() {
        return listCategoryItems.size();
    }

    @Override
    public void onClick(View v) {
        if(v.getId() == R.id.llCategory) {
            try {
                int position = (int)v.getTag();
                // The bound check covers a list that shrank after the tag was set; a missing or
                // non-Integer tag throws inside the try and the click is dropped.
                if(onRecyclerViewListener != null  && position < listCategoryItems.size()){
                    onRecyclerViewListener.onItemClick(10, listCategoryItems.get((int)v.getTag()));
                }
            }catch (Exception e){}
        }
    }

    /**
     * Looks up the tile container, icon and name views once per inflated layout so binds reuse
     * them.
     */
    public class CategoryItemViewholder extends RecyclerView.ViewHolder{
        /**
         * Shadows RecyclerView.ViewHolder's public itemView field with the same view.
         */
        private View itemView;
        private LinearLayout llCategory;
        private ImageView ivCategoryIcon;
        private TextView tvCategoryName;

        public CategoryItemViewholder(View itemView) {
            super(itemView);
            this.itemView = itemView;
            llCategory = itemView.findViewById(R.id.llCategory);
            ivCategoryIcon = itemView.findViewById(R.id.ivCategoryIcon);
            tvCategoryName = itemView.findViewById(R.id.tvCategoryName);
        }
    }
}
