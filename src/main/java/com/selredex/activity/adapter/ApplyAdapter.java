/*
 * Lists sections, each with a bold title and a nested four-column grid of items bound by
 * ApplyItemAdapter. That adapter gets the same click listener, so taps inside any grid all reach
 * one place.
 */
package com.selredex.activity.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.selredex.activity.R;
import com.selredex.activity.config.SelectCofig;
import com.selredex.activity.data.ApplyData;
import com.selredex.activity.listener.OnRecyclerViewListener;
import cc.norsavio.utilslib.utils.FakeBoldUtils;
import com.telririx.bklib.utils.DisplayUtils;

import java.util.List;

public class ApplyAdapter extends RecyclerView.Adapter<ApplyAdapter.ApplyViewholder> {
    /**
     * Shared with the caller. Each entry supplies a title and the item list for its grid.
     */
    private List<ApplyData>listApplys;
    private Context context;
    private OnRecyclerViewListener onRecyclerViewListener;

    public ApplyAdapter(Context context, List<ApplyData>listApplys, OnRecyclerViewListener onRecyclerViewListener){
        this.listApplys=listApplys;
        this.context=context;
        this.onRecyclerViewListener=onRecyclerViewListener;
    }

    @NonNull
    @Override
    public ApplyViewholder onCreateViewHolder(ViewGroup parent,int viewType) {
        View view= LayoutInflater.from(parent.getContext()).inflate(R.layout.apply_item, parent, false);
        return new ApplyViewholder(view);
    }

    @Override
    public void onBindViewHolder(final ApplyViewholder holder, int position) {
        FakeBoldUtils.setFakeBoldText(holder.tvApplyTitle);

        // An empty title clears a recycled row's earlier title.
        if(!TextUtils.isEmpty(listApplys.get(position).getTitle())){
            holder.tvApplyTitle.setText(listApplys.get(position).getTitle());
        }else{
            holder.tvApplyTitle.setText("");
        }

        // The divider under each section is 8 dp. The last section adds SelectCofig.tarHeight px
        // to it, so the list ends that much further down.
        LinearLayout.LayoutParams layoutParams=new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                (int)DisplayUtils.dp2px(context,8)+(position==listApplys.size()-1? SelectCofig.tarHeight:0));
        holder.viewLine.setLayoutParams(layoutParams);

        // A new layout manager and a new nested adapter are made on every bind, so a recycled row
        // never keeps the grid of the section it showed before.
        GridLayoutManager layoutManager=new GridLayoutManager(context,4);
        holder.recyclerApplyItems.setLayoutManager(layoutManager);
        ApplyItemAdapter recyclerAdapter=new ApplyItemAdapter(context,listApplys.get(position).getApplys(),onRecyclerViewListener);
        holder.recyclerApplyItems.setAdapter(recyclerAdapter);
    }

    @Override
    public int getItemCount() {
        return listApplys.size();
    }

    public class ApplyViewholder extends RecyclerView.ViewHolder {
        private View itemView;//方便获取实例
        private TextView tvApplyTitle;//标题
        private View viewLine;
        private RecyclerView recyclerApplyItems;

        public ApplyViewholder(View itemView) {
            super(itemView);
            this.itemView = itemView;

            viewLine=itemView.findViewById(R.id.viewLine);
            tvApplyTitle=itemView.findViewById(R.id.tvApplyTitle);
            recyclerApplyItems=itemView.findViewById(R.id.recyclerApplyItems);
        }
    }

}
