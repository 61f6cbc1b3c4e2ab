/*
 * Lays products out two per row in a RecyclerView, with one loading or end-of-list footer after
 * the last row. With n products there are ceil(n/2) rows, the footer sits at index ceil(n/2), and
 * the item count is that plus one. onCreateViewHolder stores the view type in the view tag, and
 * ProductViewholder reads it to decide which child views to look up. Images load through Glide
 * with a one-time fallback URL. The fallback runs on a Handler and first checks that the ImageView
 * is still bound to the same product. Clicks on either half of a row resolve a product index from
 * the view tag and go to an OnRecyclerViewListener.
 */
package com.selredex.activity.adapter;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.Target;
import com.selredex.activity.R;
import com.selredex.activity.listener.OnRecyclerViewListener;
import cc.norsavio.utilslib.utils.FakeBoldUtils;
import com.selredex.activity.utils.ImgUtils;
import cn.cytara.sousuilib.base.BaseApplication;
import com.telririx.bklib.bean.ProductBean;
import com.telririx.bklib.utils.DisplayUtils;
import com.telririx.bklib.utils.SharedUtils;

import java.util.List;

/**
 * 类型：套数
 */
public class ProductListsAdapter extends RecyclerView.Adapter<ProductListsAdapter.ProductViewholder> implements View.OnClickListener {
    private Context context;
    private List<ProductBean> listProducts;
    //列表 热门产品
    public static final int LISTS = 1, HOTS = 2;
    private int type;
    private Handler handler=new Handler();
    /**
     * View-type values returned by getItemViewType; FOOTER shares the value 2 with HOTS but is
     * only compared with view types.
     */
    private static final int FOOTER = 2, NONE = 0;
    private Boolean isLoading = false;

    /**
     * Only a real change triggers a refresh, and only the footer is refreshed, at index ceil(n/2),
     * e.g. 5 products → index 3.
     */
    public void setLoading(Boolean loading) {
        if (isLoading != loading) {
            isLoading = loading;
            notifyItemChanged(listProducts.size()/2+(listProducts.size()%2>0?1:0));
        }
    }
    public Boolean isLoading() {
        return isLoading;
    }

    public ProductListsAdapter(Context context, List<ProductBean> listProducts,OnRecyclerViewListener onRecyclerViewListener, int type) {
        this.listProducts = listProducts;
        this.context = context;
        this.onRecyclerViewListener=onRecyclerViewListener;
        this.type=type;
    }
    @Override
    public int getItemViewType(int position) {
        // The footer index is ceil(n/2); with an empty list it is 0, so the footer is the only
        // item.
        if (position == listProducts.size()/2+(listProducts.size()%2>0?1:0)) {
            return FOOTER;
        }
        return NONE;
    }
    @NonNull
    @Override
    public ProductViewholder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = null;
        if (viewType == FOOTER) {
            view = LayoutInflater.from(parent.getContext()).inflate(R.layout.footer_loading, parent, false);
        } else {
            view = LayoutInflater.from(parent.getContext()).inflate(R.layout.product_lists_item, parent, false);
        }
        // The view type travels in the tag because ProductViewholder's constructor needs it before
        // any binding happens.
        view.setTag(viewType);
        return new ProductViewholder(view);
    }
    private boolean isLoadingFooter = false;
    @Override
    public void onBindViewHolder(@NonNull ProductViewholder holder, int position) {
        if (position == listProducts.size()/2+(listProducts.size()%2>0?1:0)) {
            // The footer is fixed at 52dp tall.
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, (int) DisplayUtils.dp2px(context, 52));
            holder.rlLoading.setLayoutParams(layoutParams);
            holder.tvLoading.setText("已到底部");
            // The loading animation is started whenever this footer's drawable is not
            // already running.
            if (!((AnimationDrawable) holder.ivLoading.getDrawable()).isRunning()) {
                ((AnimationDrawable) holder.ivLoading.getDrawable()).start();
                isLoadingFooter = true;
            }
            // When isLoading is true, the text is shown in place of the spinner. With 8 or fewer
            // products, both are hidden; otherwise the spinner is shown.
            if (isLoading) {
                holder.tvLoading.setVisibility(View.VISIBLE);
                holder.ivLoading.setVisibility(View.GONE);
                if (listProducts.size()<=8){
                    holder.tvLoading.setVisibility(View.GONE);
                }
            } else {
                holder.tvLoading.setVisibility(View.GONE);
                holder.ivLoading.setVisibility(View.VISIBLE);
            }
        }else {
            // Only row 0 shows the header spacer; every other row hides it, since holders are
            // reused.
            holder.viewLine.setVisibility(View.GONE);
            if (position==0){
                LinearLayout.LayoutParams layoutParams=new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,(int)DisplayUtils.dp2px(context,type==LISTS?44:0));
                if (type==HOTS){
                    layoutParams.setMargins(0, 0,0,(int)DisplayUtils.dp2px(context,14));
                }
                holder.viewLine.setLayoutParams(layoutParams);
                holder.viewLine.setVisibility(View.VISIBLE);
            }
            // Each cover is (screen width − 47dp) / 2 wide with a 450:540 ratio, e.g. a 450px
            // width gives a 540px height.
            int width=(int)(BaseApplication.width-DisplayUtils.dp2px(context,47))/2;
            int height=width*540/450;//高宽 450*540

            LinearLayout.LayoutParams layoutParams=new LinearLayout.LayoutParams(width,height);
            holder.ivLeftCover.setLayoutParams(layoutParams);
            holder.ivRightCover.setLayoutParams(layoutParams);
            // Both halves start invisible, so a reused holder does not show stale products when a
            // slot has no item or a null item.
            holder.llLeftProduct.setVisibility(View.INVISIBLE);
            holder.llRightProduct.setVisibility(View.INVISIBLE);
            // Row p shows products 2p and 2p+1; with 5 products, row 2 fills only its left half.
            int num=position*2;
            if (num<listProducts.size()){//左
                 ProductBean productBean=listProducts.get(num);
                if (productBean!=null){
                    holder.llLeftProduct.setVisibility(View.VISIBLE);
                    if (!TextUtils.isEmpty(productBean.getTitle())){
                        holder.tvLeftName.setText(productBean.getTitle());
                        FakeBoldUtils.setFakeBoldText( holder.tvLeftName);
                    }else {
                        holder.tvLeftName.setText("");
                    }
                    loadImg(productBean,holder.ivLeftCover);
                }
            }
            if (++num<listProducts.size()){//右
                ProductBean productBean=listProducts.get(num);
                if (productBean!=null){
                    holder.llRightProduct.setVisibility(View.VISIBLE);
                    if (!TextUtils.isEmpty(productBean.getTitle())){
                        holder.tvRightName.setText(productBean.getTitle());
                        FakeBoldUtils.setFakeBoldText( holder.tvRightName);
                    }else {
                        holder.tvRightName.setText("");
                    }
                    loadImg(productBean,holder.ivRightCover);
                }
            }
            // The right tag is 2p+1 even when that product does not exist; onClick's bounds check
            // rejects such a value.
            holder.llLeftProduct.setTag(position*2);
            holder.llRightProduct.setTag(num);
            holder.llLeftProduct.setOnClickListener(this);
            holder.llRightProduct.setOnClickListener(this);
        }

    }

    private void loadImg(ProductBean productBean,ImageView imageView) {
        // With no URL, any in-flight request is cleared and the default image set. The product is
        // still tagged, so a pending fallback for an earlier product will see a mismatch and skip.
        if (TextUtils.isEmpty(productBean.getImgUrl())||imageView==null){
            if (imageView!=null){
                imageView.setTag(R.id.ivLeftCover, productBean);
                Glide.with(context).clear(imageView);
                imageView.setImageResource(R.mipmap.defalut_list_bg);
            }
            return;
        }
        // The tag under the ivLeftCover id records which product this ImageView currently shows;
        // loadUrl's runnable compares against it.
        imageView.setTag(R.id.ivLeftCover, productBean);
        RoundedCorners roundedCorners = new RoundedCorners(3);
        RequestOptions options = new RequestOptions();
        // Images are loaded at 450×540 with 3px rounded corners, skip the memory cache, keep
        // source data on disk, and use the default list image as placeholder and error.
        options = RequestOptions.bitmapTransform(roundedCorners).skipMemoryCache(true).override(450,540).
                        diskCacheStrategy(DiskCacheStrategy.DATA).error(R.mipmap.defalut_list_bg).placeholder(R.mipmap.defalut_list_bg);
        final RequestOptions finalOptions = options;

        String fimgUrl=ImgUtils.getListsImgUrl(context,productBean.getImgUrl());
        Glide.with(context)
                .load(fimgUrl)
                .apply(options)
                .listener(new RequestListener<Drawable>() {
                    @Override
                    public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                        loadUrl(productBean, finalOptions, imageView);
                        // Returning false keeps Glide's error drawable on the view while the
                        // fallback is scheduled.
                        return false;
                    }

                    @Override
                    public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                        return false;
                    }
                })
                .into(imageView);

    }
    private void loadUrl(ProductBean productBean, RequestOptions options, ImageView imageView) {
        // A URL already starting with the stored image base URL is not retried, which ends the
        // fallback chain.
        if (productBean.getImgUrl().startsWith(SharedUtils.getImgBaseUrl(context))){//不需要进行加载原文件了
            return;
        }
        String imgUrl = ImgUtils.getOrgiImgUrl(context, productBean.getImgUrl());
        // The converted URL is saved on the bean, so later binds of this product start from it.
        productBean.setImgUrl(imgUrl);
        String listImg = ImgUtils.getListsImgUrl(context, imgUrl);

        // Runs later on the Handler's looper; the tag check inside drops the load if the view has
        // since been rebound to another product.
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (imageView.getTag(R.id.ivLeftCover)!=productBean){
                    return;
                }
                ImgUtils.loadUrl(context,listImg,options,imageView);
            }
        });
    }
    @Override
    public int getItemCount() {
        // One row per pair of products plus the footer, e.g. 5 products → 3 + 1 = 4 items.
        return listProducts.size()/2+(listProducts.size()%2>0?1:0) + 1;
    }

    private OnRecyclerViewListener onRecyclerViewListener;
    @Override
    public void onClick(View view) {
        if (view.getId()==R.id.llLeftProduct||view.getId()==R.id.llRightProduct){
            try {
                // The tag is a product index, not an adapter position; failures from the cast or
                // the listener are swallowed.
                int position = (int) view.getTag();
                if (onRecyclerViewListener!=null&&position<listProducts.size()){
                    // The listener always receives the fixed code 5 with the clicked product.
                    onRecyclerViewListener.onItemClick(5,listProducts.get(position));
                }
            }catch (Exception e){
            }
        }
    }

    /**
     * Holds either the footer's views or the two-product row's views, depending on the view type
     * stored in the item view's tag; the other group stays null.
     */
    public class ProductViewholder extends RecyclerView.ViewHolder {
        private LinearLayout llLoading;
        private RelativeLayout rlLoading;
        private ImageView ivLoading;
        private TextView tvLoading;

        private View viewLine;
        private LinearLayout llLeftProduct;
        private ImageView ivLeftCover;
        private TextView tvLeftName;
        private LinearLayout llRightProduct;
        private ImageView ivRightCover;
        private TextView tvRightName;

        private View itemView;

        public ProductViewholder(View itemView) {
            super(itemView);
            this.itemView = itemView;
            // Relies on onCreateViewHolder having set an Integer tag before construction.
            int tag = (int) itemView.getTag();
            if (tag == FOOTER) {
                llLoading = itemView.findViewById(R.id.llLoading);
                rlLoading = itemView.findViewById(R.id.rlLoading);
                ivLoading = itemView.findViewById(R.id.ivLoading);
                tvLoading = itemView.findViewById(R.id.tvLoading);
            } else {
                viewLine=itemView.findViewById(R.id.viewLine);

                llLeftProduct=itemView.findViewById(R.id.llLeftProduct);
                ivLeftCover=itemView.findViewById(R.id.ivLeftCover);
                tvLeftName=itemView.findViewById(R.id.tvLeftName);
                llRightProduct=itemView.findViewById(R.id.llRightProduct);
                ivRightCover=itemView.findViewById(R.id.ivRightCover);
                tvRightName=itemView.findViewById(R.id.tvRightName);
            }
        }
    }

}
