/*
 * Binds one product per item in a RecyclerView, sizing each card from the screen width and giving
 * the first and last items wider outer margins. onBindViewHolder first cancels work left from the
 * holder's previous product, then asks Glide for the list version of the cover. If that load
 * fails, loadUrl rewrites the product's stored URL and posts a second load to the handler. The
 * post is tagged with the ImageView so that a later bind can remove it. Clicks report the product
 * at the position stored in the card's tag.
 */
package com.selredex.activity.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.SystemClock;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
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

public class AlbumDataAdapter extends RecyclerView.Adapter<AlbumDataAdapter.AlbumViewholder> implements View.OnClickListener{
    private List<ProductBean> listProducts;
    private OnRecyclerViewListener onRecyclerViewListener;
    private Context context;
    /**
     * Left margin of the first item, computed once from 16dp.
     */
    private int dp16;
    /**
     * Runnables posted here carry their ImageView as token, which onBindViewHolder uses to cancel
     * them.
     */
    private Handler handler = new Handler();

    public AlbumDataAdapter(Context context, List<ProductBean> listProducts, OnRecyclerViewListener onRecyclerViewListener){
        this.listProducts = listProducts;
        this.context = context;
        dp16 = (int)DisplayUtils.dp2px(context,16);
        this.onRecyclerViewListener = onRecyclerViewListener;
    }

    @NonNull
    @Override
    public AlbumViewholder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.album_data_item, parent, false);
        return new AlbumViewholder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull AlbumViewholder holder, int position) {
        // Drops any fallback load still queued for this ImageView, so a recycled holder cannot
        // receive the previous product's cover.
        handler.removeCallbacksAndMessages(holder.ivProductCover);
        // Fits 2.38 card widths into the screen width less 57.2dp; e.g. 1080 px at density 3 gives
        // (1080 - 171.6) / 2.38 ≈ 381 px, and the cover below becomes 381 * 540 / 450 = 457 px
        // tall.
        int itemW = (int)((BaseApplication.width - DisplayUtils.dp2px(context,57.2f)) / 2.38f);
        LinearLayout.LayoutParams ll = new LinearLayout.LayoutParams(itemW, LinearLayout.LayoutParams.WRAP_CONTENT);
        // The first item gets 16dp on the left, the last gets 16dp on the right, and every other
        // item gets a 12.6dp gap on its right only.
        int left = position == 0? dp16:0;
        int right = (int) DisplayUtils.dp2px(context, position == listProducts.size() - 1? 16 : 12.6f);
        ll.setMargins(left,0,right,0);
        holder.llAlbumProduct.setLayoutParams(ll);

        ll = new LinearLayout.LayoutParams(itemW, itemW * 540 / 450);
        holder.ivProductCover.setLayoutParams(ll);

        ProductBean product = listProducts.get(position);
        // Text and image are reset before the null check, so a null product leaves a blank card;
        // clearing also cancels the old request so its failure listener cannot fire for this
        // holder.
        holder.tvProductName.setText("");
        Glide.with(context).clear(holder.ivProductCover);
        if(product != null){
            if(!TextUtils.isEmpty(product.getTitle())){
                holder.tvProductName.setText(product.getTitle());
                FakeBoldUtils.setFakeBoldText(holder.tvProductName);
            }

            RoundedCorners roundedCorners = new RoundedCorners(3);
            RequestOptions options = new RequestOptions();
            // Skips the memory cache, decodes at most 450x540, keeps source data on disk and shows
            // the default background while loading or on error.
            options = RequestOptions.bitmapTransform(roundedCorners).skipMemoryCache(true)
                    .override(450,540)
                    .diskCacheStrategy(DiskCacheStrategy.DATA)
                    .error(R.mipmap.defalut_list_bg)
                    .placeholder(R.mipmap.defalut_list_bg);
            String url = ImgUtils.getListsImgUrl(context, product.getImgUrl());
            RequestOptions finalOptions = options;
            Glide.with(context).load(url).apply(options).listener(new RequestListener<Drawable>() {
                @Override
                public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                    // Returning false keeps the error drawable on screen while loadUrl tries the
                    // rewritten URL.
                    loadUrl(product,finalOptions,holder.ivProductCover);
                    return false;
                }

                @Override
                public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                    return false;
                }
            }).into(holder.ivProductCover);
        }

        // Position read back in onClick.
        holder.llAlbumProduct.setTag(position);
        holder.llAlbumProduct.setOnClickListener(this);

    }

    private void loadUrl(ProductBean product, RequestOptions options, ImageView iv) {
        // The first load does not check for a null URL, so a null URL ends the fallback here.
        if(product.getImgUrl() == null) return;
        // A URL already beginning with the base from SharedUtils gets no second try.
        boolean isLimite = product.getImgUrl().startsWith(SharedUtils.getImgBaseUrl(context));
        if(isLimite) return;

        String url = ImgUtils.getOrgiImgUrl(context,product.getImgUrl());
        // Stores the rewritten URL in the ProductBean, so later binds of this product start from
        // it.
        product.setImgUrl(url);
        String orgUrl = ImgUtils.getListsImgUrl(context,url);
        //切到主线程加载原图地址
        handler.postAtTime(new Runnable() {
            @Override
            public void run() {
                ImgUtils.loadUrl(context, orgUrl, options,iv);
            }
        }, iv, SystemClock.uptimeMillis());
    }


    @Override
    public int getItemCount() {
        return listProducts.size();
    }

    @Override
    public void onClick(View view) {
        // Any exception from reading the tag is swallowed, and an index past the list end is
        // rejected by the size check.
        if (view.getId() == R.id.llAlbumProduct) {
            try {
                int idx = (int) view.getTag();
                if(onRecyclerViewListener != null && idx < listProducts.size()) onRecyclerViewListener.onItemClick(5, listProducts.get(idx));
            } catch (Exception e) {}
        }
    }

    /**
     * Looks up the card's views once per inflated item.
     */
    public class AlbumViewholder extends RecyclerView.ViewHolder {
        private View itemView;
        private LinearLayout llAlbumProduct;
        private ImageView ivProductCover;
        private TextView tvProductName;

        public AlbumViewholder(@NonNull View itemView) {
            super(itemView);
            this.itemView = itemView;
            llAlbumProduct = (LinearLayout)itemView.findViewById(R.id.llAlbumProduct);
            ivProductCover = (ImageView)itemView.findViewById(R.id.ivProductCover);
            tvProductName = (TextView)itemView.findViewById(R.id.tvProductName);
        }
    }
}
