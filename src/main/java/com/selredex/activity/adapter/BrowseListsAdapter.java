/*
 * Feeds a RecyclerView with one browsing list laid out in one of three ways, chosen by the fixed
 * type: two products per row (type 2), two albums per row (type 3) or one course per row (type 4).
 * Each element of the untyped list is turned into the bean its layout needs by a Gson round trip,
 * and each row maps to list indices row*2 and row*2+1 in the paired layouts, or to the row itself
 * for courses. A loading footer always follows the last row, and setLoading switches what it
 * shows. Covers load through Glide; a failed load falls back to a loadUrl overload that posts a
 * retry on the shared Handler, keyed by the target ImageView, so a later bind of that holder can
 * cancel it. Cell clicks read the list index from the cell's tag and pass the raw list element,
 * with a code for the layout, to the OnRecyclerViewListener.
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
 * One adapter instance is the click listener for every cell, so onClick must recover which element
 * was hit from the clicked view's tag.
 */
public class BrowseListsAdapter extends RecyclerView.Adapter<BrowseListsAdapter.BrowseViewholder> implements View.OnClickListener {
    /**
     * The caller's list is kept by reference, not copied, so any change to it needs a matching
     * notify call before the next layout.
     */
    private List<Object> listBrowses = null;
    private Context context;
    private OnRecyclerViewListener onRecyclerViewListener;
    /**
     * Decides the layout, the row count and the click code for the whole lifetime of the adapter;
     * 4 means one element per row, and any other value pairs elements two per row.
     */
    private int type;
    /**
     * Built with the no-argument constructor, so it uses the Looper of the thread that creates the
     * adapter, which therefore needs one. Fallback image loads are posted here with their
     * ImageView as the token.
     */
    private Handler handler = new Handler();

    /**
     * Read only when the footer binds, to choose between its text and its animated image.
     */
    private Boolean isLoading = false;
    /**
     * Integer.MAX_VALUE is far from the layout codes 2, 3 and 4, so the footer view type cannot
     * clash with a content row.
     */
    private final static int FOOTER = Integer.MAX_VALUE;
    private boolean isLoadingFooter = false;

    /**
     * No work is done here; rows are built lazily from the stored list when the RecyclerView binds
     * them.
     */
    public BrowseListsAdapter(Context context, List<Object> listBrowses, OnRecyclerViewListener listener, int type) {
        this.listBrowses = listBrowses;
        this.context = context;
        onRecyclerViewListener = listener;
        this.type = type;
    }

    /**
     * 设置正在加载时的底部视图
     */
    public void setLoading(Boolean loading) {
        // Only a real change triggers a redraw, and only the footer row is redrawn, because no
        // content row reads this flag.
        if (isLoading != loading) {
            isLoading = loading;
            // The footer sits at index equal to the number of content rows: for type 4 that is the
            // list size; otherwise it is size rounded up to pairs, so 5 elements give rows 0 to 2
            // and the footer at 3.
            notifyItemChanged(type == 4 ? listBrowses.size() : (listBrowses.size() / 2 + (listBrowses.size() % 2 > 0 ? 1 : 0)));
        }
    }

    public Boolean isLoading() {
        return isLoading;
    }

    /**
     * 针对item进行定义判断
     */
    @Override
    public int getItemViewType(int position) {
        // Every content row gets the same view type, the adapter's own type, so only the footer
        // needs to be told apart.
        if (position == (type == 4 ? listBrowses.size() : (listBrowses.size() / 2 + (listBrowses.size() % 2 > 0 ? 1 : 0)))) { //判断是否设置为底部加载视图
            return FOOTER;
        } else {
            return type;
        }
    }

    @Override
    public BrowseViewholder onCreateViewHolder(ViewGroup viewGroup, int i) {
        // The view type picks the layout: the footer, the album pair for 3, the course row for 4,
        // and the product pair layout for any other value.
        View view;
        if (i == FOOTER) {
            view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.footer_loading, viewGroup, false);
        } else if (i == 3) {
            view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.album_browse_list_item, viewGroup, false);
        } else if (i == 4) {
            view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.course_item, viewGroup, false);
        } else {
            view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.product_browse_collect_lists_item, viewGroup, false);
        }
        // The view type is stored on the root view because the holder constructor reads it back to
        // decide which child views to look up.
        view.setTag(i);
        return new BrowseViewholder(view);
    }

    @Override
    public void onBindViewHolder(BrowseViewholder viewHolder, int position) {
        if (position == (type == 4 ? listBrowses.size() : (listBrowses.size() / 2 + (listBrowses.size() % 2 > 0 ? 1 : 0)))) { //判断是否设置为底部加载视图
            // The footer block is forced to a fixed 52dp height on every bind.
            LinearLayout.LayoutParams lpWidth = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT, (int) DisplayUtils.dp2px(context, 52));
            viewHolder.rlLoading.setLayoutParams(lpWidth);
            viewHolder.tvLoading.setText("已到底部");
            // The loading animation is started whenever this footer's drawable is not
            // already running.
            if (!((AnimationDrawable) viewHolder.ivLoading.getDrawable()).isRunning()) {
                AnimationDrawable animationDrawable = (AnimationDrawable) viewHolder.ivLoading.getDrawable();
                animationDrawable.start();
                isLoadingFooter = true;
            }

            // While isLoading is true the end-of-list text shows and the animated image is hidden;
            // when it is false the image shows and the text is hidden.
            if (isLoading) {
                viewHolder.tvLoading.setVisibility(View.VISIBLE);
                viewHolder.ivLoading.setVisibility(View.GONE);
            } else {
                viewHolder.tvLoading.setVisibility(View.GONE);
                viewHolder.ivLoading.setVisibility(View.VISIBLE);
            }
            // Under 10 elements the footer is made INVISIBLE rather than GONE, so it keeps its
            // 52dp of space but shows nothing.
            if (listBrowses.size() < 10){
                viewHolder.rlLoading.setVisibility(View.INVISIBLE);
            }else {
                viewHolder.rlLoading.setVisibility(View.VISIBLE);
            }
        } else {
            // The divider is hidden first on every bind because holders are recycled; otherwise a
            // holder first used for row 0 would keep its spacer at other rows.
            viewHolder.viewLine.setVisibility(View.GONE);
            // Only the first row shows the line, stretched to a 44dp spacer above the list.
            if (position == 0) {
                LinearLayout.LayoutParams lpWidth = new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.MATCH_PARENT, (int) DisplayUtils.dp2px(context, 44));
                viewHolder.viewLine.setLayoutParams(lpWidth);
                viewHolder.viewLine.setVisibility(View.VISIBLE);
            }
            if (type == 2) {
                // Each cell is half of the screen width less 47dp. For example, a 1080px screen at
                // 3x density gives (1080 - 141) / 2 = 469px wide and 469 * 540 / 450 = 562px tall,
                // the same 450:540 shape as the Glide override in loadImg.
                int width = (int) (BaseApplication.width - DisplayUtils.dp2px(context, 47)) / 2;
                LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
                        width, width * 540 / 450);
                viewHolder.ivLeftCover.setLayoutParams(lp);
                viewHolder.ivRightCover.setLayoutParams(lp);

                // Both cells start INVISIBLE and are shown only once an element is found, so the
                // right cell of an odd last row stays an empty gap that still takes up space.
                viewHolder.llLeftProduct.setVisibility(View.INVISIBLE);
                viewHolder.llRightProduct.setVisibility(View.INVISIBLE);
                // Cancels any fallback load still queued from the element this holder showed
                // before, so an old image cannot land on the reused view.
                handler.removeCallbacksAndMessages(viewHolder.ivLeftCover);
                handler.removeCallbacksAndMessages(viewHolder.ivRightCover);

                try {
                    // Row n shows elements 2n and 2n+1. Each index is checked against the list
                    // size, so the missing right element of an odd-sized list is skipped.
                    int lIndex = position * 2;
                    if (lIndex < listBrowses.size()) {
                        // Serialising to JSON and parsing back as ProductBean accepts any element
                        // whose fields match, such as a map or another bean type, and gives a
                        // fresh object; loadUrl's URL rewrite later changes only this copy.
                        ProductBean product = new Gson().fromJson(new Gson().toJson(listBrowses.get(lIndex)), ProductBean.class);
                        if (product != null) {
                            viewHolder.llLeftProduct.setVisibility(View.VISIBLE);
                            viewHolder.tvLeftName.setText(product.getTitle());
                            if (!TextUtils.isEmpty(product.getTitle())) {
                                FakeBoldUtils.setFakeBoldText(viewHolder.tvLeftName);
                            }
                            // loadImg returns without doing anything when the product has no image
                            // URL, so the cover keeps whatever it showed last.
                            loadImg(product, viewHolder.ivLeftCover);
                        }
                    }
                    int rIndex = position * 2 + 1;
                    if (rIndex < listBrowses.size()) {
                        ProductBean product = new Gson().fromJson(new Gson().toJson(listBrowses.get(rIndex)), ProductBean.class);
                        if (product != null) {
                            viewHolder.llRightProduct.setVisibility(View.VISIBLE);
                            viewHolder.tvRightName.setText(product.getTitle());
                            if (!TextUtils.isEmpty(product.getTitle())) {
                                FakeBoldUtils.setFakeBoldText(viewHolder.tvRightName);
                            }
                            loadImg(product, viewHolder.ivRightCover);
                        }
                    }
                } catch (Exception e) {

                }

                // These tags are the list indices that onClick reads back. They are set even when
                // the index is past the end of the list, and the range check in onClick handles
                // that case.
                viewHolder.llLeftProduct.setTag(position * 2);
                viewHolder.llRightProduct.setTag(position * 2 + 1);
                viewHolder.llLeftProduct.setOnClickListener(this);
                viewHolder.llRightProduct.setOnClickListener(this);
            }

            if (type == 3) {
                // The cells use the same half-width as the product layout, but the cover height
                // follows the 500:373 shape of the album image override; a 469px width gives 469 *
                // 373 / 500 = 349px.
                int width = (int) (BaseApplication.width - DisplayUtils.dp2px(context, 47)) / 2;
                RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
                        width, width * 373 / 500);
                viewHolder.ivLeftAlbumCover.setLayoutParams(lp);
                viewHolder.ivRightAlbumCover.setLayoutParams(lp);

                // The corner tag is a third of the cell width with a 184:172 shape, and the count
                // text sits 75/184 of that width above its bottom. With a 469px cell: 156px wide,
                // 145px tall, 63px bottom padding.
                RelativeLayout.LayoutParams tagLp = new RelativeLayout.LayoutParams(
                        width / 3, width / 3 * 172 / 184);
                viewHolder.rlLeftTopTag.setLayoutParams(tagLp);
                viewHolder.rlRightTopTag.setLayoutParams(tagLp);
                viewHolder.tvLeftAlbumNum.setLayoutParams(tagLp);
                viewHolder.tvRightAlbumNum.setLayoutParams(tagLp);
                viewHolder.tvLeftAlbumNum.setPadding(0, 0, 0, width / 3 * 75 / 184);
                viewHolder.tvRightAlbumNum.setPadding(0, 0, 0, width / 3 * 75 / 184);


                // Same rule as the product pair: hide both cells, then show each one only when its
                // element exists.
                viewHolder.llLeftAlbum.setVisibility(View.INVISIBLE);
                viewHolder.llRightAlbum.setVisibility(View.INVISIBLE);
                handler.removeCallbacksAndMessages(viewHolder.ivLeftAlbumCover);
                handler.removeCallbacksAndMessages(viewHolder.ivRightAlbumCover);

                try {
                    int lIndex = position * 2;
                    if (lIndex < listBrowses.size()) {
                        BannerItemBean banner = new Gson().fromJson(new Gson().toJson(listBrowses.get(lIndex)), BannerItemBean.class);
                        if (banner != null) {
                            viewHolder.llLeftAlbum.setVisibility(View.VISIBLE);
                            loadBannerItem(banner, viewHolder.tvLeftAlbumName, viewHolder.tvLeftAlbumNum, viewHolder.ivLeftAlbumCover);
                        }
                    }
                    int rIndex = position * 2 + 1;
                    if (rIndex < listBrowses.size()) {
                        BannerItemBean banner = new Gson().fromJson(new Gson().toJson(listBrowses.get(rIndex)), BannerItemBean.class);
                        if (banner != null) {
                            viewHolder.llRightAlbum.setVisibility(View.VISIBLE);
                            loadBannerItem(banner, viewHolder.tvRightAlbumName, viewHolder.tvRightAlbumNum, viewHolder.ivRightAlbumCover);
                        }
                    }
                } catch (Exception e) {

                }

                viewHolder.llLeftAlbum.setTag(position * 2);
                viewHolder.llRightAlbum.setTag(position * 2 + 1);
                viewHolder.llLeftAlbum.setOnClickListener(this);
                viewHolder.llRightAlbum.setOnClickListener(this);
            }

            if (type == 4) {
                // One course fills the screen less 44dp. The cover takes 11/31 of that width with
                // a 2:3 height-to-width ratio: 948px gives 336px by 224px.
                int width = (int) (BaseApplication.width - DisplayUtils.dp2px(context, 44));
                RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
                        width * 11 / 31, width * 11 * 300 / 31 / 450);
                lp.addRule(RelativeLayout.CENTER_HORIZONTAL);
                viewHolder.ivCover.setLayoutParams(lp);
                // The course holder owns one cover, so only one pending fallback needs cancelling.
                handler.removeCallbacksAndMessages(viewHolder.ivCover);

                // The info block gets the cover's height so the text beside the cover lines up
                // with it.
                LinearLayout.LayoutParams courseInfoLp = new LinearLayout.LayoutParams(
                        RelativeLayout.LayoutParams.MATCH_PARENT,
                        width * 11 * 300 / 31 / 450);
                viewHolder.rlCourseInfo.setLayoutParams(courseInfoLp);


                try {
                    // Courses map one to one onto rows, so the row index is the list index; the
                    // footer row never reaches this branch.
                    CourseBean course = new Gson().fromJson(new Gson().toJson(listBrowses.get(position)), CourseBean.class);

                    if (course != null) {
                        // An empty name sets the text to "" so a recycled holder does not keep the
                        // previous course's name.
                        if (!TextUtils.isEmpty(course.getName())) {
                            viewHolder.tvName.setText(course.getName());
                        } else {
                            viewHolder.tvName.setText("");
                        }
                        // A positive price shows in orange with a currency sign. Otherwise isVip
                        // == 1 gives the orange members-free label, and any other value gives the
                        // green free label.
                        if (course.getPrice() > 0) {
                            viewHolder.tvType.setTextColor(ContextCompat.getColor(context, R.color.colorThemeOrange));
                            viewHolder.tvType.setText("¥" + course.getPrice());
                        } else {
                            if (course.getIsVip() == 1) {
                                viewHolder.tvType.setTextColor(ContextCompat.getColor(context, R.color.colorThemeOrange));
                                viewHolder.tvType.setText("会员免费");
                            } else {
                                viewHolder.tvType.setTextColor(ContextCompat.getColor(context, R.color.colorThemeGreen));
                                viewHolder.tvType.setText("免费");
                            }

                        }

                        // The counts are joined into one string: the number of learners, three
                        // spaces, then the number of saves.
                        viewHolder.tvStudyNum.setText(course.getStuNum() + "人学习   " + course.getColNum() + "人收藏");
                    }

                    if (!TextUtils.isEmpty(course.getImgUrl())) {
                        // The small variant of the URL is tried first; onLoadFailed below turns to
                        // loadUrl for the fallback.
                        String sImgUrl = ImgUtils.getSmallImgUrl(context, course.getImgUrl());
                        RoundedCorners roundedCorners = new RoundedCorners(3);
                        // Rounded corners of 3px, no memory cache, a fixed 450x300 decode size and
                        // disk caching of the fetched source data; the default course image serves
                        // as both placeholder and error image.
                        RequestOptions options = RequestOptions.bitmapTransform(roundedCorners)
                                .skipMemoryCache(true)
                                .override(450, 300)
                                .diskCacheStrategy(DiskCacheStrategy.DATA)
                                .error(R.mipmap.defalut_course_item_bg)
                                .placeholder(R.mipmap.defalut_course_item_bg);
                        Glide.with(context).load(sImgUrl).apply(options).listener((new RequestListener<Drawable>() {
                            @Override
                            public boolean onLoadFailed(GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                                // 使用缩略图加载失败，加载原图
                                loadUrl(course, options, viewHolder.ivCover);
                                // Returning false lets Glide still show the error drawable while
                                // the fallback is posted.
                                return false;
                            }

                            @Override
                            public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                                return false;
                            }
                        })).into(viewHolder.ivCover);
                    }
                } catch (Exception e) {

                }

                viewHolder.llCourse.setTag(position);
                viewHolder.llCourse.setOnClickListener(this);
            }
        }
    }

    /**
     * 加载专辑封面图
     */
    private void loadBannerItem(BannerItemBean album, TextView tvAlbumName, TextView tvAlbumNum, ImageView ivAlbumCover) {
        // A null name leaves both text views untouched, but the cover below is still loaded.
        if (album.getName() != null) {
            try {
                List<String> listAlbum = StringUtils.getAlbumNameAndNum(album.getName());
                // Two or more parts from getAlbumNameAndNum mean the first is the name and the
                // second the count text. The "集合" suffix is added only when the name does not
                // already contain it.
                if (listAlbum != null && listAlbum.size() > 1) {
                    if (!TextUtils.isEmpty(listAlbum.get(0))) {
                        //匹配含"集合"字符的字符串
                        if (listAlbum.get(0).indexOf("集合") >= 0) {
                            tvAlbumName.setText(listAlbum.get(0));
                        } else {
                            tvAlbumName.setText(listAlbum.get(0) + "集合");
                        }
                    }
                    if (!TextUtils.isEmpty(listAlbum.get(1))) {
                        tvAlbumNum.setText(listAlbum.get(1));
                    }
                } else {
                    // When the name cannot be split, the whole name is shown with a fixed "10套"
                    // count.
                    tvAlbumName.setText(album.getName());
                    tvAlbumNum.setText("10套");
                }
            } catch (Exception ee) {

            }
        }
        RoundedCorners roundedCorners = new RoundedCorners(3);
        RequestOptions options = RequestOptions.bitmapTransform(roundedCorners)
                .skipMemoryCache(true)
                .override(500, 373)
                .diskCacheStrategy(DiskCacheStrategy.DATA)
                .error(R.mipmap.defalut_album_bg)
                .placeholder(R.mipmap.defalut_album_bg);
        // Unlike loadImg, there is no empty-URL check here, so the Glide request runs for every
        // album.
        String sImgUrl = ImgUtils.getSmallImgUrl(context, album.getImgUrl());
        Glide.with(context).load(sImgUrl).apply(options).listener((new RequestListener<Drawable>() {
            @Override
            public boolean onLoadFailed(GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                // 使用缩略图加载失败，加载原图
                loadUrl(album, options, ivAlbumCover);
                return false;
            }

            @Override
            public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                return false;
            }
        })).into(ivAlbumCover);
    }

    /**
     * Fallback after the small course image fails. It expects a non-null image URL and does
     * nothing when that URL already starts with the shared image base URL.
     */
    private void loadUrl(CourseBean course, RequestOptions options, ImageView iv) {
        String imgbaseUrl = SharedUtils.getImgBaseUrl(context);
        if (course.getImgUrl().startsWith(imgbaseUrl)) {
            return;
        }
        String imgUrl = ImgUtils.getOrgiImgUrl(context, course.getImgUrl());
        // The rewritten URL is stored on the bean so that the base-URL guard above stops any later
        // fallback for this same object.
        course.setImgUrl(imgUrl);
        String fimgUrl = ImgUtils.getSmallImgUrl(context, imgUrl);
        // Posting at the current uptime runs the load after the Glide callback returns. Using the
        // ImageView as token lets removeCallbacksAndMessages(iv) in onBindViewHolder drop it if
        // the holder is rebound first.
        handler.postAtTime(new Runnable() {
            @Override
            public void run() {
                ImgUtils.loadUrl(context, fimgUrl, options, iv);
            }
        }, iv, SystemClock.uptimeMillis());
    }

    /**
     * Same fallback as the course overload, for album covers. It expects a non-null image URL,
     * which loadBannerItem does not check first.
     */
    private void loadUrl(BannerItemBean albumItem, RequestOptions options, ImageView iv) {
        String imgbaseUrl = SharedUtils.getImgBaseUrl(context);
        if (albumItem.getImgUrl().startsWith(imgbaseUrl)) {
            return;
        }
        String imgUrl = ImgUtils.getOrgiImgUrl(context, albumItem.getImgUrl());
        albumItem.setImgUrl(imgUrl);
        String fimgUrl = ImgUtils.getSmallImgUrl(context, imgUrl);
        handler.postAtTime(new Runnable() {
            @Override
            public void run() {
                ImgUtils.loadUrl(context, fimgUrl, options, iv);
            }
        }, iv, SystemClock.uptimeMillis());
    }

    /**
     * Starts the cover load for one product cell. It skips an empty URL or a missing view, and on
     * failure hands off to the product loadUrl.
     */
    private void loadImg(ProductBean product, ImageView itemIv) {
        if (TextUtils.isEmpty(product.getImgUrl())) {
            return;
        }
        if (itemIv == null) {
            return;
        }
        RoundedCorners roundedCorners = new RoundedCorners(3);
        RequestOptions options = RequestOptions.bitmapTransform(roundedCorners)
                .skipMemoryCache(true)
                .override(450, 540)
                .diskCacheStrategy(DiskCacheStrategy.DATA)
                .error(R.mipmap.defalut_list_bg)
                .placeholder(R.mipmap.defalut_list_bg);
        // Products use the list-sized variant from getListsImgUrl rather than the small one used
        // for courses and albums.
        String imgUrl = ImgUtils.getListsImgUrl(context, product.getImgUrl());
        Glide.with(context).load(imgUrl).apply(options).listener((new RequestListener<Drawable>() {
            @Override
            public boolean onLoadFailed(GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                // 使用缩略图加载失败，加载原图
                loadUrl(product, options, itemIv);
                return false;
            }

            @Override
            public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                return false;
            }
        })).into(itemIv);
    }

    /**
     * Same guard and deferred retry as the other overloads, but the new URL is mapped through
     * getListsImgUrl to match loadImg.
     */
    private void loadUrl(ProductBean product, RequestOptions options, ImageView iv) {
        String imgbaseUrl = SharedUtils.getImgBaseUrl(context);
        if (product.getImgUrl().startsWith(imgbaseUrl)) {
            return;
        }

        String imgUrl = ImgUtils.getOrgiImgUrl(context, product.getImgUrl());
        product.setImgUrl(imgUrl);
        String fimgUrl = ImgUtils.getListsImgUrl(context, imgUrl);
        handler.postAtTime(new Runnable() {
            @Override
            public void run() {
                ImgUtils.loadUrl(context, fimgUrl, options, iv);
            }
        }, iv, SystemClock.uptimeMillis());
    }

    @Override
    public int getItemCount() {
        // Content rows plus one footer. An empty list gives 1, just the footer (hidden since there
        // are under 10 elements). Type 4 with 12 elements gives 13, and a paired type with 5
        // elements gives 3 + 1 = 4.
        return (type == 4 ? listBrowses.size() : (listBrowses.size() / 2 + (listBrowses.size() % 2 > 0 ? 1 : 0))) + 1;
    }

    @Override
    public void onClick(View v) {
        try {
            // Only the cell containers are handled; each carries an Integer list index set during
            // binding, and the unboxing cast below relies on that.
            if (v.getId() == R.id.llCourse
                    || v.getId() == R.id.llLeftProduct
                    || v.getId() == R.id.llRightProduct
                    || v.getId() == R.id.llLeftAlbum
                    || v.getId() == R.id.llRightAlbum) {
                int postion = (int) v.getTag();
                if (onRecyclerViewListener != null) {
                    // Drops indices past the end, such as the right cell of an odd last row.
                    if (postion >= 0 && postion < listBrowses.size()) {
                        // The listener gets 8 for courses, 3 for albums and 5 for any other type,
                        // along with the original list element, not the Gson copy made during
                        // binding.
                        onRecyclerViewListener.onItemClick((type == 4 ? 8 : (type == 3 ? 3 : 5)), listBrowses.get(postion));
                    }
                }
            }
        } catch (Exception e) {

        }
    }

    /**
     * Looks up only the child views of the layout it was built for; the fields of the other
     * layouts stay null, so binding must follow the same type split.
     */
    public class BrowseViewholder extends RecyclerView.ViewHolder {

        /**
         * Holds the same root view as the inherited RecyclerView.ViewHolder field of the same
         * name.
         */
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

        public BrowseViewholder(View itemView) {
            super(itemView);
            this.itemView = itemView;
            // The tag set in onCreateViewHolder decides which id set applies; the footer layout
            // has no divider, and the footer branch of binding never touches one.
            if ((int) (itemView.getTag()) == FOOTER) {
                llLoading = itemView.findViewById(R.id.llLoading);
                rlLoading = itemView.findViewById(R.id.rlLoading);
                ivLoading = itemView.findViewById(R.id.ivLoading);
                tvLoading = itemView.findViewById(R.id.tvLoading);
            } else if ((int) (itemView.getTag()) == 3) {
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

            } else if ((int) (itemView.getTag()) == 4) {
                viewLine = itemView.findViewById(R.id.viewLine);
                llCourse = itemView.findViewById(R.id.llCourse);
                rlCourseInfo = itemView.findViewById(R.id.rlCourseInfo);
                ivCover = itemView.findViewById(R.id.ivCover);
                tvName = itemView.findViewById(R.id.tvName);
                tvType = itemView.findViewById(R.id.tvType);
                tvStudyNum = itemView.findViewById(R.id.tvStudyNum);
            } else {
                // The fallback covers type 2 and any other non-footer type, matching the product
                // layout chosen in onCreateViewHolder.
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
}
