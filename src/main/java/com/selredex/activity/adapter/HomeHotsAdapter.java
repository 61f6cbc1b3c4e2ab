/*
 * Feeds a RecyclerView with rows of HotsItemData, each row showing up to two ProductBean cards
 * side by side. One extra footer row follows the last data item, and the caller drives it through
 * setLoading. Binding first resets the views of every recycled holder. It then shows a section
 * header when the row has a title, and a list-end "more" link when the next row starts a new
 * section. Cover images load through Glide. A failed load rewrites the product's URL with ImgUtils
 * and retries through a Handler message keyed by the ImageView, which the next bind of that holder
 * cancels.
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
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.Target;
import com.selredex.activity.R;
import com.selredex.activity.config.SelectCofig;
import com.selredex.activity.data.HotsItemData;
import com.selredex.activity.listener.OnRecyclerViewListener;
import cc.norsavio.utilslib.utils.FakeBoldUtils;
import com.selredex.activity.utils.ImgUtils;
import cn.cytara.sousuilib.base.BaseApplication;
import com.telririx.bklib.bean.ProductBean;
import com.telririx.bklib.utils.DisplayUtils;
import com.telririx.bklib.utils.SharedUtils;

import java.util.List;

public class HomeHotsAdapter extends RecyclerView.Adapter<HomeHotsAdapter.HotsViewholder> {
    /**
     * Runs image retries posted by loadUrl on the Looper of the thread that built the adapter;
     * each message carries its ImageView as token so binds can drop it.
     */
    private Handler handler = new Handler();
    private static final int NONE = 0;
    private static final int FOOTER = 1;
    private Context context;
    private List<HotsItemData> listItemDatas;
    /**
     * Boxed Boolean that is unboxed in onBindViewHolder, so setLoading must not be passed null.
     */
    private Boolean isLoading = false;
    private OnRecyclerViewListener onItemClickListener;
    private boolean isLoadingFooter = false;


    /**
     * Only the footer is rebound, since its adapter position equals the data size, and only when
     * the value actually changes.
     */
    public void setLoading(Boolean isLoading) {
        if (isLoading != this.isLoading) {
            this.isLoading = isLoading;
            notifyItemChanged(listItemDatas.size());
        }
    }


    public Boolean isLoading() {
        return isLoading;
    }

    @Override
    public int getItemViewType(int position) {
        // The footer sits one past the last data item: with 3 items, positions 0 to 2 are rows and
        // 3 is the footer, matching getItemCount.
        if (position == listItemDatas.size()) {
            return FOOTER;
        }
        return NONE;
    }

    public HomeHotsAdapter(Context context, List<HotsItemData> data, OnRecyclerViewListener onItemClickListener) {
        this.context = context;
        this.onItemClickListener = onItemClickListener;
        listItemDatas = data;
    }

    @Override
    public HotsViewholder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view;
        if (viewType == FOOTER) {
            view = LayoutInflater.from(parent.getContext()).inflate(R.layout.footer_loading, parent, false);
        } else {
            view = LayoutInflater.from(parent.getContext()).inflate(R.layout.select_hots_item, parent, false);
        }

        // The view type is stored as the tag before the holder is built, because the
        // HotsViewholder constructor reads it to decide which child views to look up.
        view.setTag(viewType);
        HotsViewholder albumViewholder = new HotsViewholder(view);
        return albumViewholder;
    }

    @Override
    public void onBindViewHolder(@NonNull final HotsViewholder holder, int position) {
        int viewtype = holder.getItemViewType();
        if (viewtype == FOOTER) {
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams
                    (LinearLayout.LayoutParams.MATCH_PARENT, (int) DisplayUtils.dp2px(context, 52));

            // Fixed 52dp height and a bottom margin of SelectCofig.tarHeight, reapplied on every
            // bind of the footer.
            layoutParams.setMargins(0, 0, 0, SelectCofig.tarHeight);
            holder.rlLoading.setLayoutParams(layoutParams);

            holder.tvLoading.setText("已到底部");
            // The loading animation is started whenever this footer's drawable is not
            // already running.
            if (!((AnimationDrawable) holder.ivLoading.getDrawable()).isRunning()) {
                ((AnimationDrawable) holder.ivLoading.getDrawable()).start();
                isLoadingFooter = true;
            }
            // When isLoading is true the text shows and the animation is hidden; when false the
            // animation shows instead.
            if (isLoading) {
                holder.tvLoading.setVisibility(View.VISIBLE);
                holder.ivLoading.setVisibility(View.GONE);
            } else {
                holder.tvLoading.setVisibility(View.GONE);
                holder.ivLoading.setVisibility(View.VISIBLE);
            }
        } else {
            // Holders are recycled, so the header, divider and list-end link are hidden first and
            // only re-shown by the checks below.
            holder.rlSelectTitle.setVisibility(View.GONE);
            holder.viewLine.setVisibility(View.GONE);
            holder.tvListMore.setVisibility(View.GONE);
            // Drops any retry still queued by loadUrl for this holder's covers, so an earlier
            // product's image cannot be loaded into the new row.
            handler.removeCallbacksAndMessages(holder.ivLeftCover);
            handler.removeCallbacksAndMessages(holder.ivRightCover);

            HotsItemData productData = listItemDatas.get(position);

            // A titled next row means this row ends its section, so it gets the list-end link; the
            // last data row never does because position + 1 equals the size.
            if (position + 1 < listItemDatas.size() && listItemDatas.get(position + 1) != null
                    && !TextUtils.isEmpty(listItemDatas.get(position + 1).getTitle())) {
                holder.tvListMore.setVisibility(View.VISIBLE);
            }
            if (productData != null) {
                if (!TextUtils.isEmpty(productData.getTitle())) {
                    holder.viewLine.setVisibility(View.VISIBLE);
                    holder.rlSelectTitle.setVisibility(View.VISIBLE);
                    holder.tvSelectTitle.setText(productData.getTitle());
                    FakeBoldUtils.setFakeBoldText(holder.tvSelectTitle);
                    holder.tvSelectMore.setText("查看更多");
                    LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams
                            (LinearLayout.LayoutParams.MATCH_PARENT, (int) DisplayUtils.dp2px(context, position == 0 ? 0 : 8));
                    holder.viewLine.setLayoutParams(layoutParams);
                }

                // INVISIBLE rather than GONE keeps both card slots' space, so a row with a single
                // product still lays it out in the left half.
                holder.llLeftProduct.setVisibility(View.INVISIBLE);
                holder.llRightProduct.setVisibility(View.INVISIBLE);
                // Two equal columns from the screen width minus 47dp: with a width of 1080 and
                // 47dp equal to 141px, (1080 - 141) / 2 = 469.
                int rcbWidth = (int) (BaseApplication.width - DisplayUtils.dp2px(context, 47)) / 2;

                LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams
                        (rcbWidth, rcbWidth * 540 / 450);
                holder.ivLeftCover.setLayoutParams(layoutParams);
                holder.ivRightCover.setLayoutParams(layoutParams);

                if (productData.getProducts() != null) {
                    if (productData.getProducts().size() > 0) {
                        holder.llLeftProduct.setVisibility(View.VISIBLE);
                        ProductBean productBean = productData.getProducts().get(0);
                        if (productBean != null) {
                            if (!TextUtils.isEmpty(productBean.getTitle())) {
                                holder.tvLeftName.setText(productBean.getTitle());
                                FakeBoldUtils.setFakeBoldText(holder.tvLeftName);
                            } else {
                                holder.tvLeftName.setText("");
                            }
                            // With no URL, loadImg does nothing, so the cover's Glide request is
                            // cleared and the default image set here; otherwise the recycled view
                            // would keep the previous picture.
                            if (TextUtils.isEmpty(productBean.getImgUrl())) {
                                Glide.with(context).clear(holder.ivLeftCover);
                                holder.ivLeftCover.setImageResource(R.mipmap.defalut_list_bg);
                            }
                            loadImg(productBean, holder.ivLeftCover);
                            holder.llLeftProduct.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    if (onItemClickListener != null) {
                                        onItemClickListener.onItemClick(5, productBean);
                                    }
                                }
                            });
                        }
                    }
                    // The right card takes the second product; products past index 1 are not
                    // shown.
                    if (productData.getProducts().size() > 1) {
                        holder.llRightProduct.setVisibility(View.VISIBLE);
                        ProductBean productBean = productData.getProducts().get(1);
                        if (productBean != null) {
                            if (!TextUtils.isEmpty(productBean.getTitle())) {
                                holder.tvRightName.setText(productBean.getTitle());
                                FakeBoldUtils.setFakeBoldText(holder.tvRightName);
                            } else {
                                holder.tvRightName.setText("");
                            }
                            if (TextUtils.isEmpty(productBean.getImgUrl())) {
                                Glide.with(context).clear(holder.ivRightCover);
                                holder.ivRightCover.setImageResource(R.mipmap.defalut_list_bg);
                            }

                            loadImg(productBean, holder.ivRightCover);
                            holder.llRightProduct.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    if (onItemClickListener != null) {
                                        onItemClickListener.onItemClick(5, productBean);
                                    }
                                }
                            });
                        }
                    }
                }
            }

            // Listeners are reassigned on each bind so they report this position's HotsItemData,
            // not the data of whichever row the holder showed before.
            holder.tvSelectMore.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (onItemClickListener != null) {
                        onItemClickListener.onMoreClick(5, productData);
                    }
                }
            });
            holder.tvListMore.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (onItemClickListener != null) {
                        onItemClickListener.onMoreClick(5, productData);
                    }
                }
            });

        }
    }

    /**
     * Loads a rounded cover sized 450 by 540 into iv. It skips the memory cache but keeps source
     * data on disk, and uses the default image as placeholder and error. The URL first goes
     * through ImgUtils.getListsImgUrl. Nothing is loaded when the product has no URL or iv is
     * null.
     */
    private void loadImg(@NonNull ProductBean productBean, ImageView iv) {
        if (!TextUtils.isEmpty(productBean.getImgUrl()) && iv != null) {
            RoundedCorners roundedCorners = new RoundedCorners(3);
            //尝试用第一种方式去加载
            RequestOptions myOptions = new RequestOptions();
            RequestOptions fitCenterTransform = RequestOptions.bitmapTransform(roundedCorners).
                    skipMemoryCache(true).override(450, 540).diskCacheStrategy(DiskCacheStrategy.DATA)
                    .error(R.mipmap.defalut_list_bg).placeholder(R.mipmap.defalut_list_bg);

            String fimgUrl = ImgUtils.getListsImgUrl(context, productBean.getImgUrl());
            Glide.with(context)
                    .load(fimgUrl)
                    .apply(fitCenterTransform)
                    .listener(new RequestListener<Drawable>() {
                        @Override
                        public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                            // On failure a second attempt is handed to loadUrl; returning false
                            // lets Glide still apply the error image meanwhile.
                            loadUrl(productBean, fitCenterTransform, iv);
                            return false;
                        }

                        @Override
                        public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                            return false;
                        }
                    })
                    .into(iv);
        }
    }

    /**
     * 重新加载图片
     *
     * @param productBean imageBean
     * @param fitCenterTransform     option
     * @param iv      iv
     */
    private void loadUrl(final ProductBean productBean, final RequestOptions fitCenterTransform, final ImageView iv) {
        // URLs already starting with the image base URL from SharedUtils are not retried.
        if (productBean.getImgUrl().startsWith(SharedUtils.getImgBaseUrl(context))) {
            return;
        }
        String orgiImgUrl = ImgUtils.getOrgiImgUrl(context, productBean.getImgUrl());
        // The rewritten URL is written back onto the bean, so later binds of this product pass it
        // to loadImg directly.
        productBean.setImgUrl(orgiImgUrl);
        final String fimgUrl = ImgUtils.getListsImgUrl(context, orgiImgUrl);
        // Posted for the current uptime with iv as token, so it runs on a later Handler turn
        // rather than inside Glide's failure callback, and onBindViewHolder can cancel it by that
        // token.
        handler.postAtTime(new Runnable() {
            @Override
            public void run() {
                ImgUtils.loadUrl(context, fimgUrl, fitCenterTransform, iv);
            }
        }, iv, SystemClock.uptimeMillis());
    }


    @Override
    public int getItemCount() {
        // One more than the data size for the footer, so an empty list still shows the footer
        // alone.
        return listItemDatas.size() + 1;
    }

    /**
     * Holds either footer views or row views, chosen by the tag set in onCreateViewHolder; the
     * other group stays null, so callers check the item view type before touching them.
     */
    public class HotsViewholder extends RecyclerView.ViewHolder {
        private View itemView;
        private LinearLayout llLoading;
        private RelativeLayout rlLoading;
        private ImageView ivLoading;
        private TextView tvLoading;

        private View viewLine;
        private RelativeLayout rlSelectTitle;
        private TextView tvSelectTitle;
        private TextView tvSelectMore;
        private LinearLayout llLeftProduct;
        private ImageView ivLeftCover;
        private TextView tvLeftName;
        private LinearLayout llRightProduct;
        private ImageView ivRightCover;
        private TextView tvRightName;
        private TextView tvListMore;

        public HotsViewholder(View itemView) {
            super(itemView);
            this.itemView = itemView;

            // The tag must be the Integer set in onCreateViewHolder; a view without one would fail
            // when it is unboxed here.
            if ((int) itemView.getTag() == FOOTER) {
                llLoading = itemView.findViewById(R.id.llLoading);
                rlLoading = itemView.findViewById(R.id.rlLoading);
                ivLoading = itemView.findViewById(R.id.ivLoading);
                tvLoading = itemView.findViewById(R.id.tvLoading);
            } else {
                viewLine = itemView.findViewById(R.id.viewLine);
                rlSelectTitle = itemView.findViewById(R.id.rlSelectTitle);
                tvSelectTitle = itemView.findViewById(R.id.tvSelectTitle);
                tvSelectMore = itemView.findViewById(R.id.tvSelectMore);
                llLeftProduct = itemView.findViewById(R.id.llLeftProduct);
                ivLeftCover = itemView.findViewById(R.id.ivLeftCover);
                tvLeftName = itemView.findViewById(R.id.tvLeftName);
                llRightProduct = itemView.findViewById(R.id.llRightProduct);
                ivRightCover = itemView.findViewById(R.id.ivRightCover);
                tvRightName = itemView.findViewById(R.id.tvRightName);

                tvListMore = itemView.findViewById(R.id.tvListMore);
            }
        }
    }
}
