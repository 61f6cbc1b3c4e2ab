/*
 * Shows a list of saved entries in a RecyclerView in one of three layouts chosen by `type`: one
 * course per row for type 4, two albums per row for type 3, and two products per row for any other
 * type. A footer row always comes last. Each bind turns the raw list element into a bean with a
 * Gson `toJson`/`fromJson` round trip, fills the cell and starts a Glide cover load. If that load
 * fails, a second attempt is posted on `handler` with the `ImageView` as token, so rebinding a
 * holder cancels retries that are still pending. All clickable cells share this adapter's
 * `onClick`, which reads the list index from the view's tag and passes the original list element
 * to `onRecyclerViewListener`.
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
import com.google.gson.Gson;
import com.selredex.activity.R;
import com.selredex.activity.listener.OnRecyclerViewListener;
import cc.norsavio.utilslib.utils.FakeBoldUtils;
import com.selredex.activity.utils.ImgUtils;
import com.selredex.activity.utils.StringUtils;
import cn.cytara.sousuilib.base.BaseApplication;
import com.telririx.bklib.bean.BannerItemBean;
import com.telririx.bklib.bean.CourseBean;
import com.telririx.bklib.bean.ProductBean;
import com.telririx.bklib.utils.DisplayUtils;
import com.telririx.bklib.utils.SharedUtils;

import java.util.List;

/**
 * Serves as the single click listener for every cell it binds. Clicks are told apart by view id,
 * and the list index is kept in the view tag, not in the adapter position.
 */
public class CollectListsAdapter extends RecyclerView.Adapter<CollectListsAdapter.CollectViewholder> implements View.OnClickListener {

    private Context context;
    private List<Object> listCollects;
    private OnRecyclerViewListener onRecyclerViewListener;
    /**
     * Fixed at construction, and used as the view type of every non-footer row. It also decides
     * how rows map to list items: type 4 maps one item per row, any other type maps two items per
     * row.
     */
    private int type;
    /**
     * Footer view type, chosen as `Integer.MAX_VALUE` so it cannot match a `type` value such as 2,
     * 3 or 4.
     */
    private static final int FOOTER = Integer.MAX_VALUE;
    /**
     * Read only by the footer bind: while true the footer shows its end text and hides the
     * spinner, and while false it does the reverse.
     */
    private Boolean isLoading = false;
    /**
     * Created with the no-argument constructor, so it posts to the looper of the thread that
     * builds the adapter. Its callbacks are posted with an `ImageView` as token, so they can be
     * removed per view.
     */
    private Handler handler = new Handler();

    public CollectListsAdapter(Context context, List<Object> listCollects, OnRecyclerViewListener onRecyclerViewListener, int type) {
        this.listCollects = listCollects;
        this.context = context;
        this.onRecyclerViewListener = onRecyclerViewListener;
        this.type = type;
    }

    /**
     * Refreshes only the footer row, and only when the flag actually changes. The footer index
     * equals the row count: with 7 products that is 7/2 + 1 = 4, and with 7 courses it is 7.
     */
    public void setLoading(Boolean loading) {
        if (isLoading != loading) {
            isLoading = loading;
            notifyItemChanged(type == 4 ? listCollects.size() : (listCollects.size() / 2) + (listCollects.size() % 2 > 0 ? 1 : 0));
        }
    }

    public Boolean isLoading() {
        return isLoading;
    }

    @Override
    public int getItemViewType(int position) {
        // Row count before the footer: for type 4 it is `size`, otherwise it is the ceiling of
        // `size`/2. That count is therefore the footer's position.
        if (position == (type == 4 ? listCollects.size() : (listCollects.size() / 2) + (listCollects.size() % 2 > 0 ? 1 : 0))) {
            return FOOTER;
        }
        return type;
    }

    @NonNull
    @Override
    public CollectViewholder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = null;
        if (viewType == FOOTER) {
            view = LayoutInflater.from(parent.getContext()).inflate(R.layout.footer_loading, parent, false);
        } else if (viewType == 3) {
            view = LayoutInflater.from(parent.getContext()).inflate(R.layout.album_browse_list_item, parent, false);
        } else if (viewType == 4) {
            view = LayoutInflater.from(parent.getContext()).inflate(R.layout.course_item, parent, false);
        } else {
            view = LayoutInflater.from(parent.getContext()).inflate(R.layout.product_browse_collect_lists_item, parent, false);
        }
        // The `CollectViewholder` constructor reads this tag to decide which child views to look
        // up, so the tag must be set before the holder is built.
        view.setTag(viewType);
        return new CollectViewholder(view);
    }

    @Override
    public void onBindViewHolder(CollectViewholder holder, int position) {

        if (position == (type == 4 ? listCollects.size() : (listCollects.size() / 2) + (listCollects.size() % 2 > 0 ? 1 : 0))) {

            // Runs only for the footer row, which then returns early; the footer holder has none
            // of the item views used further down.
            LinearLayout.LayoutParams rlFootViewLp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, (int) DisplayUtils.dp2px(context, 52));
            holder.rlLoading.setLayoutParams(rlFootViewLp);
            holder.tvLoading.setText("已到底部");
            // The loading animation is started whenever this footer's drawable is not
            // already running.
            if (!((AnimationDrawable) holder.ivLoading.getDrawable()).isRunning()) {
                AnimationDrawable materialAd = (AnimationDrawable) holder.ivLoading.getDrawable();
                materialAd.start();
                isLoadingFooter = true;
            }
            // The end text and the spinner are never shown together; which one is shown depends
            // only on `isLoading`.
            if (isLoading) {
                holder.tvLoading.setVisibility(View.VISIBLE);
                holder.ivLoading.setVisibility(View.GONE);
            } else {
                holder.tvLoading.setVisibility(View.GONE);
                holder.ivLoading.setVisibility(View.VISIBLE);
            }
            // With fewer than 10 items the footer is INVISIBLE rather than GONE, so it still keeps
            // its 52dp height.
            if (listCollects.size() < 10) {
                holder.rlLoading.setVisibility(View.INVISIBLE);
            } else {
                holder.rlLoading.setVisibility(View.VISIBLE);
            }
            return;
        }
        // A holder may be reused, so the divider is reset first; only row 0 shows it, at a height
        // of 44dp.
        holder.viewLine.setVisibility(View.GONE);
        if (position == 0) {
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, (int) DisplayUtils.dp2px(context, 44));
            holder.viewLine.setLayoutParams(lp);
            holder.viewLine.setVisibility(View.VISIBLE);
        }
        if (type == 2) {
            // Half the screen width minus 47dp, with the cover height set at a 450:540 ratio. For
            // example, a 1080px screen at density 3 gives (1080 - 141)/2 = 469 wide and 469 *
            // 540/450 = 562 high.
            int w = (int) (BaseApplication.width - DisplayUtils.dp2px(context, 47)) / 2;
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(w, w * 540 / 450);
            holder.ivLeftCover.setLayoutParams(lp);
            holder.ivRightCover.setLayoutParams(lp);

            // Both halves start hidden, so a reused holder does not show a stale item. With an odd
            // item count, the right half of the last row stays hidden.
            holder.llLeftProduct.setVisibility(View.INVISIBLE);
            holder.llRightProduct.setVisibility(View.INVISIBLE);
            // Cancels fallback loads that a previous bind posted for these covers, so an old retry
            // cannot paint the wrong image into a reused view.
            handler.removeCallbacksAndMessages(holder.ivLeftCover);
            handler.removeCallbacksAndMessages(holder.ivRightCover);
            try {
                // Row `r` holds items `2r` and `2r+1`. With 5 items, row 2 takes item 4 on the
                // left, while index 5 is out of range and leaves the right half hidden.
                int index = position * 2;
                if (index >= 0 && index < listCollects.size()) {
                    // The Gson round trip turns whatever object the list holds into a fresh
                    // `ProductBean`. Any exception skips the rest of this try block, leaving the
                    // affected halves hidden.
                    ProductBean data = new Gson().fromJson(new Gson().toJson(listCollects.get(index)), ProductBean.class);
                    if (data != null) {
                        holder.llLeftProduct.setVisibility(View.VISIBLE);
                        if (TextUtils.isEmpty(data.getTitle())) {
                            holder.tvLeftName.setText("");
                        } else {
                            holder.tvLeftName.setText(data.getTitle());
                            FakeBoldUtils.setFakeBoldText(holder.tvLeftName);
                        }
                        loadImg(data, holder.ivLeftCover);
                    }
                }
                if (index + 1 >= 0 && index + 1 < listCollects.size()) {
                    ProductBean data = new Gson().fromJson(new Gson().toJson(listCollects.get(index + 1)), ProductBean.class);
                    if (data != null) {
                        holder.llRightProduct.setVisibility(View.VISIBLE);
                        if (TextUtils.isEmpty(data.getTitle())) {
                            holder.tvRightName.setText("");
                        } else {
                            holder.tvRightName.setText(data.getTitle());
                            FakeBoldUtils.setFakeBoldText(holder.tvRightName);
                        }
                        loadImg(data, holder.ivRightCover);
                    }
                }
            } catch (Exception e) {
            }

            // Tags hold list indices, not row positions. The right tag can point past the end,
            // which `onClick` rejects with its bounds check.
            holder.llLeftProduct.setTag(position * 2);
            holder.llRightProduct.setTag(position * 2 + 1);

            holder.llLeftProduct.setOnClickListener(this);
            holder.llRightProduct.setOnClickListener(this);
        }
        if (type == 3) {
            int w = (int) (BaseApplication.width - DisplayUtils.dp2px(context, 47)) / 2;
            // Album covers use a 500:373 ratio on the same half-width `w` as products.
            RelativeLayout.LayoutParams albumCoverParams = new RelativeLayout.LayoutParams(w, w * 373 / 500);
            holder.ivLeftAlbumCover.setLayoutParams(albumCoverParams);
            holder.ivRightAlbumCover.setLayoutParams(albumCoverParams);

            // The corner tag is one third of the cover width, with its height and bottom padding
            // scaled by 172/184 and 75/184. For `w` = 469, that gives a tag of 156 by 145 with a
            // padding of 63.
            int tag_wh = w / 3;
            RelativeLayout.LayoutParams rlTopTagParams = new RelativeLayout.LayoutParams(tag_wh, tag_wh * 172 / 184);
            holder.rlLeftTopTag.setLayoutParams(rlTopTagParams);
            holder.rlRightTopTag.setLayoutParams(rlTopTagParams);
            RelativeLayout.LayoutParams tvAlbumNumParams = new RelativeLayout.LayoutParams(tag_wh, tag_wh * 172 / 184);
            holder.tvLeftAlbumNum.setLayoutParams(tvAlbumNumParams);
            holder.tvLeftAlbumNum.setPadding(0, 0, 0, tag_wh * 75 / 184);
            holder.tvRightAlbumNum.setLayoutParams(tvAlbumNumParams);
            holder.tvRightAlbumNum.setPadding(0, 0, 0, tag_wh * 75 / 184);

            // Album cells use the same reset, cancel and pairing steps as the product cells above.
            holder.llLeftAlbum.setVisibility(View.INVISIBLE);
            holder.llRightAlbum.setVisibility(View.INVISIBLE);
            handler.removeCallbacksAndMessages(holder.ivLeftAlbumCover);
            handler.removeCallbacksAndMessages(holder.ivRightAlbumCover);
            try {
                int index = position * 2;
                if (index >= 0 && index < listCollects.size()) {
                    BannerItemBean albumInfoBean = new Gson().fromJson(new Gson().toJson(listCollects.get(index)), BannerItemBean.class);
                    if (albumInfoBean != null) {
                        holder.llLeftAlbum.setVisibility(View.VISIBLE);
                        loadBannerItem(albumInfoBean, holder.tvLeftAlbumName, holder.tvLeftAlbumNum, holder.ivLeftAlbumCover);
                    }
                }
                if (index + 1 >= 0 && index + 1 < listCollects.size()) {
                    BannerItemBean albumInfoBean = new Gson().fromJson(new Gson().toJson(listCollects.get(index + 1)), BannerItemBean.class);
                    if (albumInfoBean != null) {
                        holder.llRightAlbum.setVisibility(View.VISIBLE);
                        loadBannerItem(albumInfoBean, holder.tvRightAlbumName, holder.tvRightAlbumNum, holder.ivRightAlbumCover);
                    }
                }
            } catch (Exception e) {
            }

            holder.llLeftAlbum.setTag(position * 2);
            holder.llRightAlbum.setTag(position * 2 + 1);

            holder.llLeftAlbum.setOnClickListener(this);
            holder.llRightAlbum.setOnClickListener(this);
        }

        if (type == 4) {
            // A single full-width row, 44dp narrower than the screen. The cover takes 11/31 of
            // `w`, at the 450:300 shape that the Glide override requests. For a 1080px screen at
            // density 3, `w` = 948, giving a 336 by 224 cover.
            int w = (int) (BaseApplication.width - DisplayUtils.dp2px(context, 44));
            int cover_w = w * 11 / 31;
            RelativeLayout.LayoutParams coverLp = new RelativeLayout.LayoutParams(cover_w, w * 11 * 300 / 31 / 450);
            coverLp.addRule(RelativeLayout.CENTER_HORIZONTAL);
            holder.ivCover.setLayoutParams(coverLp);
            // Cancels any pending cover retry for this reused holder before the new bind.
            handler.removeCallbacksAndMessages(holder.ivCover);
            LinearLayout.LayoutParams rlCourseInfoLp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, w * 11 * 300 / 31 / 450);
            holder.rlCourseInfo.setLayoutParams(rlCourseInfoLp);
            try {
                // In the one-per-row layout, the row position is the list index itself.
                CourseBean courseBean = new Gson().fromJson(new Gson().toJson(listCollects.get(position)), CourseBean.class);
                if (courseBean != null) {
                    if (!TextUtils.isEmpty(courseBean.getName())) {
                        holder.tvName.setText(courseBean.getName());
                    } else {
                        holder.tvName.setText("");
                    }
                    // Label priority: a positive price shows the amount in orange; otherwise a VIP
                    // flag of 1 shows the members-only label in orange; anything else shows the
                    // free label in green.
                    if (courseBean.getPrice() > 0) {
                        holder.tvType.setTextColor(ContextCompat.getColor(context, R.color.colorThemeOrange));
                        holder.tvType.setText("¥" + courseBean.getPrice());
                    } else if (courseBean.getIsVip() == 1) {
                        holder.tvType.setTextColor(ContextCompat.getColor(context, R.color.colorThemeOrange));
                        holder.tvType.setText("会员免费");
                    } else {
                        holder.tvType.setTextColor(ContextCompat.getColor(context, R.color.colorThemeGreen));
                        holder.tvType.setText("免费");
                    }
                    holder.tvStudyNum.setText(courseBean.getStuNum() + "人学习   " + courseBean.getColNum() + "人收藏");
                }
                // With an empty URL no Glide request is made here, so `ivCover` is left as it was.
                if (!TextUtils.isEmpty(courseBean.getImgUrl())) {
                    String imgUrl = ImgUtils.getSmallImgUrl(context, courseBean.getImgUrl());
                    RoundedCorners roundedCorners = new RoundedCorners(3);
                    RequestOptions options = new RequestOptions();
                    // Each cover request skips the memory cache, caches only the source data on
                    // disk, and draws the same default image as both placeholder and error.
                    options = RequestOptions.bitmapTransform(roundedCorners)
                            .skipMemoryCache(true)//不做内存缓存
                            .override(450, 300)
                            .diskCacheStrategy(DiskCacheStrategy.DATA)
                            .error(R.mipmap.defalut_course_item_bg).placeholder(R.mipmap.defalut_course_item_bg);
                    RequestOptions finalOptions = options;
                    Glide.with(context).load(imgUrl).apply(finalOptions)
                            .listener(new RequestListener<Drawable>() {
                                @Override
                                public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                                    // Returning false still lets Glide show the error drawable.
                                    // The retry posted by `loadUrl` then loads into the same view.
                                    loadUrl(courseBean, finalOptions, holder.ivCover);
                                    return false;
                                }

                                @Override
                                public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                                    return false;
                                }
                            })
                            .into(holder.ivCover);
                }

            } catch (Exception e) {
            }

            holder.llCourse.setTag(position);
            holder.llCourse.setOnClickListener(this);
        }
    }

    /**
     * Fills one album cell and starts its cover load. A null name leaves both text views
     * unchanged, and any exception while splitting the name is swallowed, so the cover load still
     * runs.
     */
    private void loadBannerItem(BannerItemBean bannerItemBean, TextView tvAlbumName, TextView tvAlbumNum, ImageView ivAlbumCover) {
        try {
            if (bannerItemBean.getName() != null) {
                List<String> strings = StringUtils.getAlbumNameAndNum(bannerItemBean.getName());
                // `getAlbumNameAndNum` must return at least two parts. The first part is the
                // title, and the second is the count text.
                if (strings != null && strings.size() > 1) {
                    if (!TextUtils.isEmpty(strings.get(0))) {
                        // "集合" is appended unless the title already contains it.
                        if (strings.get(0).indexOf("集合") >= 0) {
                            tvAlbumName.setText(strings.get(0));
                        } else {
                            tvAlbumName.setText(strings.get(0) + "集合");
                        }
                    }
                    // An empty count part leaves the count view with its current text.
                    if (!TextUtils.isEmpty(strings.get(1))) {
                        tvAlbumNum.setText(strings.get(1));
                    }
                } else {
                    // If the name cannot be split, the full name is used as the title, with a
                    // fixed count label.
                    tvAlbumName.setText(bannerItemBean.getName());
                    tvAlbumNum.setText("10套");
                }
            }
        } catch (Exception e) {

        }

        // Requests 500 by 373 pixels, the same ratio as the album cover layout.
        int w = 500;
        int h = w * 373 / 500;
        RoundedCorners roundedCorners = new RoundedCorners(3);
        RequestOptions options = new RequestOptions();
        options = RequestOptions.bitmapTransform(roundedCorners)
                .skipMemoryCache(true)//不做内存缓存
                .override(w, h)
                .diskCacheStrategy(DiskCacheStrategy.DATA)
                .error(R.mipmap.defalut_album_bg).placeholder(R.mipmap.defalut_album_bg);
        RequestOptions finalOptions1 = options;

        String imgUrl = ImgUtils.getSmallImgUrl(context, bannerItemBean.getImgUrl());
        Glide.with(context).load(imgUrl).apply(finalOptions1)
                .listener(new RequestListener<Drawable>() {
                    @Override
                    public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                        // On failure, the overload for `BannerItemBean` retries with the URL
                        // rewritten by `ImgUtils`.
                        loadUrl(bannerItemBean, finalOptions1, ivAlbumCover);
                        return false;
                    }

                    @Override
                    public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                        return false;
                    }
                })
                .into(ivAlbumCover);
    }

    /**
     * Set to true by the footer bind each time it starts the loading animation.
     */
    private boolean isLoadingFooter = false;

    private void loadUrl(CourseBean courseBean, RequestOptions options, ImageView iv) {
        // No retry is made when the stored URL already begins with the image base URL from
        // `SharedUtils`.
        if (courseBean.getImgUrl().startsWith(SharedUtils.getImgBaseUrl(context))) {
            return;
        }
        // Writes the rewritten URL back into the bean, which here is the object captured by the
        // Glide listener in `onBindViewHolder`.
        String orimgUrl = ImgUtils.getOrgiImgUrl(context, courseBean.getImgUrl());
        courseBean.setImgUrl(orimgUrl);
        String imgUrl = ImgUtils.getSmallImgUrl(context, orimgUrl);

        // Posting at the current uptime runs the load as soon as the looper is free. Using `iv` as
        // the token lets `onBindViewHolder` cancel the load with `removeCallbacksAndMessages`.
        handler.postAtTime(new Runnable() {
            @Override
            public void run() {
                ImgUtils.loadUrl(context, imgUrl, options, iv);
            }
        }, iv, SystemClock.uptimeMillis());
    }

    /**
     * Same retry steps as the course overload, applied to an album bean.
     */
    private void loadUrl(BannerItemBean bannerItemBean, RequestOptions options, ImageView iv) {
        if (bannerItemBean.getImgUrl().startsWith(SharedUtils.getImgBaseUrl(context))) {
            return;
        }
        String orimgUrl = ImgUtils.getOrgiImgUrl(context, bannerItemBean.getImgUrl());
        bannerItemBean.setImgUrl(orimgUrl);
        String imgUrl = ImgUtils.getSmallImgUrl(context, orimgUrl);

        handler.postAtTime(new Runnable() {
            @Override
            public void run() {
                ImgUtils.loadUrl(context, imgUrl, options, iv);
            }
        }, iv, SystemClock.uptimeMillis());
    }

    /**
     * Product covers use getListsImgUrl, not getSmallImgUrl. An empty URL shows the default
     * cover; nothing is loaded when the view is missing.
     */
    private void loadImg(ProductBean productBean, ImageView iv) {
        if (!TextUtils.isEmpty(productBean.getImgUrl()) && iv != null) {
            // Requests 450 by 540 pixels, the same ratio as the product cover layout.
            int w = 450;
            int h = w * 540 / 450;
            RoundedCorners roundedCorners = new RoundedCorners(3);
            RequestOptions options = new RequestOptions();
            options = RequestOptions.bitmapTransform(roundedCorners)
                    .skipMemoryCache(true)//不做内存缓存
                    .override(w, h)
                    .diskCacheStrategy(DiskCacheStrategy.DATA)
                    .error(R.mipmap.defalut_list_bg).placeholder(R.mipmap.defalut_list_bg);
            RequestOptions finalOptions = options;

            String imgUrl = ImgUtils.getListsImgUrl(context, productBean.getImgUrl());
            Glide.with(context).load(imgUrl).apply(finalOptions)
                    .listener(new RequestListener<Drawable>() {
                        @Override
                        public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                            loadUrl(productBean, finalOptions, iv);
                            return false;
                        }

                        @Override
                        public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                            return false;
                        }
                    })
                    .into(iv);
        } else if (iv != null) {
            Glide.with(context).clear(iv);
            iv.setImageResource(R.mipmap.defalut_list_bg);
        }
    }

    /**
     * Product retry: the same steps as the other overloads, but the final URL comes from
     * `getListsImgUrl`.
     */
    private void loadUrl(ProductBean productBean, RequestOptions options, ImageView iv) {
        if (productBean.getImgUrl().startsWith(SharedUtils.getImgBaseUrl(context))) {
            return;
        }
        String orimgUrl = ImgUtils.getOrgiImgUrl(context, productBean.getImgUrl());
        productBean.setImgUrl(orimgUrl);
        String imgUrl = ImgUtils.getListsImgUrl(context, orimgUrl);

        handler.postAtTime(new Runnable() {
            @Override
            public void run() {
                ImgUtils.loadUrl(context, imgUrl, options, iv);
            }
        }, iv, SystemClock.uptimeMillis());
    }

    @Override
    public int getItemCount() {
        // Always one more than the item rows, so an empty list still gets a single footer at
        // position 0.
        return (type == 4 ? listCollects.size() : (listCollects.size() / 2) + (listCollects.size() % 2 > 0 ? 1 : 0)) + 1;
    }

    /**
     * Only the views for the layout named by the item view's tag are looked up; all other fields
     * stay null.
     */
    public class CollectViewholder extends RecyclerView.ViewHolder {

        private View itemView;

        private LinearLayout llLoading;
        private RelativeLayout rlLoading;
        private ImageView ivLoading;
        private TextView tvLoading;


        private View viewLine;

        private LinearLayout llLeftAlbum;
        private ImageView ivLeftAlbumCover;
        private RelativeLayout rlLeftTopTag;
        private TextView tvLeftAlbumNum;
        private TextView tvLeftAlbumName;
        private LinearLayout llRightAlbum;
        private ImageView ivRightAlbumCover;
        private RelativeLayout rlRightTopTag;
        private TextView tvRightAlbumNum;
        private TextView tvRightAlbumName;

        private LinearLayout llCourse;
        private RelativeLayout rlCourseInfo;
        private ImageView ivCover;
        private TextView tvName;
        private TextView tvType;
        private TextView tvStudyNum;

        private LinearLayout llLeftProduct;
        private ImageView ivLeftCover;
        private TextView tvLeftName;
        private LinearLayout llRightProduct;
        private ImageView ivRightCover;
        private TextView tvRightName;

        public CollectViewholder(View itemView) {
            super(itemView);

            this.itemView = itemView;
            // Type 3 gets the album views, type 4 the course views, and any other non-footer type
            // falls through to the product views.
            if ((Integer) itemView.getTag() == FOOTER) {
                llLoading = itemView.findViewById(R.id.llLoading);
                rlLoading = itemView.findViewById(R.id.rlLoading);
                ivLoading = itemView.findViewById(R.id.ivLoading);
                tvLoading = itemView.findViewById(R.id.tvLoading);
            } else if ((Integer) itemView.getTag() == 3) {
                viewLine = itemView.findViewById(R.id.viewLine);


                llLeftAlbum = itemView.findViewById(R.id.llLeftAlbum);
                ivLeftAlbumCover = itemView.findViewById(R.id.ivLeftAlbumCover);
                rlLeftTopTag = itemView.findViewById(R.id.rlLeftTopTag);
                tvLeftAlbumNum = itemView.findViewById(R.id.tvLeftAlbumNum);
                tvLeftAlbumName = itemView.findViewById(R.id.tvLeftAlbumName);

                llRightAlbum = itemView.findViewById(R.id.llRightAlbum);
                ivRightAlbumCover = itemView.findViewById(R.id.ivRightAlbumCover);
                rlRightTopTag = itemView.findViewById(R.id.rlRightTopTag);
                tvRightAlbumNum = itemView.findViewById(R.id.tvRightAlbumNum);
                tvRightAlbumName = itemView.findViewById(R.id.tvRightAlbumName);
            } else if ((Integer) itemView.getTag() == 4) {
                viewLine = itemView.findViewById(R.id.viewLine);


                llCourse = itemView.findViewById(R.id.llCourse);
                rlCourseInfo = itemView.findViewById(R.id.rlCourseInfo);
                ivCover = itemView.findViewById(R.id.ivCover);
                tvName = itemView.findViewById(R.id.tvName);
                tvType = itemView.findViewById(R.id.tvType);
                tvStudyNum = itemView.findViewById(R.id.tvStudyNum);
            } else {
                viewLine = itemView.findViewById(R.id.viewLine);

                llLeftProduct = itemView.findViewById(R.id.llLeftProduct);
                ivLeftCover = itemView.findViewById(R.id.ivLeftCover);
                tvLeftName = itemView.findViewById(R.id.tvLeftName);
                llRightProduct = itemView.findViewById(R.id.llRightProduct);
                ivRightCover = itemView.findViewById(R.id.ivRightCover);
                tvRightName = itemView.findViewById(R.id.tvRightName);
            }
        }
    }

    @Override
    public void onClick(View v) {
        try {
            if (v.getId() == R.id.llCourse || v.getId() == R.id.llLeftProduct || v.getId() == R.id.llRightProduct || v.getId() == R.id.llLeftAlbum || v.getId() == R.id.llRightAlbum) {
                // The tag is a list index set during bind. The check below drops indices past the
                // end, such as the empty right half of an odd last row.
                int position = (int) v.getTag();
                if (onRecyclerViewListener != null && position >= 0 && position < listCollects.size()) {
                    // Reports code 8 for courses, 3 for albums and 5 otherwise, together with the
                    // original list element rather than the Gson copy.
                    onRecyclerViewListener.onItemClick(type == 4 ? 8 : type == 3 ? 3 : 5, listCollects.get(position));
                }
            }
        } catch (Exception e) {
        }
    }

}
