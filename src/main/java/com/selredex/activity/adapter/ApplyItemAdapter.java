/*
 * Binds a grid of items, each a name with an icon drawn above it, and reports a tap on a cell to
 * the listener together with the tapped item. During binding the cell's list index goes into its
 * tag, and onClick reads it back to find the item.
 */
package com.selredex.activity.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.selredex.activity.R;
import com.selredex.activity.data.ApplyItemData;
import com.selredex.activity.listener.OnRecyclerViewListener;

import java.util.List;

public class ApplyItemAdapter extends RecyclerView.Adapter<ApplyItemAdapter.ApplyItemViewholder> implements View.OnClickListener {
    /**
     * Supplied by the parent section's data; it is read on every bind and every click.
     */
    private List<ApplyItemData>listApplyItems;
    private Context context;
    private OnRecyclerViewListener onRecyclerViewListener;

    public ApplyItemAdapter(Context context, List<ApplyItemData>listApplyItems, OnRecyclerViewListener onRecyclerViewListener){
        this.listApplyItems=listApplyItems;
        this.context=context;
        this.onRecyclerViewListener=onRecyclerViewListener;
    }

    @NonNull
    @Override
    public ApplyItemViewholder onCreateViewHolder(ViewGroup parent,int viewType) {
        View view= LayoutInflater.from(parent.getContext()).inflate(R.layout.apply_icon_item, parent, false);
        return new ApplyItemViewholder(view);
    }

    @Override
    public void onBindViewHolder(final ApplyItemViewholder holder, int position) {
        // An empty name clears a recycled cell's earlier text.
        if(!TextUtils.isEmpty(listApplyItems.get(position).getName())){
            holder.tvApplyItem.setText(listApplyItems.get(position).getName());
        }else{
            holder.tvApplyItem.setText("");
        }

        try{
            // getIconRes must be a drawable resource. If the lookup throws, the exception is
            // swallowed and the cell shows no icon.
            Drawable iconDrawble= ContextCompat.getDrawable(context,listApplyItems.get(position).getIconRes());
            // The icon goes in the top slot at its intrinsic size, so it sits above the name.
            holder.tvApplyItem.setCompoundDrawablesWithIntrinsicBounds(null,iconDrawble,null,null);
        }catch (Exception e){
            // Clearing all four slots keeps a recycled cell from showing another item's icon.
            holder.tvApplyItem.setCompoundDrawablesWithIntrinsicBounds(null,null,null,null);
        }


        // The tag is the list index that onClick reads back. One adapter instance serves as the
        // click listener for every cell.
        holder.rlApplyItem.setTag(position);
        holder.rlApplyItem.setOnClickListener(this);
    }

    @Override
    public int getItemCount() {
        return listApplyItems.size();
    }

    @Override
    public void onClick(View v) {
        if(v.getId()==R.id.rlApplyItem){
            try {
                int position=(int) v.getTag();
                // Indices past the end are ignored. Otherwise 9 is passed as the first argument
                // along with the item. A non-int tag is caught and ignored.
                if(onRecyclerViewListener!=null&&position<listApplyItems.size()){
                    onRecyclerViewListener.onItemClick(9,listApplyItems.get(position));
                }
            }catch (Exception e){}
        }
    }

    /**
     * Caches the cell container, which receives clicks, and the text view that carries both the
     * name and the icon.
     */
    public class ApplyItemViewholder extends RecyclerView.ViewHolder {
        private View itemView;//方便获取实例
        private RelativeLayout rlApplyItem;//子布局
        private TextView tvApplyItem;

        public ApplyItemViewholder(View itemView) {
            super(itemView);
            this.itemView = itemView;

            rlApplyItem=itemView.findViewById(R.id.rlApplyItem);
            tvApplyItem=itemView.findViewById(R.id.tvApplyItem);

        }
    }

}
