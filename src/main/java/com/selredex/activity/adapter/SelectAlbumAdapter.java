/*
 * Binds one album card per BannerItemBean. Each card's width comes from the screen width, and its
 * cover and corner tag box are scaled from that width. StringUtils.getAlbumNameAndNum splits the
 * bean's name into a display name and a count. The cover loads a reduced URL through Glide; on
 * failure it posts a retry with the original-size URL and stores that URL back in the bean. Clicks
 * report the tapped bean with code 3.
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
import android.widget.RelativeLayout;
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
import com.selredex.activity.utils.StringUtils;
import cn.cytara.sousuilib.base.BaseApplication;
import com.telririx.bklib.bean.BannerItemBean;
import com.telririx.bklib.utils.DisplayUtils;
import com.telririx.bklib.utils.SharedUtils;

import java.util.List;

public class SelectAlbumAdapter extends RecyclerView.Adapter<SelectAlbumAdapter.AlbumViewholder> implements View.OnClickListener {
    private List<BannerItemBean> listBannerItems;
    private Context context;
    private int dp16;
    private OnRecyclerViewListener onRecyclerViewListener;
    private Handler handler = new Handler();

    public SelectAlbumAdapter(Context context, List<BannerItemBean> listBannerItems, OnRecyclerViewListener onRecyclerViewListener) {
        this.listBannerItems = listBannerItems;
        this.context = context;
        dp16 = (int) DisplayUtils.dp2px(context, 16);
        this.onRecyclerViewListener = onRecyclerViewListener;
    }

    @Override
    public AlbumViewholder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.select_album_item, parent, false);
        return new AlbumViewholder(view);
    }

    @Override
    public void onBindViewHolder(AlbumViewholder albumViewholder, int position) {
        // Cancels any pending retry from this view's previous bind so it cannot fill a recycled
        // cover.
        handler.removeCallbacksAndMessages(albumViewholder.ivAlbumCover);
        BannerItemBean bannerItemBean = listBannerItems.get(position);
        // A null bean skips all view updates, so the recycled card keeps its old content, but it
        // still gets a tag and a click listener below.
        if (bannerItemBean != null) {
            // Example: width 1080 px at density 3 gives (1080 - 171.6) / 2.38 = 381.68, which
            // truncates to 381 px.
            int textWidth = (int) ((BaseApplication.width - DisplayUtils.dp2px(context, 57.2f)) / 2.38f);

            LinearLayout.LayoutParams productParams = new LinearLayout.LayoutParams(textWidth, LinearLayout.LayoutParams.WRAP_CONTENT);
            // Only the first card gets a left margin, and the last card gets 16dp on the right
            // instead of 12.6dp.
            productParams.setMargins(position == 0 ? dp16 : 0, 0,
                    (int) DisplayUtils.dp2px(context, (position == listBannerItems.size() - 1 ? 16 : 12.6f)), 0);
            albumViewholder.llAlbum.setLayoutParams(productParams);

            // Fake bold is applied on every bind, before the text is set.
            FakeBoldUtils.setFakeBoldText(albumViewholder.tvAlbumName);
            FakeBoldUtils.setFakeBoldText(albumViewholder.tvAlbumNum);

            if (!TextUtils.isEmpty(bannerItemBean.getName())) {
                try {
                    // With at least two parts, part 0 becomes the name and part 1 becomes the
                    // count. "集合" is appended unless part 0 already contains it.
                    List<String> listNameAndNum = StringUtils.getAlbumNameAndNum(bannerItemBean.getName());
                    if (listNameAndNum != null && listNameAndNum.size() > 1) {
                        if (!TextUtils.isEmpty(listNameAndNum.get(0))) {
                            if (listNameAndNum.get(0).indexOf("集合") >= 0) {
                                albumViewholder.tvAlbumName.setText(listNameAndNum.get(0));
                            } else {
                                albumViewholder.tvAlbumName.setText(listNameAndNum.get(0) + "集合");
                            }
                        }

                        if (!TextUtils.isEmpty(listNameAndNum.get(1))) {
                            albumViewholder.tvAlbumNum.setText(listNameAndNum.get(1));
                        }
                    }else {
                        // Used when the split returns null or fewer than two parts: the full name
                        // is shown with a fixed count text. An empty part in the two-part case
                        // leaves that view's previous text.
                        albumViewholder.tvAlbumName.setText(bannerItemBean.getName());
                        albumViewholder.tvAlbumNum.setText("10套");
                    }
                } catch (Exception e) {
                }
            }

            if (!TextUtils.isEmpty(bannerItemBean.getImgUrl())) {
                // Example with width 381: the cover is 381 x (381 * 373 / 500) = 381 x 284, the
                // same shape as the 500x373 override.
                RelativeLayout.LayoutParams imgParams = new RelativeLayout.LayoutParams(textWidth, textWidth * 373 / 500);
                albumViewholder.ivAlbumCover.setLayoutParams(imgParams);

                // The integer steps run left to right: 381 / 3 = 127, and 127 * 172 / 184 = 118,
                // so the tag box is 127 x 118; the count's bottom padding is 127 * 75 / 184 = 51.
                // These sizes are only reapplied when the bean has an image URL.
                RelativeLayout.LayoutParams tagParams = new RelativeLayout.LayoutParams(textWidth / 3, textWidth / 3 * 172 / 184);
                albumViewholder.rlTopTag.setLayoutParams(tagParams);
                RelativeLayout.LayoutParams numParams = new RelativeLayout.LayoutParams(textWidth / 3, textWidth / 3 * 172 / 184);
                albumViewholder.tvAlbumNum.setLayoutParams(numParams);
                albumViewholder.tvAlbumNum.setPadding(0,0,0,textWidth / 3 * 75 / 184);

                //加载图片
                int roundingRadius = 3;
                //创建RequestOptions的时候使用bitmapTransform封装RoundedCorners
                RequestOptions options = new RequestOptions();
                // The memory cache is skipped, only the source data is cached on disk, and the
                // same default drawable is used as placeholder and error image.
                options = RequestOptions.bitmapTransform(new RoundedCorners(roundingRadius))
                        .skipMemoryCache(true)
                        .override(500,373)
                        .diskCacheStrategy(DiskCacheStrategy.DATA) //缓存原始数据
                        .error(R.mipmap.defalut_album_bg)
                        .placeholder(R.mipmap.defalut_album_bg);

                // The reduced URL is tried first; the retry works from the bean's stored URL.
                String fimgUrl = ImgUtils.getSmallImgUrl(context,bannerItemBean.getImgUrl());
                final RequestOptions finalOptions = options;
                Glide.with(context).load(fimgUrl).apply(options).listener(new RequestListener<Drawable>() {
                    @Override
                    public boolean onLoadFailed(GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                        //下载小图失败再次尝试下载原图
                        loadUrl(bannerItemBean, finalOptions, albumViewholder.ivAlbumCover);
                        // Returning false lets Glide show the error drawable while the retry is
                        // queued.
                        return false;
                    }

                    @Override
                    public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                        return false;
                    }
                }).into(albumViewholder.ivAlbumCover);

            } else {
                // Cancels any request still bound to the recycled cover before the default image
                // is set.
                Glide.with(context).clear(albumViewholder.ivAlbumCover);
                albumViewholder.ivAlbumCover.setImageResource(R.mipmap.defalut_album_bg);
            }
        }

        // The tag is the list position, and it is set even for a null bean.
        albumViewholder.llAlbum.setTag(position);
        albumViewholder.llAlbum.setOnClickListener(this);
    }

    /**
     * Skips the retry when the stored URL already starts with the image base URL. Otherwise it
     * rewrites the bean's URL to the original-size one, changing the shared list entry, then posts
     * the load with the ImageView as the cancel token.
     */
    private void loadUrl(BannerItemBean bannerItemBean,final RequestOptions options,final ImageView imageView){
        //地址以图片根地址开头时不再重试
        if (bannerItemBean.getImgUrl().startsWith(SharedUtils.getImgBaseUrl(context))){
            return;
        }
        final String orgiImgUrl =  ImgUtils.getOrgiImgUrl(context, bannerItemBean.getImgUrl()); // 原图
        //保存下来替换
        bannerItemBean.setImgUrl(orgiImgUrl);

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
        // The list is held by reference, so callers must notify the adapter after changing it.
        return listBannerItems.size();
    }

    @Override
    public void onClick(View view) {
        // A missing or non-Integer tag throws and is swallowed; an index past the current size is
        // ignored.
        if (view.getId() == R.id.llAlbum){
            try {
                int position = (Integer) view.getTag();
                if (onRecyclerViewListener != null && listBannerItems.size() > position){
                    onRecyclerViewListener.onItemClick(3, listBannerItems.get(position));
                }
            }catch (Exception e){

            }
        }
    }

    /**
     * Caches the card's container, cover, name, count and tag box views for binding.
     */
    public class AlbumViewholder extends RecyclerView.ViewHolder {
        private View itemView;
        private LinearLayout llAlbum;
        private ImageView ivAlbumCover;
        private TextView tvAlbumName, tvAlbumNum;
        private RelativeLayout rlTopTag;

        public AlbumViewholder(View itemView) {
            super(itemView);
            this.itemView = itemView;

            llAlbum = (LinearLayout) itemView.findViewById(R.id.llAlbum);
            ivAlbumCover = (ImageView) itemView.findViewById(R.id.ivAlbumCover);
            tvAlbumName = (TextView) itemView.findViewById(R.id.tvAlbumName);
            rlTopTag = (RelativeLayout) itemView.findViewById(R.id.rlTopTag);
            tvAlbumNum = (TextView) itemView.findViewById(R.id.tvAlbumNum);
        }
    }
}
