/*
 * Shows a list of image URLs as bordered thumbnail items, with one selected position drawn with a
 * different border. Each bind sizes the item from the screen width and gives it margins by
 * position. It then loads a reduced-size URL through Glide with rounded corners. If that load
 * fails, it posts a retry with the original-size URL on the shared Handler, using the ImageView as
 * the token. setSelectPos rebinds the old and the new selected position, and clicks come back
 * through this adapter using the position stored as the item's tag.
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
import android.widget.RelativeLayout;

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
import com.selredex.activity.utils.ImgUtils;
import cn.cytara.sousuilib.base.BaseApplication;
import com.telririx.bklib.listener.OnRecyclerViewItemClickListener;
import com.telririx.bklib.utils.DisplayUtils;
import com.telririx.bklib.utils.SharedUtils;

import java.util.List;

public class ProductPageAdapter extends RecyclerView.Adapter<ProductPageAdapter.ProductPageViewholder> implements View.OnClickListener {
    private List<String> listImages;
    private Context context;
    private int dpSpace;
    private int dp16;
    private int dp15;

    private OnRecyclerViewItemClickListener onRecyclerViewListener;

    private int scrollDirection = 1; // 0 左 1 右
    /**
     * Starts at 0, so the first item shows the selected border until setSelectPos moves it.
     */
    private int selectPos = 0;

    /**
     * Created on the constructing thread's Looper; retries are posted with their ImageView as the
     * token so a later bind of the same view can cancel them.
     */
    private Handler handler = new Handler();

    public ProductPageAdapter(Context context, List<String> listImages, OnRecyclerViewItemClickListener onRecyclerViewListener) {
        this.listImages = listImages;
        this.context = context;
        // Margins in pixels: dp15 is the first item's left margin, dp16 is the last item's right
        // margin, and dpSpace is the right-hand gap after every other item.
        dp16 = (int) DisplayUtils.dp2px(context, 16);
        dp15 = (int) DisplayUtils.dp2px(context, 15);
        dpSpace = (int) DisplayUtils.dp2px(context, 12.6f);
        this.onRecyclerViewListener = onRecyclerViewListener;
    }

    public int getSelectPos() {
        return selectPos;
    }
    /**
     * Does nothing when the position is unchanged. Otherwise the old position is notified before
     * the field is overwritten, so both the old and the new item rebind and only one keeps the
     * selected border.
     */
    public void setSelectPos(int selectPos) {
        if (this.selectPos != selectPos){
            if (selectPos > this.selectPos){
                this.scrollDirection = 1;
            } else {
                this.scrollDirection =0;
            }
            int oldPos = this.selectPos;
            notifyItemChanged(oldPos);
            this.selectPos = selectPos;
            notifyItemChanged(this.selectPos);
        }

    }

    @Override
    public ProductPageViewholder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.product_page_item, parent, false);
        return new ProductPageViewholder(view);
    }

    @Override
    public void onBindViewHolder(ProductPageViewholder pageViewholder, final int position) {
        // Drops any pending original-size retry from this view's previous bind, so a late retry
        // cannot load another item's image into a recycled view.
        handler.removeCallbacksAndMessages(pageViewholder.ivPageCover);
        // Example: width 1080 px at density 3 makes 50dp 150 px, so (1080 - 150) / 3.65 = 254.79,
        // which truncates to 254; the image is then 254 x (254 * 9 / 16) = 254 x 142.
        int textWidth = (int) ((BaseApplication.width - DisplayUtils.dp2px(context, 50)) / 3.65);

        RelativeLayout.LayoutParams llParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // A one-item list gets both the dp15 left margin and the dp16 right margin.
        llParams.setMargins((position == 0 ? dp15 : 0), 0,
                (position == listImages.size() - 1 ? dp16 : dpSpace), 0);
        pageViewholder.rlProductItem.setLayoutParams(llParams);
        RelativeLayout.LayoutParams imgParams = new RelativeLayout.LayoutParams(textWidth, textWidth * 9 / 16);
        imgParams.addRule(RelativeLayout.CENTER_VERTICAL);
        pageViewholder.ivPageCover.setLayoutParams(imgParams);


        final String imgUrl = listImages.get(position);
        if (selectPos == position){
            pageViewholder.rlProductItem.setBackgroundResource(R.drawable.product_select_border_bg);
        }else {
            pageViewholder.rlProductItem.setBackgroundResource(R.drawable.product_item_border_bg);
        }
        //加载图片
        if (!TextUtils.isEmpty(imgUrl)) {
            //创建代表圆角的variable
            int roundingRadius = (int) DisplayUtils.dp2px(context, 2f);
            //创建RequestOptions的时候使用bitmapTransform封装RoundedCorners
            RequestOptions options = new RequestOptions();
            // Images are decoded at a fixed 400x225, which is the same 16:9 shape as the view. The
            // memory cache is skipped and only the source data is cached on disk. Placeholder and
            // error use the same default drawable.
            options = RequestOptions.bitmapTransform(new RoundedCorners(roundingRadius))
                    .skipMemoryCache(true)
                    .override(400,225)
                    .diskCacheStrategy(DiskCacheStrategy.DATA) //缓存原始数据
                    .error(R.mipmap.defalut_product_item_bg)
                    .placeholder(R.mipmap.defalut_product_item_bg);

            // The reduced URL is tried first; the listener falls back to the untouched imgUrl.
            String fimgUrl = ImgUtils.getSmallImgUrl(context,imgUrl);
            final RequestOptions finalOptions = options;
            Glide.with(context).load(fimgUrl).apply(options).listener(
                    new RequestListener<Drawable>() {
                @Override
                public boolean onLoadFailed(GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                    //下载小图失败再次尝试下载原图
                    loadUrl(imgUrl, finalOptions, pageViewholder.ivPageCover);
                    // Returning false lets Glide still put the error drawable into the view while
                    // the retry is queued.
                    return false;
                }

                @Override
                public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                    return false;
                }
            }).into(pageViewholder.ivPageCover);
        } else {
            // Clearing cancels any request still bound to this recycled view before the default
            // image is set.
            Glide.with(context).clear(pageViewholder.ivPageCover);
            pageViewholder.ivPageCover.setImageResource(R.mipmap.defalut_product_item_bg);
        }

        // The tag holds the position at bind time, and onClick reads it back.
        pageViewholder.rlProductItem.setTag(position);
        pageViewholder.rlProductItem.setOnClickListener(this);
    }
    /**
     * Skips the retry when the URL already starts with the stored image base URL. Otherwise the
     * retry is posted for the current uptime, so it runs on a later turn of the Handler's loop and
     * can still be removed by onBindViewHolder through the ImageView token.
     */
    private void loadUrl(String imgUrl,final RequestOptions options,final ImageView imageView){
        //地址以图片根地址开头时不再重试
        if (imgUrl.startsWith(SharedUtils.getImgBaseUrl(context))){
            return;
        }
        final String orgiImgUrl =  ImgUtils.getOrgiImgUrl(context, imgUrl); // 原图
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
        // The list is held by reference, so callers that change it must notify the adapter.
        return listImages.size();
    }

    @Override
    public void onClick(View view) {
        // The size check rejects a tag from a bind made before the list shrank; a missing or
        // non-Integer tag throws and is swallowed.
        if (view.getId() == R.id.rlProductItem){
            try {
                int position = (Integer) view.getTag();
                if (onRecyclerViewListener != null && position < listImages.size()){
                    onRecyclerViewListener.OnItemClick(view,position);
                }
            }catch (Exception e){

            }
        }
    }

    /**
     * Caches the item root and cover views so binds do not look them up again.
     */
    public class ProductPageViewholder extends RecyclerView.ViewHolder{
        private View itemView;
        private RelativeLayout rlProductItem;
        private ImageView ivPageCover;

        public ProductPageViewholder(View itemView) {
            super(itemView);
            this.itemView = itemView;

            rlProductItem = (RelativeLayout) itemView.findViewById(R.id.rlProductItem);
            ivPageCover = (ImageView) itemView.findViewById(R.id.ivPageCover);

        }
    }
}
