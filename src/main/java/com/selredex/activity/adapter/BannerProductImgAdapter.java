/*
 * Binds a product image carousel whose slides are image paths, with an optional first slide that
 * carries a video player and a last slide that offers a membership button. Each bind loads the
 * full-size image with Glide. When that load fails, it retries through a rebuilt URL posted to the
 * shared handler, keyed by the cover view, so a later bind of the same holder cancels the pending
 * retry. The flags isPlay and isPlayComplete live on the adapter and are shared by every bind:
 * once the video starts the player is no longer set up again, and once it finishes slide 0 shows
 * the replay control instead of the play icon. Taps on the membership button come back through
 * onClick, which reports them to the listener.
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
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.Target;
import com.jzvd.JzvdStd;
import com.selredex.activity.R;
import com.selredex.activity.listener.OnProductDetailsListener;
import com.selredex.activity.utils.ImgUtils;
import com.telririx.bklib.utils.DisplayUtils;
import com.telririx.bklib.utils.SharedUtils;
import com.youth.banner.adapter.BannerAdapter;

import java.util.List;

public class BannerProductImgAdapter extends BannerAdapter<String
        , BannerProductImgAdapter.ImageHolder> implements View.OnClickListener {
    /**
     * View types: HEADER inflates the layout holding the video player and replay control, NONE the
     * plain image layout; the value is also stored as the view tag so ImageHolder knows which
     * views to look up.
     */
    private static final int NONE = 0;
    private static final int HEADER = 1;

    /**
     * Main-thread handler for image retries; cover retries are posted with the target ImageView as
     * token so they can be removed per holder.
     */
    private Handler handler = new Handler();
    private boolean isHeader = false;
    /**
     * Set to true by the play or replay tap; while true, the player setup and poster load in
     * onBindView are skipped, so rebinding slide 0 does not reset a playing video.
     */
    private boolean isPlay = false;
    private boolean isPlayComplete = false; //视频是否播放完成
    private String videoAddr; //视频地址
    private Context context;

    private OnProductDetailsListener onProductDetailsListener;

    /**
     * Player of the header slide, captured on the last bind that set it up; stays null when there
     * is no header or no video address.
     */
    private JzvdStd jzvdStd;
    public JzvdStd getJzvdStd() {
        return jzvdStd;
    }

    public BannerProductImgAdapter(List<String> mDatas, boolean isHeader, String videoAddr
            , Context context, OnProductDetailsListener onProductDetailsListener) {
        super(mDatas);
        this.context = context;
        this.isHeader = isHeader;
        this.videoAddr = videoAddr;
        this.onProductDetailsListener = onProductDetailsListener;
    }

    @Override
    public int getItemViewType(int position) {
        if (position == 0 && isHeader)
            return HEADER;
        return NONE;
    }

    public void updateData(List<String> mDatas) {
        this.mDatas.clear();
        this.mDatas.addAll(mDatas);
        notifyDataSetChanged();
    }

    @Override
    public ImageHolder onCreateHolder(ViewGroup parent, int viewType) {
        View view = null;
        if (viewType == HEADER) {
            view = LayoutInflater.from(parent.getContext()).inflate
                    (R.layout.banner_product_video_img, null);
        } else {
            view = LayoutInflater.from(parent.getContext()).inflate
                    (R.layout.banner_product_img, null);
        }

        view.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT
                , ViewGroup.LayoutParams.MATCH_PARENT));
        // The tag must be set before the holder is built, because the ImageHolder constructor
        // reads it to decide whether to look up the player and replay views.
        view.setTag(viewType);
        return new ImageHolder(view);
    }

    @Override
    public void onBindView(ImageHolder holder, String data, int position, int size) {
        // Drops any image retry still queued for this holder's cover view, so a retry started for
        // an earlier slide cannot paint over the one bound now.
        handler.removeCallbacksAndMessages(holder.ivCover);

        // Player setup runs only for the header slide with a non-empty video address and before
        // playback has started; the player stays hidden until the play icon is tapped.
        if (position == 0 && isHeader && !TextUtils.isEmpty(videoAddr) && !isPlay) {
            jzvdStd = holder.jzVideo;
            holder.jzVideo.setVisibility(View.GONE);
            holder.jzVideo.setUp(videoAddr, "");
            holder.jzVideo.setOnJZVDListener(new JzvdStd.OnJZVDListener() {
                @Override
                public void onVideoShowBar(int barType) {
                    if (onProductDetailsListener != null)
                        onProductDetailsListener.onVideoBar(barType);
                }

                @Override
                public void onVideoComplete() {
                    if (holder.jzVideo != null) {
                        holder.jzVideo.onStatePause();
                        holder.jzVideo.setVisibility(View.GONE);
                        isPlayComplete = true;
                    }
                    if (holder.ivPlay != null) {
                        holder.ivPlay.setVisibility(View.GONE);
                    }
                    if (holder.llReplay != null) {
                        holder.llReplay.setVisibility(View.VISIBLE);
                    }
                }
            });
        }

        holder.ivPlay.setVisibility(View.GONE); //首先播放按钮隐藏
        holder.llOpenVip.setVisibility(View.GONE); //首先开通会员按钮隐藏
        // 背景色
        if (position == 0 || position == (mDatas.size() - 1)) {
            if (position == 0) {
                if (!isPlayComplete){
                    holder.ivPlay.setVisibility(View.VISIBLE);
                    if (holder.llReplay != null)
                        holder.llReplay.setVisibility(View.GONE); //重播按钮
                } else {
                    if (holder.llReplay != null)
                        holder.llReplay.setVisibility(View.VISIBLE);
                    holder.ivPlay.setVisibility(View.GONE);
                }
            }
            if (position == (mDatas.size() - 1))
                holder.llOpenVip.setVisibility(View.VISIBLE); //显示开通会员

            if (position == 0)
                holder.viewBg.setBackgroundColor(ContextCompat.getColor( context, R.color.color_transparent_40));
            else
                holder.viewBg.setBackgroundColor(ContextCompat.getColor(context, R.color.color_transparent_50));

        } else {
            holder.viewBg.setBackgroundColor(ContextCompat.getColor(context , R.color.color_transparent_03));
        }

        // Images load with 4 dp rounded corners, no memory cache and an 800 by 450 target size;
        // the URL from ImgUtils.getFullImgUrl is tried first, and returning false from the
        // listener lets Glide still show the error drawable while loadUrl attempts a rebuilt URL.
        if (data != null && !TextUtils.isEmpty(data)) {
            //圆角
            RoundedCorners corners = new RoundedCorners((int) DisplayUtils.dp2px(context, 4));
            RequestOptions options = new RequestOptions();
            options = RequestOptions.bitmapTransform(corners)
                    .skipMemoryCache(true)
                    .override(800, 450)
                    .diskCacheStrategy(DiskCacheStrategy.DATA)
                    .error(R.mipmap.defalut_product_item_bg)//失败图片
                    .placeholder(R.mipmap.defalut_product_item_bg);//占位图

            //没有压缩的图片
            String fimgUrl = ImgUtils.getFullImgUrl(context, data);

            // Cover and background overlay are both sized to fill the slide.
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            holder.ivCover.setLayoutParams(params);
            holder.viewBg.setLayoutParams(params);

            RequestOptions finalOptions = options;
            Glide.with(context).load(fimgUrl).apply(options).listener(new RequestListener<Drawable>() {
                @Override
                public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                    loadUrl(data, finalOptions, holder.ivCover);
                    return false;
                }

                @Override
                public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                    return false;
                }
            }).into(holder.ivCover);

            //户自己上传视频
            if (position == 0 && isHeader && !TextUtils.isEmpty(videoAddr) && !isPlay) {
                Glide.with(context).load(fimgUrl).apply(options).listener (new RequestListener<Drawable>() {
                    @Override
                    public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                        String imgUrl = ImgUtils.getImgUrl(context, data, SharedUtils.getImgFullSuffix(context));
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                ImgUtils.loadUrl(context, imgUrl, finalOptions, holder.jzVideo.posterImageView);
                            }
                        });
                        return false;
                    }

                    @Override
                    public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                        return false;
                    }
                }).into(holder.jzVideo.posterImageView);
            }

        }
        // Positions go into the view tags so the click handlers, reattached on every bind, read
        // the slide they belong to.
        holder.ivPlay.setTag(position);
        holder.btnOpenVip.setTag(position);
        // Only a tap on slide 0 starts the video and marks it playing; an exception thrown while
        // starting is caught and the tap does nothing further.
        holder.ivPlay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    int pos = (int)v.getTag();
                    if (pos == 0) {
                        holder.jzVideo.setVisibility(View.VISIBLE);
                        holder.jzVideo.startVideo(); //播放视频
                        isPlay = true;
                    }
                } catch (Exception e) {
                }
            }
        });

        // Replay exists only in the header layout, hence the null check; it restarts playback the
        // same way as the play icon.
        if (position == 0 && holder.llReplay != null) {
            holder.llReplay.setTag(position);
            holder.llReplay.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        int pos = (int)v.getTag();
                        if (pos == 0) {
                            holder.jzVideo.setVisibility(View.VISIBLE);
                            holder.jzVideo.startVideo(); //播放视频
                            isPlay = true;
                        }
                    } catch (Exception e) {
                    }
                }
            });
        }

        // The adapter itself handles the membership button; see onClick.
        holder.btnOpenVip.setOnClickListener(this);
    }

    /**
     * Fallback for a failed cover load: a path already starting with the image base URL gets no
     * retry, otherwise a URL is rebuilt through getOrgiImgUrl then getFullImgUrl and loaded with
     * the same options. Posting with the ImageView as token at the current uptime runs it on the
     * next handler turn while keeping it cancellable from onBindView.
     */
    private void loadUrl(String imgUrl, RequestOptions options, ImageView imageView) {
        // 作为网络图片处理
        if (imgUrl.startsWith(SharedUtils.getImgBaseUrl(context))) {
            return;
        }

        // 生成URL
        String orgiImgUrl = ImgUtils.getOrgiImgUrl(context, imgUrl);
        String fimgUrl = ImgUtils.getFullImgUrl(context, orgiImgUrl);
        handler.postAtTime(new Runnable() {
            @Override
            public void run() {
                ImgUtils.loadUrl(context, fimgUrl, options, imageView);
            }
        }, imageView, SystemClock.uptimeMillis());
    }

    /**
     * Reports onOpenVip only when the button's tag holds the last position, so a button on any
     * other slide does nothing; without a listener nothing is reported.
     */
    @Override
    public void onClick(View v) {
        if (onProductDetailsListener == null)
            return;
        int position = (int)v.getTag();
        if (v.getId() == R.id.btnOpenVip) { //改变vip等级
            if (position == (mDatas.size() - 1))
                onProductDetailsListener.onOpenVip();
        }
    }

    /**
     * Holds the slide views; jzVideo and llReplay are looked up only for HEADER views and stay
     * null otherwise, which is why the bind code checks them.
     */
    class ImageHolder extends RecyclerView.ViewHolder{
        private View itemView;
        private ImageView ivCover;
        private View viewBg;
        private ImageView ivPlay;

        private LinearLayout llOpenVip; //开通会员
        private Button btnOpenVip;// 开通vip
        private TextView tvUsePit; //免扣点

        private JzvdStd jzVideo; //播放器
        private LinearLayout llReplay;//重播

        public ImageHolder(@NonNull View itemView) {
            super(itemView);
            this.itemView = itemView;
            ivCover = itemView.findViewById(R.id.ivCover);
            viewBg = itemView.findViewById(R.id.viewBg);
            ivPlay = itemView.findViewById(R.id.ivPlay);

            llOpenVip = itemView.findViewById(R.id.llOpenVip);
            btnOpenVip = itemView.findViewById(R.id.btnOpenVip);
            tvUsePit = itemView.findViewById(R.id.tvUsePit);

            int tag = (int)itemView.getTag();
            if (tag == HEADER) {
                jzVideo = itemView.findViewById(R.id.jzVideo);
                llReplay = itemView.findViewById(R.id.llReplay);
            }
        }
    }

}
