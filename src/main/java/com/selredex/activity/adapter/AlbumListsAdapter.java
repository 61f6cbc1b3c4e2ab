/*
 * Shows album items two per row in a RecyclerView, followed by one footer row that shows either a
 * loading animation or an end-of-list text. Row r holds list items 2r and 2r+1. The footer's row
 * index equals the row count, ceil(size/2), and setLoading, getItemViewType, onBindViewHolder and
 * getItemCount each recompute it from the list. Each cover is loaded with Glide from a small-image
 * URL. If that load fails, loadUrl rewrites the bean's URL to the original image and posts a retry
 * on the shared handler, keyed by the ImageView so a later rebind can cancel it. A tap on either
 * half reaches onClick, which reads the item index stored in the view's tag and forwards that item
 * to the listener.
 */
package com.selredex.activity.adapter;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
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

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.Target;
import com.selredex.activity.R;
import com.selredex.activity.listener.OnRecyclerViewListener;
import com.selredex.activity.utils.ImgUtils;
import com.selredex.activity.utils.StringUtils;
import cn.cytara.sousuilib.base.BaseApplication;
import com.telririx.bklib.bean.BannerItemBean;
import com.telririx.bklib.utils.DisplayUtils;
import com.telririx.bklib.utils.SharedUtils;

import java.util.List;

public class AlbumListsAdapter extends RecyclerView.Adapter<AlbumListsAdapter.AlbumViewholder> implements View.OnClickListener {
    /**
     * Shared with the caller, not copied. The adapter reads it on every count and bind, and
     * loadUrl writes rewritten URLs back into its beans.
     */
    private List<BannerItemBean>listBannerItems;
    private Context context;
    /**
     * Created with the constructing thread's looper, so the adapter must be built on a thread that
     * has a Looper, normally the main thread. The runnables it queues use ImageViews as tokens.
     */
    private Handler handler=new Handler();
    private OnRecyclerViewListener onRecyclerViewListener;
    /**
     * Chooses what the footer shows: true shows the text and hides the animation, false does the
     * reverse.
     */
    private Boolean isLoading=false;
    /**
     * Set once a footer animation has been started.
     */
    private boolean isLoadingFooter=false;//底部加载动画是否已启动
    private static final int NONE = 0;
    /**
     * View type of the footer row; Integer.MAX_VALUE keeps it apart from NONE, which album rows
     * use.
     */
    private static final int FOOTER = Integer.MAX_VALUE;//区分列表类型的标记

    public AlbumListsAdapter(Context context, List<BannerItemBean>listBannerItems, OnRecyclerViewListener onRecyclerViewListener){
        this.listBannerItems=listBannerItems;
        this.context=context;
        this.onRecyclerViewListener=onRecyclerViewListener;
    }

    /**
     * 设置加载底部数据
     * @param loading
     */
    public void setLoading(Boolean loading) {
        // The footer is rebound only when the value really changes. The notified position is the
        // footer row, e.g. 5 items give album rows 0 to 2 and the footer at 3.
        if(isLoading!=loading){
            isLoading = loading;
            notifyItemChanged(listBannerItems.size()%2>0?listBannerItems.size()/2+1:listBannerItems.size()/2);
        }
    }

    public Boolean isLoading() {
        return isLoading;
    }

    @Override
    public int getItemViewType(int position) {
        // The footer sits right after the last pair at ceil(size/2), so 4 items put it at 2 and 5
        // items at 3. An empty list gives only a footer, at 0.
        if(position==(listBannerItems.size()%2>0?listBannerItems.size()/2+1:listBannerItems.size()/2)) {
            return FOOTER;
        } else {
            return NONE;
        }
    }

    @NonNull
    @Override
    public AlbumViewholder onCreateViewHolder(ViewGroup parent,int viewType) {
        View view;
        if(viewType==FOOTER){
            view= LayoutInflater.from(parent.getContext()).inflate(R.layout.footer_loading, parent, false);
        }else{
            view= LayoutInflater.from(parent.getContext()).inflate(R.layout.album_list_item, parent, false);
        }
        // The view type goes into the tag before the holder is built, because the AlbumViewholder
        // constructor reads it to decide which child views to look up.
        view.setTag(viewType);
        return new AlbumViewholder(view);
    }

    @Override
    public void onBindViewHolder(final AlbumViewholder holder, int position) {
        if(position==(listBannerItems.size()%2>0?listBannerItems.size()/2+1:listBannerItems.size()/2)){
            // The footer height is fixed at 52 dp, converted to pixels.
            LinearLayout.LayoutParams layoutParams=new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    (int)DisplayUtils.dp2px(context,52));
            layoutParams.setMargins(0,0,0,0);
            holder.rlLoading.setLayoutParams(layoutParams);
            holder.tvLoading.setText("已到底部");
            // The animation is started once and then left running. The cast requires ivLoading's
            // drawable to be an AnimationDrawable.
            if(!((AnimationDrawable)holder.ivLoading.getDrawable()).isRunning()){
                AnimationDrawable animationDrawable= (AnimationDrawable) holder.ivLoading.getDrawable();
                animationDrawable.start();
                isLoadingFooter=true;
            }
            if (isLoading){
                holder.tvLoading.setVisibility(View.VISIBLE);
                holder.ivLoading.setVisibility(View.GONE);
            }else{
                holder.tvLoading.setVisibility(View.GONE);
                holder.ivLoading.setVisibility(View.VISIBLE);
            }
        }else{
            // Example: if the screen width is 1080 px and 47 dp is 141 px, itemWidth is (1080 -
            // 141) / 2 = 469.
            int itemWidth=(int) (BaseApplication.width-DisplayUtils.dp2px(context,47))/2;//屏幕宽度减去两侧及中间边距后分两列

            // Covers keep a 500:373 shape, the same as the Glide override size, so a width of 469
            // gives a height of 469*373/500 = 349.
            RelativeLayout.LayoutParams layoutParams=new RelativeLayout.LayoutParams(itemWidth, itemWidth*373/500);
            holder.ivLeftAlbumCover.setLayoutParams(layoutParams);
            holder.ivRightAlbumCover.setLayoutParams(layoutParams);

            // Corner tags are a third of the item width with a 184:172 shape: 469/3 = 156 wide and
            // 156*172/184 = 145 high, with each step rounding down. One params object is shared by
            // all four views.
            layoutParams=new RelativeLayout.LayoutParams(itemWidth/3, itemWidth/3*172/184);
            holder.rlLeftTopTag.setLayoutParams(layoutParams);
            holder.rlRightTopTag.setLayoutParams(layoutParams);
            holder.tvLeftAlbumNum.setLayoutParams(layoutParams);
            holder.tvRightAlbumNum.setLayoutParams(layoutParams);

            // Bottom padding raises the count text inside the tag, by 156*75/184 = 63 px in the
            // example.
            holder.tvLeftAlbumNum.setPadding(0,0,0,itemWidth/3*75/184);
            holder.tvRightAlbumNum.setPadding(0,0,0,itemWidth/3*75/184);

            // Both halves start hidden so a recycled row never shows an earlier item's data.
            // INVISIBLE rather than GONE keeps a lone left item in its own column.
            holder.llLeftAlbum.setVisibility(View.INVISIBLE);
            holder.llRightAlbum.setVisibility(View.INVISIBLE);
            // Cancels any fallback load that loadUrl queued for these ImageViews under an earlier
            // binding, so it cannot land on the item now bound.
            handler.removeCallbacksAndMessages(holder.ivLeftAlbumCover);
            handler.removeCallbacksAndMessages(holder.ivRightAlbumCover);

            // Row r holds items 2r and 2r+1, e.g. row 2 shows items 4 and 5. Either one may be
            // past the end or null, and that half then stays hidden.
            int leftPosition=position*2;
            if(leftPosition<listBannerItems.size()){
                BannerItemBean bannerItemBean=listBannerItems.get(leftPosition);
                if(bannerItemBean!=null){
                    holder.llLeftAlbum.setVisibility(View.VISIBLE);
                    if(bannerItemBean.getName()!=null){
                        try{
                            List<String> resultList=StringUtils.getAlbumNameAndNum(bannerItemBean.getName());
                            // A result with at least two entries gives the name first and the
                            // count text second. Any shorter result falls back to the full name
                            // and a fixed count text, and any exception is swallowed below,
                            // leaving the views as they were.
                            if(resultList!=null&&resultList.size()>1){
                                if(!TextUtils.isEmpty(resultList.get(0))){
                                    // Appends "集合" unless the name already contains it.
                                    if(resultList.get(0).indexOf("集合")>=0){
                                        holder.tvLeftAlbumName.setText(resultList.get(0));
                                    }else{
                                        holder.tvLeftAlbumName.setText(resultList.get(0)+"集合");
                                    }
                                }
                                if(!TextUtils.isEmpty(resultList.get(1))){
                                    holder.tvLeftAlbumNum.setText(resultList.get(1));
                                }
                            }else{
                                holder.tvLeftAlbumName.setText(bannerItemBean.getName());
                                holder.tvLeftAlbumNum.setText("10套");
                            }
                        }catch (Exception e){
                        }
                    }

                    // The corner radius is 3 px. The memory cache is skipped, only source data is
                    // kept on disk, and the decode is sized to 500 by 373 like the cover.
                    RoundedCorners roundedCorners=new RoundedCorners(3);
                    RequestOptions options=RequestOptions.bitmapTransform(roundedCorners).skipMemoryCache(true).override(500, 373)
                            .diskCacheStrategy(DiskCacheStrategy.DATA)
                            .error(R.mipmap.defalut_album_bg)
                            .placeholder(R.mipmap.defalut_album_bg);
                    // The first attempt uses the small-image form of the bean's URL.
                    String fmgUrl= ImgUtils.getSmallImgUrl(context,bannerItemBean.getImgUrl());
                    Glide.with(context)
                            .load(fmgUrl)
                            .apply(options)

                            .listener(new RequestListener<Drawable>() {
                                @Override
                                public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                                    //加载失败直接使用原图+缓存
                                    loadUrl(bannerItemBean,options,holder.ivLeftAlbumCover);
                                    // Returning false lets Glide still show the error drawable
                                    // while the fallback is queued.
                                    return false;
                                }
                                @Override
                                public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, com.bumptech.glide.load.DataSource dataSource, boolean isFirstResource) {
                                    // Returning false lets Glide set the image on the view as
                                    // usual.
                                    return false;
                                }
                            })
                            .into(holder.ivLeftAlbumCover);
                }
            }
            // leftPosition now holds the right item's index, 2r+1.
            leftPosition+=1;
            if(leftPosition<listBannerItems.size()){
                BannerItemBean itemBean=listBannerItems.get(leftPosition);
                if(itemBean!=null){
                    holder.llRightAlbum.setVisibility(View.VISIBLE);
                    if(itemBean.getName()!=null){
                        try{
                            List<String> resultList=StringUtils.getAlbumNameAndNum(itemBean.getName());
                            if(resultList!=null&&resultList.size()>1){
                                if(!TextUtils.isEmpty(resultList.get(0))){
                                    if(resultList.get(0).indexOf("集合")>=0){
                                        holder.tvRightAlbumName.setText(resultList.get(0));
                                    }else{
                                        holder.tvRightAlbumName.setText(resultList.get(0)+"集合");
                                    }
                                }
                                if(!TextUtils.isEmpty(resultList.get(1))){
                                    holder.tvRightAlbumNum.setText(resultList.get(1));
                                }
                            }else{
                                holder.tvRightAlbumName.setText(itemBean.getName());
                                holder.tvRightAlbumNum.setText("10套");
                            }
                        }catch (Exception e){
                        }
                    }

                    RoundedCorners roundedCorners=new RoundedCorners(3);
                    RequestOptions options=RequestOptions.bitmapTransform(roundedCorners).skipMemoryCache(true).override(500, 373)
                            .diskCacheStrategy(DiskCacheStrategy.DATA)
                            .error(R.mipmap.defalut_album_bg)
                            .placeholder(R.mipmap.defalut_album_bg);
                    String fmgUrl= ImgUtils.getSmallImgUrl(context,itemBean.getImgUrl());
                    Glide.with(context)
                            .load(fmgUrl)
                            .apply(options)

                            .listener(new RequestListener<Drawable>() {
                                @Override
                                public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                                    //加载失败直接使用原图+缓存
                                    loadUrl(itemBean,options,holder.ivRightAlbumCover);
                                    return false;
                                }
                                @Override
                                public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, com.bumptech.glide.load.DataSource dataSource, boolean isFirstResource) {
                                    return false;
                                }
                            })
                            .into(holder.ivRightAlbumCover);
                }
            }
            // The tags carry list indices for onClick: 2r for the left half and 2r+1 for the
            // right, even when the right index is past the end.
            holder.llLeftAlbum.setTag(leftPosition-1);
            holder.llRightAlbum.setTag(leftPosition);

            holder.llLeftAlbum.setOnClickListener(this);
            holder.llRightAlbum.setOnClickListener(this);
        }
    }

    /**
     * 加载地址
     * @param bannerItemBean
     * @param options
     * @param imageView
     */
    private void loadUrl(BannerItemBean bannerItemBean,RequestOptions options,ImageView imageView){
        // Returns at once for a URL that already begins with the stored image base URL, so such a
        // cover gets no further retry.
        if(bannerItemBean.getImgUrl().startsWith(SharedUtils.getImgBaseUrl(context))){//有两次加载的情况
            return;
        }
        String imgUrl= ImgUtils.getOrgiImgUrl(context,bannerItemBean.getImgUrl());
        // The rewritten URL is stored back into the shared bean, so later binds and failures of
        // this item start from it.
        bannerItemBean.setImgUrl(imgUrl);
        String fimgUrl= ImgUtils.getSmallImgUrl(context,imgUrl);
        // Posted with the ImageView as token and the current uptime, so it runs on the handler's
        // next pass. It can still be cancelled by removeCallbacksAndMessages in onBindViewHolder
        // if the view is rebound first.
        handler.postAtTime(new Runnable() {
            @Override
            public void run() {
                ImgUtils.loadUrl(context,fimgUrl,options,imageView);
            }
        }, imageView, SystemClock.uptimeMillis());

    }

    @Override
    public int getItemCount() {
        // Album rows plus one footer row, e.g. 5 items give 3 + 1 = 4, and an empty list gives 1.
        return (listBannerItems.size()%2>0?listBannerItems.size()/2+1:listBannerItems.size()/2)+1;
    }

    @Override
    public void onClick(View v) {
        // Only the two album halves are handled; their tags hold the list index set in
        // onBindViewHolder.
        if(v.getId()==R.id.llLeftAlbum||v.getId()==R.id.llRightAlbum){
            try {
                int position=(int) v.getTag();
                // An index past the end, such as the right half of an odd last row, is ignored.
                // Otherwise 3 is passed as the first argument along with the tapped item. A
                // missing or non-int tag is swallowed by the catch.
                if(onRecyclerViewListener!=null&&position<listBannerItems.size()){
                    onRecyclerViewListener.onItemClick(3,listBannerItems.get(position));
                }
            }catch (Exception e){}
        }
    }

    /**
     * Holds the child views of one layout only: footer rows fill the loading fields, album rows
     * fill the left and right album fields, and the other fields stay null.
     */
    public class AlbumViewholder extends RecyclerView.ViewHolder {
        private View itemView;
        private ImageView ivLeftAlbumCover,ivRightAlbumCover,ivLoading;
        private RelativeLayout rlLeftTopTag,rlRightTopTag,rlLoading;
        private TextView tvLeftAlbumNum,tvLeftAlbumName,tvRightAlbumNum,tvRightAlbumName,tvLoading;
        private LinearLayout llLeftAlbum,llRightAlbum,llLoading;
        public AlbumViewholder(View itemView) {
            super(itemView);
            this.itemView = itemView;

            // Reads the view type that onCreateViewHolder placed in the tag.
            int type = (int) this.itemView.getTag();
            if(type==FOOTER){
                llLoading=itemView.findViewById(R.id.llLoading);
                rlLoading=itemView.findViewById(R.id.rlLoading);
                ivLoading=itemView.findViewById(R.id.ivLoading);
                tvLoading=itemView.findViewById(R.id.tvLoading);
            }else{
                llLeftAlbum=itemView.findViewById(R.id.llLeftAlbum);
                ivLeftAlbumCover=itemView.findViewById(R.id.ivLeftAlbumCover);
                rlLeftTopTag=itemView.findViewById(R.id.rlLeftTopTag);
                tvLeftAlbumNum=itemView.findViewById(R.id.tvLeftAlbumNum);
                tvLeftAlbumName=itemView.findViewById(R.id.tvLeftAlbumName);

                llRightAlbum=itemView.findViewById(R.id.llRightAlbum);
                ivRightAlbumCover=itemView.findViewById(R.id.ivRightAlbumCover);
                rlRightTopTag=itemView.findViewById(R.id.rlRightTopTag);
                tvRightAlbumNum=itemView.findViewById(R.id.tvRightAlbumNum);
                tvRightAlbumName=itemView.findViewById(R.id.tvRightAlbumName);
            }

        }
    }

}
