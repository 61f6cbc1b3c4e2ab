/*
 * Shows products two to an item: adapter position p holds list entries 2p in the top slot and 2p+1
 * in the bottom slot, so the item count is the list size divided by two, rounded up. Each slot
 * sets its title, in fake bold when non-empty, and loads a list-sized image through Glide. A
 * failed load posts a retry with the original-size URL and also writes that URL back into the
 * bean, so later binds and retries start from it. Clicks map a slot's tag back to its list index
 * and report the bean with code 5.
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

public class ProductsDataAdapter extends RecyclerView.Adapter<ProductsDataAdapter.ProductViewholder> implements View.OnClickListener {
    private List<ProductBean> listProducts;
    private Context context;
    private int dp16;
    private OnRecyclerViewListener onRecyclerViewListener;

    private Handler handler = new Handler();

    public ProductsDataAdapter(Context context, List<ProductBean> listProducts, OnRecyclerViewListener onRecyclerViewListener) {
        this.listProducts = listProducts;
        this.context = context;
        dp16 = (int) DisplayUtils.dp2px(context, 16);
        this.onRecyclerViewListener = onRecyclerViewListener;
    }

    @Override
    public ProductViewholder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.product_data_item, parent, false);
        return new ProductViewholder(view);
    }

    @Override
    public void onBindViewHolder(ProductViewholder productViewholder, int position) {
        handler.removeCallbacksAndMessages(productViewholder.ivTopCover);
        handler.removeCallbacksAndMessages(productViewholder.ivBottomCover);
        // Example: width 1080 px at density 3 makes 57.2dp 171.6 px, so (1080 - 171.6) / 2.38 =
        // 381.68, which truncates to 381; the cover is then 381 x (381 * 540 / 450) = 381 x 457.
        int textWidth = (int) ((BaseApplication.width - DisplayUtils.dp2px(context, 57.2f)) / 2.38f);

        LinearLayout.LayoutParams productParams = new LinearLayout.LayoutParams(textWidth, LinearLayout.LayoutParams.WRAP_CONTENT);
        int leftPadding = 0;
        if (position == 0){
            leftPadding = dp16;
        }
        // The 16dp right margin goes to the last column, where 2p+1 >= size-1. With size 5, p=1
        // gives 3 >= 4, false, so 12.6dp; p=2 gives 5 >= 4, true, so 16dp.
        productParams.setMargins(leftPadding, 0, (int) DisplayUtils.dp2px(context, (position * 2 + 1 >= listProducts.size() - 1 ? 16 : 12.6f)), 0);
        productViewholder.llBottomProduct.setLayoutParams(productParams);
        productViewholder.llTopProduct.setLayoutParams(productParams);

        LinearLayout.LayoutParams imgParams = new LinearLayout.LayoutParams(textWidth, textWidth * 540 / 450);
        productViewholder.ivTopCover.setLayoutParams(imgParams);
        productViewholder.ivBottomCover.setLayoutParams(imgParams);

        // Visibility is reset because a recycled holder may have had this slot set to GONE by an
        // earlier bind.
        productViewholder.llTopProduct.setVisibility(View.VISIBLE);
        if (listProducts.size() > position * 2) {
            ProductBean productBean = listProducts.get(position * 2);
            // A null bean leaves what the recycled view last showed.
            if (productBean != null) {
                if (!TextUtils.isEmpty(productBean.getTitle())) {
                    productViewholder.tvTopName.setText(productBean.getTitle());
                    FakeBoldUtils.setFakeBoldText(productViewholder.tvTopName);
                } else {
                    productViewholder.tvTopName.setText("");
                }
                loadImg(productBean,productViewholder.ivTopCover);

            }
        } else {
            productViewholder.llTopProduct.setVisibility(View.GONE);
        }

        productViewholder.llBottomProduct.setVisibility(View.VISIBLE);
        // With an odd list the last item has no bottom entry; for example, with size 5, p=2 would
        // need index 5, so the slot is hidden.
        if (listProducts.size() > (position) * 2 + 1) {
            ProductBean productBean = listProducts.get((position) * 2 + 1);
            if (productBean != null) {
                if (!TextUtils.isEmpty(productBean.getTitle())) {
                    productViewholder.tvBottomName.setText(productBean.getTitle());
                    FakeBoldUtils.setFakeBoldText(productViewholder.tvBottomName);
                } else {
                    productViewholder.tvBottomName.setText("");
                }
                loadImg(productBean,productViewholder.ivBottomCover);
            }
        } else {
            productViewholder.llBottomProduct.setVisibility(View.GONE);
        }

        // Tags store list indices, not adapter positions, so onClick can index listProducts
        // directly.
        productViewholder.llTopProduct.setTag(position * 2);
        productViewholder.llBottomProduct.setTag(position * 2 + 1);

        productViewholder.llTopProduct.setOnClickListener(this);
        productViewholder.llBottomProduct.setOnClickListener(this);
    }

    /**
     * Does nothing for a null view. With an empty URL it cancels any earlier request on the view
     * and shows the default list image.
     */
    private void loadImg(final ProductBean productBean, final ImageView imageView){
        if (!TextUtils.isEmpty(productBean.getImgUrl()) && imageView != null) {
            //加载图片
            int roundingRadius = 3;

            //创建RequestOptions的时候使用bitmapTransform封装RoundedCorners
                RequestOptions o = RequestOptions.bitmapTransform(new RoundedCorners(roundingRadius))
                        .skipMemoryCache(true)
                        .override(450,540)
                        .diskCacheStrategy(DiskCacheStrategy.DATA) //缓存原始数据
                        .error(R.mipmap.defalut_list_bg)
                        .placeholder(R.mipmap.defalut_list_bg);


            final RequestOptions finalOptions = o;
            // The list-sized URL is tried first; on failure loadUrl works from the bean's stored
            // URL.
            String fimgUrl = ImgUtils.getListsImgUrl(context, productBean.getImgUrl());
            Glide.with(context).load(fimgUrl).apply(o).listener(new RequestListener<Drawable>() {
                @Override
                public boolean onLoadFailed(GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                    //下载小图失败再次尝试下载原图
                    loadUrl(productBean, finalOptions, imageView);
                    // Returning false lets Glide show the error drawable while the original-size
                    // retry is queued.
                    return false;
                }

                @Override
                public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                    return false;
                }
            }).into(imageView);

        } else if (imageView != null) {
            Glide.with(context).clear(imageView);
            imageView.setImageResource(R.mipmap.defalut_list_bg);
        }
    }

    /**
     * Skips the retry when the stored URL already starts with the image base URL. Otherwise it
     * replaces the bean's URL with the original-size one, which changes the shared list entry. The
     * load is posted with the ImageView as the token so onBindViewHolder can cancel it.
     */
    private void loadUrl(ProductBean productBean,final RequestOptions options,final ImageView imageView){
        //地址以图片根地址开头时不再重试
        if (productBean.getImgUrl().startsWith(SharedUtils.getImgBaseUrl(context))){
            return;
        }
        final String orgiImgUrl =  ImgUtils.getOrgiImgUrl(context, productBean.getImgUrl()); // 原图
        //保存下来替换
        productBean.setImgUrl(orgiImgUrl);

        // 通过handler提交到主线程
        handler.postAtTime(new Runnable() {
            @Override
            public void run() {
                ImgUtils.loadUrl(context,orgiImgUrl,options,imageView);
            }
        }, imageView, SystemClock.uptimeMillis());
    }
    @Override
    public int getItemCount() {
        // Rounds up: size 5 gives 5 / 2 + 1 = 3 items, and size 4 gives 2.
        return listProducts.size() / 2 + (listProducts.size() % 2 > 0 ? 1 : 0);
    }

    @Override
    public void onClick(View view) {
        // Both slots share this handler; the tag is the list index, and the size check rejects
        // indices left over from an earlier, longer list.
        if (view.getId() == R.id.llTopProduct || view.getId() == R.id.llBottomProduct){
            try {
                int position = (Integer) view.getTag();
                if (onRecyclerViewListener != null && position < listProducts.size()){
                    onRecyclerViewListener.onItemClick(5,listProducts.get(position));
                }
            }catch (Exception e){

            }
        }
    }

    /**
     * Holds both product slots of one item, each with its own container, cover and title.
     */
    public class ProductViewholder extends RecyclerView.ViewHolder {
        private View itemView;
        private LinearLayout llTopProduct, llBottomProduct;
        private ImageView ivTopCover, ivBottomCover;
        private TextView tvTopName, tvBottomName;

        public ProductViewholder(View itemView) {
            super(itemView);
            this.itemView = itemView;

            llTopProduct = (LinearLayout) itemView.findViewById(R.id.llTopProduct);
            llBottomProduct = (LinearLayout) itemView.findViewById(R.id.llBottomProduct);
            ivTopCover = (ImageView) itemView.findViewById(R.id.ivTopCover);
            ivBottomCover = (ImageView) itemView.findViewById(R.id.ivBottomCover);
            tvTopName = (TextView) itemView.findViewById(R.id.tvTopName);
            tvBottomName = (TextView) itemView.findViewById(R.id.tvBottomName);
        }
    }

}
