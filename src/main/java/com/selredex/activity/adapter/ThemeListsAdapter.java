/*
 * Shows a list of banner items two per row in a RecyclerView, with one extra footer row after the
 * last pair when isMore is true. The row count and the footer position both come from
 * ceil(size/2), so the same expression appears in getItemCount, getItemViewType, onBindViewHolder
 * and setLoading and must stay in step across all of them. Each half of a pair row loads a small
 * cover image through Glide. If that load fails, loadUrl rewrites the item's URL and posts a
 * reload on the shared Handler, keyed by the ImageView, so that rebinding a recycled row cancels
 * it. Clicks on either half reach onClick, which uses the item index stored as the view's tag.
 */
package com.selredex.activity.adapter;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.SystemClock;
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
import com.selredex.activity.config.SelectCofig;
import com.selredex.activity.listener.OnRecyclerViewListener;
import com.selredex.activity.utils.ImgUtils;
import cn.cytara.sousuilib.base.BaseApplication;
import com.telririx.bklib.bean.BannerItemBean;
import com.telririx.bklib.utils.DisplayUtils;
import com.telririx.bklib.utils.SharedUtils;

import java.util.List;

public class ThemeListsAdapter extends RecyclerView.Adapter<ThemeListsAdapter.ThemeViewholder> implements View.OnClickListener {
    /**
     * Used as the footer view type and also stored as the inflated view's tag, which the
     * ViewHolder constructor reads to decide which child ids to look up.
     */
    private static final int FOOTER = Integer.MAX_VALUE;
    private static final int NONE = 0;
    private List<BannerItemBean> listBannerItems;

    private Context context;
    private OnRecyclerViewListener onRecyclerViewListener;
    /**
     * The no-argument Handler binds to the looper of the thread that creates the adapter; its
     * posts are keyed by ImageView so they can be removed per holder.
     */
    private Handler handler = new Handler();

    public ThemeListsAdapter(Context context, List<BannerItemBean> listBannerItems, OnRecyclerViewListener onRecyclerViewListener, boolean isMore) {
        this.listBannerItems = listBannerItems;
        this.context = context;
        this.onRecyclerViewListener = onRecyclerViewListener;
        this.isMore=isMore;
    }

    private Boolean isLoading = false;

    public void setLoading(Boolean isLoading) {
        if (this.isLoading != isLoading) {
            this.isLoading = isLoading;
            // Redraws only the footer row. For example, 5 items give 5/2+1 = 3 pair rows (0 to 2),
            // so the footer sits at position 3; 4 items give 2 rows and a footer at 2.
            notifyItemChanged(listBannerItems.size()%2>0? (listBannerItems.size()/2+1):(listBannerItems.size()/2));
        }
    }

    public Boolean isLoading() {
        return isLoading;
    }

    private boolean isMore = true;

    @Override
    public int getItemViewType(int position) {
        // The footer type applies only when isMore is true, which matches getItemCount adding the
        // extra row only in that case.
        if (position ==(listBannerItems.size()%2>0? (listBannerItems.size()/2+1):(listBannerItems.size()/2)) && isMore) {
            return FOOTER;
        } else {
            return NONE;
        }
    }

    @Override
    public ThemeListsAdapter.ThemeViewholder onCreateViewHolder(ViewGroup parent, int viewType) {
        View mView;
        if (viewType == FOOTER) {
            // 创建footerView
            mView = LayoutInflater.from(parent.getContext()).inflate(R.layout.footer_loading, parent, false);
        } else {
            mView = LayoutInflater.from(parent.getContext()).inflate(R.layout.theme_list_item, parent, false);
        }
        // This tag must be set before the ViewHolder is built, because its constructor unboxes it
        // to an int.
        mView.setTag(viewType);
        return new ThemeViewholder(mView);
    }

    private boolean isLoadingFooter = false;

    @Override
    public void onBindViewHolder(final ThemeListsAdapter.ThemeViewholder holder, int position) {
        // No isMore check is needed here: when isMore is false, getItemCount never includes this
        // position.
        if (position ==(listBannerItems.size()%2>0? (listBannerItems.size()/2+1):(listBannerItems.size()/2))) {
            // Gives the footer a fixed height of 52dp with zero margins.
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, (int) DisplayUtils.dp2px(context, 52));
            layoutParams.setMargins(0, 0, 0, 0);
            holder.rlLoading.setLayoutParams(layoutParams);
            holder.tvLoading.setText("已到底部");
            // The loading animation is started whenever this footer's drawable is not
            // already running.
            if (!((AnimationDrawable) holder.ivLoading.getDrawable()).isRunning()) {
                ((AnimationDrawable) holder.ivLoading.getDrawable()).start();
                isLoadingFooter = true;
            }

            // isLoading decides which view is visible: when true the fixed text shows and the
            // animation is hidden, and when false the reverse.
            if (isLoading) {
                holder.tvLoading.setVisibility(View.VISIBLE);
                holder.ivLoading.setVisibility(View.GONE);
            } else {
                holder.tvLoading.setVisibility(View.GONE);
                holder.ivLoading.setVisibility(View.VISIBLE);
            }
            return;
        }
        // Each cover is half of BaseApplication.width after 47dp is taken off. For example, 1080px
        // with 141px taken off gives (int)939/2 = 469px wide and 469*368/500 = 345px high. This
        // keeps the cover at the same aspect ratio as the 500x368 override.
        int width=(int) (BaseApplication.width -DisplayUtils.dp2px(context,47))/2;
        LinearLayout.LayoutParams layoutParams=new LinearLayout.LayoutParams(width,width*368/500);
        holder.ivLeftThemeCover.setLayoutParams(layoutParams);
        holder.ivRightThemeCover.setLayoutParams(layoutParams);
        // Both halves are hidden first so a recycled row does not keep showing a previous item
        // when this pair is incomplete or holds a null bean.
        holder.llLeftTheme.setVisibility(View.INVISIBLE);
        holder.llRightTheme.setVisibility(View.INVISIBLE);
        // Removes reloads that loadUrl queued for an earlier binding of these same ImageViews, so
        // a late image cannot land in a recycled row.
        handler.removeCallbacksAndMessages(holder.ivLeftThemeCover);
        handler.removeCallbacksAndMessages(holder.ivRightThemeCover);
        // Row r shows items 2r and 2r+1; with an odd size, the last row's right half stays
        // invisible.
        int leftPos = position * 2;
        if (leftPos < listBannerItems.size()) {
            final BannerItemBean bannerItemBean = listBannerItems.get(leftPos);
            if (bannerItemBean != null) {
                holder.llLeftTheme.setVisibility(View.VISIBLE);
                if (bannerItemBean.getName() != null) {
                    holder.tvLeftThemeName.setText(bannerItemBean.getName());
                } else {
                    holder.tvLeftThemeName.setText("");
                }
                RoundedCorners roundedCorners = new RoundedCorners(3);
                // Corners rounded with radius 3, decoded at 500x368, kept out of the memory cache,
                // source data cached on disk, and the default background used as both placeholder
                // and error image.
                final RequestOptions requestOptions = RequestOptions
                        .bitmapTransform(roundedCorners)
                        .skipMemoryCache(true).override(500, 368).diskCacheStrategy(DiskCacheStrategy.DATA)
                        .error(R.mipmap.defalut_theme_bg)
                        .placeholder(R.mipmap.defalut_theme_bg);
                // 先加载小图，失败时改用原图地址重新加载
                String oriImgUrl = bannerItemBean.getImgUrl();
                final String imgUrl = ImgUtils.getSmallImgUrl(context, oriImgUrl);
                // The listener returns false, so Glide still shows the error image while loadUrl
                // tries an alternative URL.
                Glide.with(context).load(imgUrl).apply(requestOptions).listener(new RequestListener<Drawable>() {
                    @Override
                    public boolean onLoadFailed(GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                        loadUrl(bannerItemBean, requestOptions, holder.ivLeftThemeCover);
                        return false;
                    }

                    @Override
                    public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {

                        return false;
                    }
                }).into(holder.ivLeftThemeCover);
            }

        }

        int rightPos = leftPos + 1;
        if (rightPos < listBannerItems.size()) {
            final BannerItemBean bannerItemBean = listBannerItems.get(rightPos);
            if (bannerItemBean != null) {
                holder.llRightTheme.setVisibility(View.VISIBLE);
                if (bannerItemBean.getName() != null) {
                    holder.tvRightThemeName.setText(bannerItemBean.getName());
                } else {
                    holder.tvRightThemeName.setText("");
                }
                RoundedCorners roundedCorners = new RoundedCorners(3);
                final RequestOptions requestOptions = RequestOptions
                        .bitmapTransform(roundedCorners)
                        .skipMemoryCache(true).override(500, 368).diskCacheStrategy(DiskCacheStrategy.DATA)
                        .error(R.mipmap.defalut_theme_bg)
                        .placeholder(R.mipmap.defalut_theme_bg);
                // 先加载小图，失败时改用原图地址重新加载
                String oriImgUrl = bannerItemBean.getImgUrl();
                final String imgUrl = ImgUtils.getSmallImgUrl(context, oriImgUrl);
                // Same loading and fallback as the left half, aimed at the right cover.
                Glide.with(context).load(imgUrl).apply(requestOptions).listener(new RequestListener<Drawable>() {
                    @Override
                    public boolean onLoadFailed(GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                        loadUrl(bannerItemBean, requestOptions, holder.ivRightThemeCover);
                        return false;
                    }

                    @Override
                    public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {

                        return false;
                    }
                }).into(holder.ivRightThemeCover);
            }

        }
        // The tags hold list indices for onClick. rightPos can equal size on an odd list, and
        // onClick's bounds check filters that case out.
        holder.llLeftTheme.setTag(leftPos);
        holder.llRightTheme.setTag(rightPos);
        holder.llLeftTheme.setOnClickListener(this);
        holder.llRightTheme.setOnClickListener(this);
    }

    /**
     * 再次重新加载URL
     *
     * @param bannerItemBean
     * @param requestOptions
     * @param imageView
     */
    private void loadUrl(BannerItemBean bannerItemBean, RequestOptions requestOptions, ImageView imageView) {
        // No retry happens when the URL is null or already starts with the stored image base URL.
        if (bannerItemBean.getImgUrl() == null) return;
        String imgBaseUrl = SharedUtils.getImgBaseUrl(context);
        if (bannerItemBean.getImgUrl().startsWith(imgBaseUrl)) {
            return;
        }
        String orgiImgUrl = ImgUtils.getOrgiImgUrl(context, bannerItemBean.getImgUrl());
        // Writing the converted URL back into the shared bean means later binds of this item start
        // from it.
        bannerItemBean.setImgUrl(orgiImgUrl);

        final String fimgUrl = ImgUtils.getSmallImgUrl(context, orgiImgUrl);

        // Posting at the current uptime runs the load on the handler's next pass, with imageView
        // as the token that onBindViewHolder uses to cancel it.
        handler.postAtTime(new Runnable() {
            @Override
            public void run() {
                ImgUtils.loadUrl(context, fimgUrl, requestOptions, imageView);
            }
        }, imageView, SystemClock.uptimeMillis());
    }

    @Override
    public int getItemCount() {
        // Pair rows are ceil(size/2), plus one for the footer. For example, 5 items with isMore
        // give 3+1 = 4; an empty list gives 1 (footer only), or 0 when isMore is false.
        return (listBannerItems.size()%2>0? (listBannerItems.size()/2+1):(listBannerItems.size()/2)) + (isMore ? 1 : 0);
    }

    @Override
    public void onClick(View v) {
        // Only the two halves react. Any exception from the tag cast is swallowed, and indices at
        // or beyond the list size are ignored.
        if (v.getId() == R.id.llLeftTheme || v.getId() == R.id.llRightTheme) {
            try {
                int pos = (int) v.getTag();
                if (onRecyclerViewListener != null && pos < listBannerItems.size()) {
                    onRecyclerViewListener.onItemClick(SelectCofig.THEME, listBannerItems.get(pos));
                }
            } catch (Exception e) {
            }
        }
    }

    /**
     * A footer holder fills only the loading views and a pair holder fills only the pair views, so
     * the other group of fields stays null.
     */
    public class ThemeViewholder extends RecyclerView.ViewHolder {
        private View itemView;
        private LinearLayout llRightTheme, llLoading,llLeftTheme;
        private RelativeLayout rlLoading;
        private ImageView ivLoading,ivRightThemeCover,ivLeftThemeCover;
        private TextView tvLeftThemeName,tvRightThemeName, tvLoading;


        public ThemeViewholder(View itemView) {
            super(itemView);
            this.itemView = itemView;
            int type = (int) itemView.getTag();
            if (type == FOOTER) {
                llLoading = itemView.findViewById(R.id.llLoading);
                rlLoading = itemView.findViewById(R.id.rlLoading);
                ivLoading = (ImageView) itemView.findViewById(R.id.ivLoading);
                tvLoading = (TextView) itemView.findViewById(R.id.tvLoading);
            } else {
                llLeftTheme = itemView.findViewById(R.id.llLeftTheme);
                ivLeftThemeCover = itemView.findViewById(R.id.ivLeftThemeCover);
                tvLeftThemeName = (TextView) itemView.findViewById(R.id.tvLeftThemeName);
                llRightTheme = itemView.findViewById(R.id.llRightTheme);
                ivRightThemeCover = itemView.findViewById(R.id.ivRightThemeCover);
                tvRightThemeName = (TextView) itemView.findViewById(R.id.tvRightThemeName);
            }
        }
    }

}
