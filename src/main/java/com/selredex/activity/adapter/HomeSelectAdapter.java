/*
 * Drives a home-feed RecyclerView with a header at position 0 (image banner plus a row of menu
 * cells), a loading footer at the last position, and one row per entry of the SelectData list in
 * between, offset by one. getItemViewType picks the row kind, onCreateViewHolder inflates its
 * layout and tags the view with that kind, and SelectViewholder reads the tag to find only that
 * layout's views. onBindViewHolder fills each row: types 1 to 4 get a horizontal nested list with
 * its own adapter, and any other type shows up to two product cards whose covers load through
 * loadImg, with loadUrl as a fallback. Every tap is reported to the OnRecyclerViewListener with a
 * numeric type code and the tapped data.
 */
package com.selredex.activity.adapter;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.SystemClock;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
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
import com.selredex.activity.data.SelectData;
import com.selredex.activity.data.SelectItemData;
import com.selredex.activity.data.SelectItemProductData;
import com.selredex.activity.listener.OnRecyclerViewListener;
import cc.norsavio.utilslib.utils.FakeBoldUtils;
import com.selredex.activity.utils.ImgUtils;
import com.selredex.activity.utils.StringUtils;
import cn.cytara.sousuilib.base.BaseApplication;
import com.telririx.bklib.bean.BannerDataBean;
import com.telririx.bklib.bean.BannerItemBean;
import com.telririx.bklib.bean.MenuBean;
import com.telririx.bklib.bean.ProductBean;
import com.telririx.bklib.bean.ProductDataBean;
import com.telririx.bklib.utils.DisplayUtils;
import com.telririx.bklib.utils.SharedUtils;
import com.youth.banner.Banner;
import com.youth.banner.config.BannerConfig;
import com.youth.banner.config.IndicatorConfig;
import com.youth.banner.indicator.CircleIndicator;
import com.youth.banner.listener.OnBannerListener;
import com.youth.banner.util.BannerUtils;

import java.util.ArrayList;
import java.util.List;

public class HomeSelectAdapter extends RecyclerView.Adapter<HomeSelectAdapter.SelectViewholder> {
    /**
     * Used for dp conversion, Glide requests, menu views and the nested adapters; inflation uses
     * the parent's context instead.
     */
    private Context context;
    /**
     * Its list must never be null, because getItemCount, getItemViewType and onBindViewHolder all
     * read its size. The constructor ensures this, but setSelectData takes the list as given.
     */
    private SelectData selectData;
    private OnRecyclerViewListener onItemClickListener;
    /**
     * Replaced on every bind of a row other than type 5, so it only ever holds the manager of the
     * most recently bound nested list.
     */
    private LinearLayoutManager linearLayoutManager;
    /**
     * View-type codes. An item whose adapter type is above zero returns that value directly as its
     * view type, so item adapter types share this number space.
     */
    private static final int NONE = 0;
    private static final int HEADER = 1;
    private static final int FOOTER = 2;
    /**
     * Runs fallback image loads posted by loadUrl, each tagged with its target ImageView as token
     * so that binding can cancel pending loads for that view.
     */
    private Handler handler = new Handler();
    /**
     * Drives the footer: true shows the text label and hides the spinner, false does the reverse.
     */
    private Boolean isLoading = false;
    private boolean isLoadingFooter = false;
    /**
     * The banner list last handed to the header banner, compared by reference to detect when
     * selectData supplies a different list.
     */
    private List<BannerItemBean> bannerItems;

    public HomeSelectAdapter(Context context, SelectData selectData, OnRecyclerViewListener onItemClickListener) {
        this.context = context;
        this.onItemClickListener = onItemClickListener;
        // Replaces a null list with an empty one on the caller's SelectData object, so an empty
        // feed still has a header and a footer.
        if (selectData.getListItems() == null) {
            List<SelectItemData> listItems = new ArrayList<>();
            selectData.setListItems(listItems);
        }
        this.selectData = selectData;
    }

    public void setLoading(Boolean loading) {
        // The footer is redrawn only when the flag actually changes.
        if (isLoading != loading) {
            isLoading = loading;
            // The footer sits one past the last item. With 3 items the rows are 0 to 4 and the
            // footer is row 4.
            notifyItemChanged(selectData.getListItems().size() + 1);
        }
    }

    public Boolean isLoading() {
        return isLoading;
    }

    public void setSelectData(SelectData selectData) {
        // All rows are rebound. The banner keeps its adapter, and the header bind only swaps in
        // the new banner list if its reference differs.
        this.selectData = selectData;
        notifyDataSetChanged();
    }

    @Override
    public int getItemViewType(int position) {
        // Example with 3 items: position 0 is HEADER, positions 1 to 3 read items 0 to 2, and
        // position 4 is FOOTER. An item with adapter type zero or below falls through to NONE.
        if (position == 0) {
            return HEADER;
        } else if (position == selectData.getListItems().size() + 1) {
            return FOOTER;
        } else {
            if (selectData.getListItems().get(position - 1).getAdapterType() > 0) {
                return selectData.getListItems().get(position - 1).getAdapterType();
            }
        }
        return NONE;
    }

    @NonNull
    @Override
    public SelectViewholder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view;
        // NONE gets the two-product card layout, and any positive item adapter type gets the
        // titled nested-list layout.
        if (viewType == HEADER) {
            view = LayoutInflater.from(parent.getContext()).inflate(R.layout.select_header, parent, false);
        } else if (viewType == FOOTER) {
            view = LayoutInflater.from(parent.getContext()).inflate(R.layout.footer_loading, parent, false);
        } else if (viewType == NONE) {
            view = LayoutInflater.from(parent.getContext()).inflate(R.layout.select_item, parent, false);
        } else {
            view = LayoutInflater.from(parent.getContext()).inflate(R.layout.select_type_item, parent, false);
        }
        // The tag has to be set before the holder is built, since the SelectViewholder constructor
        // unboxes it to decide which views to look up.
        view.setTag(viewType);
        SelectViewholder holder = new SelectViewholder(view);
        return holder;
    }

    @Override
    public void onBindViewHolder(@NonNull SelectViewholder holder, int position) {
        if (position == 0) {
            if (selectData != null) {
                // The banner is built once per header holder; a rebind that finds an adapter
                // already set only hands it a banner list that has changed.
                if (selectData.getBannerItem() != null && null == holder.bannerLead.getAdapter()) {
                    bannerItems = selectData.getBannerItem();
                    // Banner width is screen width minus 32dp, and height keeps a 1036:379 ratio
                    // in integer math. For a width of 1000 px: 1000 * 379 / 1036 = 365.
                    int width = (int) (BaseApplication.width - DisplayUtils.dp2px(context, 32));
                    FrameLayout.LayoutParams bannerParam = new FrameLayout.LayoutParams(width, width * 379 / 1036);
                    holder.bannerLead.setLayoutParams(bannerParam);
                    BannerLeadAdapter bannerLeadAdapter = new BannerLeadAdapter(selectData.getBannerItem(), context);
                    // The banner does not auto-loop (the 5000 ms loop time has no effect while
                    // looping is off), shows a circle indicator 10dp above the bottom, and reports
                    // taps as code 6.
                    holder.bannerLead.setAdapter(bannerLeadAdapter).isAutoLoop(false)
                            .setLoopTime(5000).setIndicator(new CircleIndicator(context)).setIndicatorMargins
                                    (new IndicatorConfig.Margins(0, 0, BannerConfig.INDICATOR_MARGIN, BannerUtils.dp2px(10)))
                            .setOnBannerListener(new OnBannerListener() {
                                @Override
                                public void OnBannerClick(Object data, int position) {
                                    if (onItemClickListener != null) {
                                        // The banner list is read from selectData when the tap
                                        // happens, so the index refers to the data current at that
                                        // moment.
                                        onItemClickListener.onItemClick(6, selectData.getBannerItem().get(position));
                                    }
                                }
                            });
                } else if (selectData.getBannerItem() != null && bannerItems != selectData.getBannerItem()) {
                    bannerItems = selectData.getBannerItem();
                    holder.bannerLead.setDatas(selectData.getBannerItem());
                }
                // Menus are removed and rebuilt on every header bind, whether or not they changed.
                if (selectData.getMenus() != null) {
                    setMenus(holder.llMenus, selectData.getMenus());
                }
            }
        } else if (position == selectData.getListItems().size() + 1) {
            // The footer is 52dp tall, with a bottom margin of SelectCofig.tarHeight pixels.
            LinearLayout.LayoutParams layoutParam = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    (int) DisplayUtils.dp2px(context, 52));
            layoutParam.setMargins(0, 0, 0, SelectCofig.tarHeight);
            holder.rlLoading.setLayoutParams(layoutParam);
            holder.tvLoading.setText("已到底部");
            // The animation is started on each footer holder whose spinner is not yet running.
            if (!((AnimationDrawable) holder.ivLoading.getDrawable()).isRunning()) {
                AnimationDrawable animationDrawable = (AnimationDrawable) holder.ivLoading.getDrawable();
                animationDrawable.start();
                isLoadingFooter = true;
            }
            // When loading is on, the fixed bottom text replaces the spinner.
            if (isLoading) {
                holder.tvLoading.setVisibility(View.VISIBLE);
                holder.ivLoading.setVisibility(View.GONE);
            } else {
                holder.tvLoading.setVisibility(View.GONE);
                holder.ivLoading.setVisibility(View.VISIBLE);
            }
        } else {
            // Convert the adapter position to a list index, skipping the header.
            final int pos = position - 1;
            // tvTitle exists only in holders built from select_type_item, so NONE holders skip
            // this step.
            if (holder.tvTitle != null) {
                FakeBoldUtils.setFakeBoldText(holder.tvTitle);
            }
            //位置不能为空
            if (selectData.getListItems().get(pos) != null) {
                // Items other than type 5 are marked loaded on first bind, so a later bind of the
                // same item into the holder already showing it returns here and leaves its views.
                if (selectData.getListItems().get(pos).getLoad()
                        && holder.itemView.getTag(R.id.recyclerItems) == selectData.getListItems().get(pos)) {
                    return;
                }
                // Type 5 items skip the load mark, the keyed tag and a new layout manager. Every
                // other type gets a fresh horizontal LinearLayoutManager on each full bind.
                if (selectData.getListItems().get(pos).getType() != 5) {
                    selectData.getListItems().get(pos).setLoad(true);
                    // Stored under the R.id.recyclerItems key, so it does not overwrite the
                    // untyped tag that holds the view type.
                    holder.itemView.setTag(R.id.recyclerItems, selectData.getListItems().get(pos));
                    linearLayoutManager = new LinearLayoutManager(context, LinearLayoutManager
                            .HORIZONTAL, false);
                    holder.recyclerItems.setLayoutManager(linearLayoutManager);
                }
                // Passed to onMoreClick when tvMore is tapped. It stays null if the section's
                // payload is missing.
                Object data = null;//保存更多页需要请求的数据：更多按钮保存的数据
                if (selectData.getListItems().get(pos).getType() == 1) {//主题库
                    if (selectData.getListItems().get(pos).getTheme() != null) {
                        // An exception anywhere in this block ends it silently, so views after the
                        // failing step keep whatever they showed before.
                        try {
                            data = selectData.getListItems().get(pos).getTheme();
                            if (!TextUtils.isEmpty(selectData.getListItems().get(pos).getTheme().getTitle())) {
                                holder.tvTitle.setText(selectData.getListItems().get(pos).getTheme().getTitle());
                            }
                            if (selectData.getListItems().get(pos).getTheme().getData() != null) {
                                ThemeAdapter themeAdapter = new ThemeAdapter(context,
                                        selectData.getListItems().get(pos).getTheme().getData(), onItemClickListener);
                                holder.recyclerItems.setAdapter(themeAdapter);
                            }
                            // The total comes first, followed by a fixed unit label.
                            holder.tvMore.setText(selectData.getListItems().get(pos).getTheme().getTotal() + "个主题");
                        } catch (Exception e) {

                        }
                    }
                } else if (selectData.getListItems().get(pos).getType() == 2) {
                    ProductDataBean productData = selectData.getListItems().get(pos).getProductData();
                    if (productData != null) {
                        data = productData;
                        if (!TextUtils.isEmpty(productData.getTitle())) {
                            holder.tvTitle.setText(productData.getTitle());
                        }
                        // Product sections always show the same fixed label, with no count.
                        holder.tvMore.setText("查看更多");
                        if (productData.getData() != null) {
                            ProductsDataAdapter productsDataAdapter = new ProductsDataAdapter(context,
                                    productData.getData(), onItemClickListener);
                            holder.recyclerItems.setAdapter(productsDataAdapter);
                        }
                    }
                } else if (selectData.getListItems().get(pos).getType() == 3) {
                    BannerDataBean albumData = selectData.getListItems().get(pos).getAlbum();
                    if (albumData != null) {
                        data = albumData;
                        if (!TextUtils.isEmpty(albumData.getTitle())) {
                            holder.tvTitle.setText(albumData.getTitle());
                        }
                        try {
                            if (albumData.getData() != null) {
                                SelectAlbumAdapter selectAlbumAdapter = new SelectAlbumAdapter(context,
                                        albumData.getData(), onItemClickListener);
                                holder.recyclerItems.setAdapter(selectAlbumAdapter);
                            }
                            // Same pattern as the theme branch: total followed by a unit label,
                            // with exceptions ending the block silently.
                            holder.tvMore.setText(albumData.getTotal() + "个专辑");
                        } catch (Exception e) {

                        }
                    }
                } else if (selectData.getListItems().get(pos).getType() == 4) {
                    BannerItemBean series = selectData.getListItems().get(pos).getAlbumProducts();
                    if (series != null) {
                        data = series;
                        if (!TextUtils.isEmpty(series.getName())) {
                            try {
                                // With two or more entries, the first becomes the title and the
                                // second is prefixed to the template label. Otherwise the whole
                                // name is the title and a fixed count label is shown.
                                List<String> list = StringUtils.getAlbumNameAndNum(series.getName());
                                if (list != null && list.size() > 1) {
                                    if (!TextUtils.isEmpty(list.get(0))) {
                                        holder.tvTitle.setText(list.get(0));
                                    }
                                    if (!TextUtils.isEmpty(list.get(1))) {
                                        holder.tvMore.setText(list.get(1) + "模板");
                                    }
                                } else {
                                    holder.tvTitle.setText(series.getName());
                                    holder.tvMore.setText("10套模板");
                                }
                            } catch (Exception e) {

                            }
                        }
                        // The nested list is filled even when the name is empty and the title
                        // views were left untouched.
                        if (series.getData() != null) {
                            AlbumDataAdapter albumDataAdapter = new AlbumDataAdapter(context, series.getData(), onItemClickListener);
                            holder.recyclerItems.setAdapter(albumDataAdapter);
                        }
                    }
                } else { //活动样式
                    // The load mark is cleared, so the early return above never fires for these
                    // items and every bind rebuilds the cards. This branch uses views that only
                    // NONE holders find, so it relies on these items having an adapter type of
                    // zero or below.
                    selectData.getListItems().get(pos).setLoad(false);
                    // The title row stays hidden unless the product block has a non-empty title.
                    holder.rlSelectTitle.setVisibility(View.GONE);
                    SelectItemProductData selectItemProductData = selectData.getListItems().get(pos).getProduct();
                    if (selectItemProductData != null) {
                        if (!TextUtils.isEmpty(selectItemProductData.getTitle())) {
                            holder.rlSelectTitle.setVisibility(View.VISIBLE);
                            holder.tvSelectTitle.setText(selectItemProductData.getTitle());
                            FakeBoldUtils.setFakeBoldText(holder.tvSelectTitle);
                            holder.tvSelectMore.setText("查看更多");
                        }
                        //初始化先都隐藏
                        holder.llLeftProduct.setVisibility(View.INVISIBLE);
                        holder.llRightProduct.setVisibility(View.INVISIBLE);
                        // Cancels any fallback load still queued for these ImageViews, so a load
                        // for a product shown earlier in this recycled holder cannot land on the
                        // new one.
                        handler.removeCallbacksAndMessages(holder.ivLeftCover);
                        handler.removeCallbacksAndMessages(holder.ivRightCover);
                        //设置封面显示的尺寸
                        int imgWidth = (int) ((BaseApplication.width - DisplayUtils.dp2px(context, 47)) / 2);
                        LinearLayout.LayoutParams coverParam = new LinearLayout.LayoutParams(imgWidth, imgWidth * 540 / 450);
                        holder.ivLeftCover.setLayoutParams(coverParam);
                        holder.ivRightCover.setLayoutParams(coverParam);
                        if (selectItemProductData.getProducts() != null) {
                            if (selectItemProductData.getProducts().size() > 0) {//左边部分
                                holder.llLeftProduct.setVisibility(View.VISIBLE);
                                // Only the first two products are shown, the first on the left and
                                // the second on the right. Any further entries are ignored.
                                ProductBean productBean = selectItemProductData.getProducts().get(0);
                                if (productBean != null) {
                                    if (!TextUtils.isEmpty(productBean.getTitle())) {
                                        holder.tvLeftName.setText(productBean.getTitle());
                                        FakeBoldUtils.setFakeBoldText(holder.tvLeftName);
                                    } else {
                                        holder.tvLeftName.setText("");
                                    }
                                    loadImg(productBean, holder.ivLeftCover);
                                    holder.llLeftProduct.setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            if (onItemClickListener != null) {
                                                // Reports the item's type, read from selectData when
                                                // the tap happens, together with the product bound
                                                // here.
                                                onItemClickListener.onItemClick(selectData.getListItems().get(pos).getType(), productBean);
                                            }
                                        }
                                    });
                                }
                            }
                            if (selectItemProductData.getProducts().size() > 1) {//右边部分设置数据填充
                                holder.llRightProduct.setVisibility(View.VISIBLE);
                                ProductBean productBean = selectItemProductData.getProducts().get(1);
                                if (productBean != null) {
                                    if (!TextUtils.isEmpty(productBean.getTitle())) {
                                        holder.tvRightName.setText(productBean.getTitle());
                                        FakeBoldUtils.setFakeBoldText(holder.tvRightName);
                                    } else {
                                        holder.tvRightName.setText("");
                                    }
                                    loadImg(productBean, holder.ivRightCover);
                                    holder.llRightProduct.setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            if (onItemClickListener != null) {
                                                onItemClickListener.onItemClick(selectData.getListItems().get(pos).getType(), productBean);
                                            }
                                        }
                                    });
                                }
                            }
                        }
                    }
                    // The activity-style "more" tap always reports null data, unlike tvMore in the
                    // other row types.
                    holder.tvSelectMore.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (onItemClickListener != null) {
                                onItemClickListener.onMoreClick(selectData.getListItems().get(pos).getType(), null);
                            }
                        }
                    });
                }
                // tvMore exists only in select_type_item holders, which is why type 5 is excluded
                // here.
                if (selectData.getListItems().get(pos).getType() != 5) {
                    // Copied into a local variable because the listener can only capture
                    // effectively final locals, and data is reassigned above.
                    Object finalData = data;
                    holder.tvMore.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (onItemClickListener != null) {
                                onItemClickListener.onMoreClick(selectData.getListItems().get(pos).getType(), finalData);
                            }
                        }
                    });
                }
            }
        }
    }

    /**
     * Loads a product cover with 3 px rounded corners, decoded at 450x540, skipping the memory
     * cache but caching source data on disk. The default background serves as both placeholder and
     * error image.
     */
    private void loadImg(ProductBean productBean, ImageView imageView) {
        if (!TextUtils.isEmpty(productBean.getImgUrl()) && imageView != null) {
            RoundedCorners roundedCorners = new RoundedCorners(3);
            RequestOptions options = new RequestOptions();
            options = options.bitmapTransform(roundedCorners).skipMemoryCache(true).override(450, 540)
                    .diskCacheStrategy(DiskCacheStrategy.DATA).error(R.mipmap.defalut_list_bg).placeholder
                            (R.mipmap.defalut_list_bg);
            // The stored URL is turned into a list-size URL before loading. The fallback below
            // starts again from the stored URL, not from this one.
            String imgUrl = ImgUtils.getListsImgUrl(context, productBean.getImgUrl());
            final RequestOptions finalRequestOptions = options;
            Glide.with(context).load(imgUrl).apply(options).listener(new RequestListener<Drawable>() {
                @Override
                public boolean onLoadFailed(GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                    // On failure the fallback is queued, and returning false still lets Glide show
                    // the error drawable until the fallback replaces it.
                    loadUrl(productBean, finalRequestOptions, imageView);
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

    private void loadUrl(ProductBean productBean, RequestOptions options, ImageView imageView) {
        // No fallback is tried when the stored URL already begins with the image base URL.
        if (productBean.getImgUrl().startsWith(SharedUtils.getImgBaseUrl(context))) {
            return;
        }
        String imgUrl = ImgUtils.getOrgiImgUrl(context, productBean.getImgUrl());
        // The rewritten URL is written back into the product bean, so later binds and later
        // failures start from it.
        productBean.setImgUrl(imgUrl);
        String fimgUrl = ImgUtils.getListsImgUrl(context, imgUrl);
        // Posted with the ImageView as token at the current uptime. It runs on a later turn of the
        // handler's looper and can still be cancelled by removeCallbacksAndMessages with that
        // view.
        handler.postAtTime(new Runnable() {
            @Override
            public void run() {
                ImgUtils.loadUrl(context, fimgUrl, options, imageView);
            }
        }, imageView, SystemClock.uptimeMillis());
    }

    /**
     * Builds one tappable cell per menu, an icon over a label, in llMenus (emptied first, as the
     * header is bound again). A menu without an icon URL still gets an ImageView, left without an
     * image.
     */
    private void setMenus(LinearLayout llMenus, List<MenuBean> menus) {
        if (llMenus == null || menus == null) {
            return;
        }
        llMenus.removeAllViews();
        // Any number of menus is laid out in one row, with no limit applied here.
        int menuSize = menus.size();
        //设置菜单宽度
        int itemWidth = (int) ((BaseApplication.width - DisplayUtils.dp2px(context, 20)) / 4);
        for (int i = 0; i < menuSize; i++) {
            RelativeLayout rlMenu = new RelativeLayout(context);
            rlMenu.setBackgroundResource(R.drawable.btn_touch_selector);
            LinearLayout.LayoutParams rlParam = new LinearLayout.LayoutParams(itemWidth,
                    LinearLayout.LayoutParams.WRAP_CONTENT);
            rlMenu.setLayoutParams(rlParam);

            LinearLayout llMenu = new LinearLayout(context);
            llMenu.setOrientation(LinearLayout.VERTICAL);
            llMenu.setGravity(Gravity.CENTER_HORIZONTAL);
            RelativeLayout.LayoutParams itemParam = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT);
            itemParam.addRule(RelativeLayout.CENTER_IN_PARENT);
            // 12dp above and below the icon-and-label column, centred inside the touch-feedback
            // cell.
            itemParam.setMargins(0, (int) DisplayUtils.dp2px(context, 12), 0, (int) DisplayUtils.dp2px(context, 12));
            llMenu.setLayoutParams(itemParam);
            rlMenu.addView(llMenu);

            ImageView ivMenu = new ImageView(context);
            if (!TextUtils.isEmpty(menus.get(i).getIcoUrl())) {
                // The icon is shown at 45dp square, while Glide decodes it at 158x156 px.
                int iconWidth = (int) DisplayUtils.dp2px(context, 45);
                LinearLayout.LayoutParams LLParam = new LinearLayout.LayoutParams(iconWidth, iconWidth);
                ivMenu.setLayoutParams(LLParam);
                RequestOptions options = new RequestOptions().skipMemoryCache(true)
                        .override(158, 156).diskCacheStrategy(DiskCacheStrategy.DATA);
                Glide.with(context).load(menus.get(i).getIcoUrl()).apply(options).into(ivMenu);
            }
            llMenu.addView(ivMenu);

            TextView tvMenu = new TextView(context);
            tvMenu.setTextColor(ContextCompat.getColor(context, R.color.color333));
            tvMenu.setLetterSpacing(0.02f);//设置文字间距
            tvMenu.setTextSize(12);
            tvMenu.setGravity(Gravity.CENTER);
            LinearLayout.LayoutParams tvParam = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout
                    .LayoutParams.WRAP_CONTENT);
            tvParam.setMargins(0, (int) DisplayUtils.dp2px(context, 6), 0, 0);
            tvMenu.setLayoutParams(tvParam);
            // A menu without a name keeps an empty TextView, so the cell height stays the same.
            if (!TextUtils.isEmpty(menus.get(i).getName())) {
                tvMenu.setText(menus.get(i).getName());
            }
            llMenu.addView(tvMenu);
            llMenus.addView(rlMenu);

            // Copied for capture by the listener, since the loop index changes on every pass.
            int finalI = i;
            rlMenu.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (onItemClickListener != null) {
                        // Menu taps are reported through onMoreClick with code 7 and the tapped
                        // MenuBean.
                        onItemClickListener.onMoreClick(7, menus.get(finalI));
                    }
                }
            });
        }
    }

    @Override
    public int getItemCount() {
        // Two extra rows, for the header and the footer. An empty list gives 2 rows, with the
        // footer at position 1.
        return selectData.getListItems().size() + 2;
    }


    /**
     * Holds only the views of its own layout, chosen by the view-type tag. The fields of the other
     * layouts stay null, which is why binding must match each position to the right holder kind.
     */
    public class SelectViewholder extends RecyclerView.ViewHolder {
        private Banner bannerLead;
        private LinearLayout llMenus;
        private LinearLayout llLoading;
        private RelativeLayout rlLoading;
        private ImageView ivLoading;
        private TextView tvLoading;
        private RelativeLayout rlSelectTitle;
        private TextView tvSelectTitle;
        private TextView tvSelectMore;
        private LinearLayout llLeftProduct;
        private ImageView ivLeftCover;
        private TextView tvLeftName;
        private LinearLayout llRightProduct;
        private ImageView ivRightCover;
        private TextView tvRightName;
        private RecyclerView recyclerItems;
        private TextView tvTitle;
        private TextView tvMore;
        /**
         * Set to the same view as the inherited itemView field.
         */
        private View itemView;

        public SelectViewholder(@NonNull View itemView) {
            super(itemView);
            this.itemView = itemView;
            // Unboxing the tag throws if it is missing, so the holder can only be built after
            // onCreateViewHolder has tagged the view.
            if ((int) itemView.getTag() == HEADER) {
                bannerLead = itemView.findViewById(R.id.bannerLead);
                llMenus = itemView.findViewById(R.id.llMenus);
            } else if ((int) itemView.getTag() == FOOTER) {
                llLoading = itemView.findViewById(R.id.llLoading);
                rlLoading = itemView.findViewById(R.id.rlLoading);
                ivLoading = itemView.findViewById(R.id.ivLoading);
                tvLoading = itemView.findViewById(R.id.tvLoading);
            } else if ((int) itemView.getTag() == NONE) {
                rlSelectTitle = itemView.findViewById(R.id.rlSelectTitle);
                tvSelectTitle = itemView.findViewById(R.id.tvSelectTitle);
                tvSelectMore = itemView.findViewById(R.id.tvSelectMore);
                llLeftProduct = itemView.findViewById(R.id.llLeftProduct);
                ivLeftCover = itemView.findViewById(R.id.ivLeftCover);
                tvLeftName = itemView.findViewById(R.id.tvLeftName);
                llRightProduct = itemView.findViewById(R.id.llRightProduct);
                ivRightCover = itemView.findViewById(R.id.ivRightCover);
                tvRightName = itemView.findViewById(R.id.tvRightName);
            } else {
                recyclerItems = itemView.findViewById(R.id.recyclerItems);
                tvTitle = itemView.findViewById(R.id.tvTitle);
                tvMore = itemView.findViewById(R.id.tvMore);
            }
        }
    }
}
