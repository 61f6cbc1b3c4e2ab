/*
 * Builds a vertical feed from a TabItemData list, plus one footer row that switches between a text
 * label and a loading animation according to the loading flag. Type 1 and 4 items become
 * horizontally scrolling rows backed by ThemeAdapter or AlbumDataAdapter. All other types use the
 * product layout, where type 5 fills up to two product cards with Glide-loaded covers. Card and
 * "more" taps go to the shared OnRecyclerViewListener. A failed cover load retries through a
 * rewritten URL posted on the adapter's Handler, using the ImageView as the token so that a rebind
 * can cancel it.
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
import com.selredex.activity.data.TabItemData;
import com.selredex.activity.listener.OnRecyclerViewListener;
import cc.norsavio.utilslib.utils.FakeBoldUtils;
import com.selredex.activity.utils.ImgUtils;
import com.selredex.activity.utils.StringUtils;
import cn.cytara.sousuilib.base.BaseApplication;
import com.telririx.bklib.bean.ProductBean;
import com.telririx.bklib.utils.DisplayUtils;
import com.telririx.bklib.utils.SharedUtils;

import java.util.List;

public class HomeTabsAdapter extends RecyclerView.Adapter<HomeTabsAdapter.TabViewholder> {

    private Context context;
    /**
     * View type for rows that use the product layout. Any type above it means the theme or album
     * row layout.
     */
    private static final int NONE = 0;
    private List<TabItemData> listTabItems;
    private OnRecyclerViewListener onItemClickListener;
    /**
     * Kept apart from the position-based types, which never exceed the list size.
     */
    private static final int FOOTER = Integer.MAX_VALUE;
    /**
     * Replaced on every bind of a type 1 or 4 row, so this field holds only the most recent
     * manager.
     */
    private LinearLayoutManager linearLayoutManager;
    /**
     * Bound to the looper of the thread that built the adapter. Fallback image loads are posted
     * here with their ImageView as the token.
     */
    private Handler handler = new Handler();

    /**
     * When true, the footer shows its text and hides the animation image. When false, it does the
     * reverse.
     */
    private Boolean isLoading = false;
    /**
     * Set once a footer animation has been started.
     */
    private boolean isLoadingFooter = false; //第一次

    /**
     * The list is kept by reference, so the caller's later changes show after the next notify
     * call.
     */
    public HomeTabsAdapter(Context context, List<TabItemData> listTabItems, OnRecyclerViewListener onItemClickListener) {
        this.context = context;
        this.onItemClickListener = onItemClickListener;
        this.listTabItems = listTabItems;
    }

    /**
     * Only the footer row, at index listTabItems.size(), is refreshed, and only when the value
     * actually changes.
     */
    public void setLoading(Boolean loading) {
        if (isLoading != loading) {
            isLoading = loading;
            notifyItemChanged(listTabItems.size());
        }
    }

    public Boolean isLoading() {
        return isLoading;
    }

    @Override
    public int getItemViewType(int position) {
        // The footer sits one past the last data item, matching the extra row that getItemCount
        // adds.
        if (position == listTabItems.size()) {
            return FOOTER;
        }
        if (listTabItems.get(position).getType() == 1 || listTabItems.get(position).getType() == 4) {
            // Each type 1 or 4 row gets a type unique to its position, and never NONE, so a holder
            // for such a row is only reused at that same position. For example, position 0 gives
            // type 1 and position 3 gives type 4.
            return position + 1;
        }
        return NONE;
    }

    @Override
    public TabViewholder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v;
        if (viewType == FOOTER) {
            v = LayoutInflater.from(parent.getContext()).inflate(R.layout.footer_loading, parent, false);
        } else if (viewType > NONE) {
            v = LayoutInflater.from(parent.getContext()).inflate(R.layout.home_album_item, parent, false);
        } else {
            v = LayoutInflater.from(parent.getContext()).inflate(R.layout.tab_product_item, parent, false);
        }
        // The view type is stored as the tag because TabViewholder's constructor reads it to
        // decide which views to look up.
        v.setTag(viewType);
        return new TabViewholder(v);
    }


    @Override
    public void onBindViewHolder(TabViewholder holder, final int position) {
        if (position == listTabItems.size()) {
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, (int) DisplayUtils.dp2px(context, 52));
            params.setMargins(0, 0, 0, SelectCofig.tarHeight);
            holder.rlLoading.setLayoutParams(params);
            holder.tvLoading.setText("已到底部");
            // The loading animation is started whenever this footer's drawable is not
            // already running.
            if (!((AnimationDrawable) holder.ivLoading.getDrawable()).isRunning()) {
                ((AnimationDrawable) holder.ivLoading.getDrawable()).start();
                isLoadingFooter = true;
            }
            if (isLoading) {
                holder.tvLoading.setVisibility(View.VISIBLE);
                holder.ivLoading.setVisibility(View.GONE);
            } else {
                holder.tvLoading.setVisibility(View.GONE);
                holder.ivLoading.setVisibility(View.VISIBLE);
            }
            return;
        }
        // Visibility is reset on every bind because holders are recycled. Only the first row hides
        // its divider.
        holder.viewLine.setVisibility(View.VISIBLE);
        if (position == 0) {
            holder.viewLine.setVisibility(View.GONE);
        }
        // The title row starts hidden and is shown only when the item has a non-empty title.
        holder.rlTitle.setVisibility(View.GONE);

        final TabItemData tabItemData = listTabItems.get(position);
        // A null item keeps the reset divider state and hidden title, and gets no click handling.
        if (tabItemData != null) {
            if (!TextUtils.isEmpty(tabItemData.getTitle())) {
                holder.rlTitle.setVisibility(View.VISIBLE);
                FakeBoldUtils.setFakeBoldText(holder.tvTitle);
            }
            // The loaded flag, set further down only for type 1 and 4, makes later binds stop
            // here. The holder keeps whatever text, adapter and listeners it already has.
            if (tabItemData.isLoad()) return;
            if (tabItemData.getType() == 1 || tabItemData.getType() == 4) {

                // A fresh horizontal layout manager is created on each bind, since a RecyclerView
                // cannot share one manager with another.
                linearLayoutManager = new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false);
                holder.recyclerItems.setLayoutManager(linearLayoutManager);

                if (tabItemData.getType() == 1) {
                    if (!TextUtils.isEmpty(tabItemData.getTitle())) {
                        holder.tvTitle.setText(tabItemData.getTitle());
                    }
                    if (tabItemData.getThemes() != null) {
                        ThemeAdapter adapter = new ThemeAdapter(context, tabItemData.getThemes(), onItemClickListener);
                        holder.recyclerItems.setAdapter(adapter);
                        // For example, 3 themes sets the label to "3个主题".
                        holder.tvMore.setText(tabItemData.getThemes().size() + "个主题");
                    }
                }
                if (tabItemData.getType() == 4 && tabItemData.getAlbum() != null) {
                    if (!TextUtils.isEmpty(tabItemData.getAlbum().getName())) {
                        // Any exception in this block is caught and ignored, which leaves the
                        // title and count labels with their earlier text.
                        try {
                            List<String> listData = StringUtils.getAlbumNameAndNum(tabItemData.getAlbum().getName());
                            // With at least two parts returned, part 0 becomes the title and part
                            // 1 becomes the count shown before "模板".
                            if (listData != null && listData.size() > 1) {
                                if (!TextUtils.isEmpty(listData.get(0))) {
                                    holder.tvTitle.setText(listData.get(0));
                                }
                                if (!TextUtils.isEmpty(listData.get(1))) {
                                    holder.tvMore.setText(listData.get(1) + "模板");
                                }
                            } else {
                                // Otherwise the whole name is the title, and the count comes from
                                // the album data size, or a fixed 10 when there is no data.
                                holder.tvTitle.setText(tabItemData.getAlbum().getName());
                                if (tabItemData.getAlbum().getData() != null) {
                                    holder.tvMore.setText(tabItemData.getAlbum().getData().size() + "套模板");
                                } else {
                                    holder.tvMore.setText("10套模板");
                                }
                            }
                        } catch (Exception e) {

                        }
                    }
                    if (tabItemData.getAlbum().getData() != null) {
                        AlbumDataAdapter adapter = new AlbumDataAdapter(context, tabItemData.getAlbum().getData(), onItemClickListener);
                        holder.recyclerItems.setAdapter(adapter);
                    }
                }
                // The row is marked loaded only after its content is set. Type 5 items are never
                // marked here.
                tabItemData.setLoad(true);
            }
            // Type 5 items always reach this point with the product layout, because
            // getItemViewType maps them to NONE.
            if (tabItemData.getType() == 5) {
                // The divider is shown only when the item has a title.
                holder.viewLine.setVisibility(View.GONE);
                if (!TextUtils.isEmpty(tabItemData.getTitle())) {
                    holder.tvTitle.setText(tabItemData.getTitle());
                    holder.tvMore.setText("查看更多");
                    holder.viewLine.setVisibility(View.VISIBLE);
                }

                // Both cards start invisible, and any fallback load still pending for these
                // ImageViews is removed. This stops a recycled cover from receiving the previous
                // product's image.
                holder.llLeftProduct.setVisibility(View.INVISIBLE);
                holder.llRightProduct.setVisibility(View.INVISIBLE);
                handler.removeCallbacksAndMessages(holder.ivLeftCover);
                handler.removeCallbacksAndMessages(holder.ivRightCover);

                // Each cover is half of BaseApplication.width minus 47dp, with a 450:540 shape.
                // For example, 1080px with 47dp = 141px gives (1080 - 141) / 2 = 469 wide and 469
                // * 540 / 450 = 562 high.
                int width = (int) (BaseApplication.width - DisplayUtils.dp2px(context, 47)) / 2;
                int height = width * 540 / 450;
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(width, height);
                holder.ivLeftCover.setLayoutParams(params);
                holder.ivRightCover.setLayoutParams(params);

                // Product 0 fills the left card and product 1 the right card, and any further
                // products are ignored. A null entry leaves its card visible but keeps its old
                // text and cover.
                if (tabItemData.getProducts() != null) {
                    if (tabItemData.getProducts().size() > 0) {
                        holder.llLeftProduct.setVisibility(View.VISIBLE);
                        ProductBean product = tabItemData.getProducts().get(0);
                        if (product != null) {
                            if (!TextUtils.isEmpty(product.getTitle())) {
                                holder.tvLeftName.setText(product.getTitle());
                                FakeBoldUtils.setFakeBoldText(holder.tvLeftName);
                            } else {
                                holder.tvLeftName.setText("");
                            }
                            loadImg(product, holder.ivLeftCover);
                            holder.llLeftProduct.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    if (onItemClickListener != null) {
                                        // Card taps always report type 5 together with the tapped
                                        // product.
                                        onItemClickListener.onItemClick(5, product);
                                    }
                                }
                            });
                        }
                    }
                    if (tabItemData.getProducts().size() > 1) {
                        holder.llRightProduct.setVisibility(View.VISIBLE);
                        final ProductBean product = tabItemData.getProducts().get(1);
                        if (product != null) {
                            if (!TextUtils.isEmpty(product.getTitle())) {
                                holder.tvRightName.setText(product.getTitle());
                                FakeBoldUtils.setFakeBoldText(holder.tvRightName);
                            } else {
                                holder.tvRightName.setText("");
                            }
                            loadImg(product, holder.ivRightCover);
                            holder.llRightProduct.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    if (onItemClickListener != null) {
                                        onItemClickListener.onItemClick(5, product);
                                    }
                                }
                            });
                        }
                    }
                }
            }
            // The more label reports the item's type, and passes the album only for type 4.
            holder.tvMore.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (onItemClickListener != null) {
                        onItemClickListener.onMoreClick(tabItemData.getType(),
                                tabItemData.getType() == 4 ? tabItemData.getAlbum() : null);
                    }
                }
            });
        }
    }

    /**
     * Loads a product cover with rounded corners. An empty URL shows the default cover; nothing
     * happens when the view is null.
     */
    private void loadImg(final ProductBean data, final ImageView iv) {
        if (!TextUtils.isEmpty(data.getImgUrl()) && iv != null) {
            // The radius is 3 pixels. Decoding at 450 by 540 matches the cover shape set in
            // onBindViewHolder, and DATA keeps only the source bytes on disk.
            RoundedCorners roundedCorners = new RoundedCorners(3);
            RequestOptions options = new RequestOptions();
            options = RequestOptions.bitmapTransform(roundedCorners)
                    .skipMemoryCache(true)
                    .override(450, 540)
                    .diskCacheStrategy(DiskCacheStrategy.DATA)
                    .error(R.mipmap.defalut_list_bg)
                    .placeholder(R.mipmap.defalut_list_bg);

            // Only the derived list URL is loaded here. The product's own URL stays unchanged
            // until the fallback rewrites it.
            String imgUrl = ImgUtils.getListsImgUrl(context, data.getImgUrl());
            final RequestOptions finalOptions = options;
            Glide.with(context).load(imgUrl)
                    .apply(options)
                    .listener(new RequestListener<Drawable>() {
                        @Override
                        public boolean onLoadFailed(GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                            // On failure, the fallback runs with the same options. Returning false
                            // still lets Glide show the error drawable.
                            loadUrl(data, finalOptions, iv);
                            return false;
                        }

                        @Override
                        public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                            // Returning false lets Glide put the resource into the view as usual.
                            return false;
                        }
                    }).into(iv);

        } else if (iv != null) {
            // Clearing cancels any request still running for this view, so a late result cannot
            // overwrite the default cover.
            Glide.with(context).clear(iv);
            iv.setImageResource(R.mipmap.defalut_list_bg);
        }
    }

    /**
     * No retry happens when the product URL already starts with the shared image base URL.
     * Otherwise, the product's URL is replaced in place with getOrgiImgUrl's result, so later
     * binds load from that address, and a list URL derived from it is posted.
     */
    private void loadUrl(final ProductBean data, final RequestOptions options, final ImageView iv) {
        if (data.getImgUrl().startsWith(SharedUtils.getImgBaseUrl(context))) {
            return;
        }
        String fimgUrl = ImgUtils.getOrgiImgUrl(context, data.getImgUrl());
        data.setImgUrl(fimgUrl);
        fimgUrl = ImgUtils.getListsImgUrl(context, fimgUrl);
        final String finalFimgUrl = fimgUrl;
        // Posting at the current uptime with the ImageView as the token runs the load on the
        // handler's next pass. It also lets onBindViewHolder cancel it with
        // removeCallbacksAndMessages.
        handler.postAtTime(new Runnable() {
            @Override
            public void run() {
                ImgUtils.loadUrl(context, finalFimgUrl, options, iv);
            }
        }, iv, SystemClock.uptimeMillis());
    }

    @Override
    public int getItemCount() {
        // One extra row for the footer, so an empty list still shows the footer.
        return listTabItems.size() + 1;
    }

    /**
     * Looks up only the views in the layout that belongs to its view type. Fields from the other
     * layouts stay null, so binding code may touch only the fields of the row's own type.
     */
    public class TabViewholder extends RecyclerView.ViewHolder {
        private RecyclerView recyclerItems;

        private TextView tvMore;
        private TextView tvTitle;

        private View viewLine;

        private LinearLayout llLoading;
        private LinearLayout llLeftProduct;
        private LinearLayout llRightProduct;

        private RelativeLayout rlTitle;
        private RelativeLayout rlLoading;

        private ImageView ivLeftCover;
        private ImageView ivRightCover;
        private ImageView ivLoading;

        private TextView tvLeftName;
        private TextView tvRightName;
        private TextView tvLoading;

        private View itemView;

        public TabViewholder(View itemView) {
            super(itemView);
            this.itemView = itemView;
            // The tag must be the Integer view type set in onCreateViewHolder. A missing tag would
            // make this unboxing throw.
            if ((int) itemView.getTag() == FOOTER) {
                llLoading = itemView.findViewById(R.id.llLoading);
                rlLoading = itemView.findViewById(R.id.rlLoading);
                ivLoading = itemView.findViewById(R.id.ivLoading);
                tvLoading = itemView.findViewById(R.id.tvLoading);
            } else if ((int) itemView.getTag() > NONE) {
                // The theme and album row layout has no product card or loading views.
                tvMore = itemView.findViewById(R.id.tvMore);
                tvTitle = itemView.findViewById(R.id.tvTitle);
                recyclerItems = itemView.findViewById(R.id.recyclerItems);
                viewLine = itemView.findViewById(R.id.viewLine);
                rlTitle = itemView.findViewById(R.id.rlTitle);
            } else {
                tvMore = itemView.findViewById(R.id.tvMore);
                tvTitle = itemView.findViewById(R.id.tvTitle);
                viewLine = itemView.findViewById(R.id.viewLine);
                rlTitle = itemView.findViewById(R.id.rlTitle);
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
