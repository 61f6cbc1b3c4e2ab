/*
 * Feeds a ListView with ProductDetailsData rows using the classic convertView and tag holder
 * pattern. Each row can show a bold title header and, for entries of type 5 that carry a product,
 * a product card with a cover, a title, browse and collect counts, and a click that passes the
 * ProductBean to OnProductDetailsListener. Covers are loaded with Glide. On failure, loadUrl
 * rewrites the product's image URL once and posts a retry on a shared Handler, and the next
 * getView for that ImageView cancels it. The last row gets a taller spacer so content can scroll
 * clear of the bottom.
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
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.Target;
import com.selredex.activity.R;
import com.selredex.activity.data.ProductDetailsData;
import com.selredex.activity.listener.OnProductDetailsListener;
import cc.norsavio.utilslib.utils.FakeBoldUtils;
import com.selredex.activity.utils.ImgUtils;
import cn.cytara.sousuilib.base.BaseApplication;
import com.telririx.bklib.bean.ProductBean;
import com.telririx.bklib.utils.DisplayUtils;
import com.telririx.bklib.utils.SharedUtils;

import java.util.List;

public class ProductDetailsAdapter extends BaseAdapter {

    private Context context;
    private List<ProductDetailsData> listPoductDatas;
    private OnProductDetailsListener onProductDetailsListener;
    /**
     * 16dp in pixels, computed once here and used as the cover's left margin on every bind.
     */
    private int dp16;
    /**
     * Queues cover retries keyed by their ImageView, so getView can cancel a stale retry when a
     * row is reused.
     */
    private Handler handler = new Handler();

    public ProductDetailsAdapter(Context context, List<ProductDetailsData> listPoductDatas, OnProductDetailsListener onProductDetailsListener) {
        this.context = context;
        this.listPoductDatas = listPoductDatas;
        this.onProductDetailsListener = onProductDetailsListener;
        this.dp16 = (int) DisplayUtils.dp2px(context, 16);
    }

    @Override
    public int getCount() {
        return listPoductDatas.size();
    }

    /**
     * Returns the position itself as an Integer, not the ProductDetailsData at that position.
     */
    @Override
    public Object getItem(int position) {
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * Reuses the holder stored in convertView's tag when one is passed in. It then resets
     * visibility, sets the spacer height and fills the row from the entry at this position.
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ProductDetailsView holder;
        if (null == convertView) {
            holder = new ProductDetailsView();
            // Inflated with a null parent, so layout_ attributes on the layout's root are not
            // applied to the row.
            convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.product_details_item, null);
            holder.tvProductTitle = convertView.findViewById(R.id.tvProductTitle);
            holder.rlProductItem = convertView.findViewById(R.id.rlProductItem);
            holder.ivProductItemCover = convertView.findViewById(R.id.ivProductItemCover);
            holder.tvProductItemTitle = convertView.findViewById(R.id.tvProductItemTitle);
            holder.tvBrowseNum = convertView.findViewById(R.id.tvBrowseNum);
            holder.tvCollectNum = convertView.findViewById(R.id.tvCollectNum);
            holder.viewLine = convertView.findViewById(R.id.viewLine);
            holder.llProductItem = convertView.findViewById(R.id.llProductItem);
            convertView.setTag(holder);
        } else {
            holder = (ProductDetailsView) convertView.getTag();
        }
        // Title and product card start hidden and the spacer starts visible, because a reused row
        // may still show a previous entry's state.
        holder.tvProductTitle.setVisibility(View.GONE);
        holder.llProductItem.setVisibility(View.GONE);
        holder.viewLine.setVisibility(View.VISIBLE);
        // Cancels a retry still queued for this ImageView from an earlier binding.
        handler.removeCallbacksAndMessages(holder.ivProductItemCover);
        final ProductDetailsData productDetailsData = listPoductDatas.get(position);
        int viewLineHeight;
        // The last row gets a 65dp spacer and every other row 8.5dp. Example: with 4 entries,
        // position 3 gets 65dp.
        if (position == listPoductDatas.size() - 1) {
            viewLineHeight = (int) DisplayUtils.dp2px(context, 65);
        } else {
            viewLineHeight = (int) DisplayUtils.dp2px(context, 8.5f);
        }
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, viewLineHeight);
        holder.viewLine.setLayoutParams(params);
        if (productDetailsData != null) {
            if (!TextUtils.isEmpty(productDetailsData.getTitle())) {
                holder.tvProductTitle.setVisibility(View.VISIBLE);
                holder.tvProductTitle.setText(productDetailsData.getTitle());
                FakeBoldUtils.setFakeBoldText(holder.tvProductTitle);
            }
            // type 5: product item
            if (productDetailsData.getType() == 5) {
                // Product rows hide the spacer unless they are the last row, where the 65dp bottom
                // space is kept.
                holder.viewLine.setVisibility(position == listPoductDatas.size() - 1 ? View.VISIBLE : View.GONE);
                if (productDetailsData.getProduct() != null) {
                    // Cover width is the screen width minus 57.2dp, divided by 2.4, and the height
                    // follows the 227:400 ratio. Example: 1080px at density 3 gives
                    // (1080-171.6)/2.4=378 wide and 378*227/400=214 high, truncated.
                    int imgWidth = (int) ((BaseApplication.width - DisplayUtils.dp2px(context, 57.2f)) / 2.4);
                    int imgHeight = imgWidth * 227 / 400;
                    RelativeLayout.LayoutParams imgParams = new RelativeLayout.LayoutParams(imgWidth, imgHeight);
                    int mar12 = (int) DisplayUtils.dp2px(context, 12);
                    imgParams.setMargins(dp16, mar12, 0, mar12);
                    holder.ivProductItemCover.setLayoutParams(imgParams);
                    holder.llProductItem.setVisibility(View.VISIBLE);
                    if (!TextUtils.isEmpty(productDetailsData.getProduct().getTitle())) {
                        holder.tvProductItemTitle.setText(productDetailsData.getProduct().getTitle());
                        FakeBoldUtils.setFakeBoldText(holder.tvProductItemTitle);
                    } else {
                        holder.tvProductItemTitle.setText("");
                    }
                    if (!TextUtils.isEmpty(productDetailsData.getProduct().getImgUrl())) {
                        RoundedCorners roundedCorners = new RoundedCorners((int) DisplayUtils.dp2px(context, 2));
                        RequestOptions options = new RequestOptions();
                        // Decodes at 400x227, the same ratio as the view size computed above.
                        options = RequestOptions.bitmapTransform(roundedCorners).skipMemoryCache(true)
                                .override(400, 227)
                                .diskCacheStrategy(DiskCacheStrategy.DATA)
                                .error(R.mipmap.defalut_product_item_bg)
                                .placeholder(R.mipmap.defalut_product_item_bg);
                        final RequestOptions finalOptions = options;
                        final ProductDetailsView finalHolder = holder;
                        String imgUrl=ImgUtils.getCoverImgUrl(context,productDetailsData.getProduct().getImgUrl());
                        // Returning false from onLoadFailed lets Glide still show the error
                        // drawable while loadUrl queues the alternate URL.
                        Glide.with(context).load(imgUrl).apply(options).listener(new RequestListener<Drawable>() {
                            @Override
                            public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                                loadUrl(productDetailsData.getProduct(), finalOptions, finalHolder.ivProductItemCover);
                                return false;
                            }

                            @Override
                            public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                                return false;
                            }
                        }).into(holder.ivProductItemCover);
                    } else {
                        // Cancels any earlier Glide request on this reused ImageView before
                        // showing the default image.
                        Glide.with(context).clear(holder.ivProductItemCover);
                        holder.ivProductItemCover.setImageResource(R.mipmap.defalut_product_item_bg);
                    }
                    // A failure while reading the counts is swallowed, so the text views keep
                    // whatever they showed before.
                    try {
                        holder.tvBrowseNum.setText("热度" + productDetailsData.getProduct().getBroNum());
                        holder.tvCollectNum.setText("收藏" + productDetailsData.getProduct().getColNum());
                    } catch (Exception e) {

                    }
                    holder.rlProductItem.setTag(position);
                    // A new listener is set on every bind. At click time it re-checks the tagged
                    // position against the current list, so a shrunk list or a changed entry type
                    // yields no callback.
                    holder.rlProductItem.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (onProductDetailsListener == null) {
                                return;
                            }
                            int position = (int) v.getTag();
                            if (position < listPoductDatas.size() && listPoductDatas.get(position) != null && listPoductDatas.get(position).getType() == 5 &&
                                    listPoductDatas.get(position).getProduct() != null) {
                                onProductDetailsListener.onProductItem(listPoductDatas.get(position).getProduct());
                            }
                        }
                    });
                }
            }
        }
        return convertView;
    }

    /**
     * Retries once with ImgUtils.getOrgiImgUrl's URL. It stops when the stored URL already starts
     * with the base URL returned by SharedUtils.
     */
    private void loadUrl(ProductBean product, RequestOptions options, ImageView ivCover) {
        if(product.getImgUrl().startsWith(SharedUtils.getImgBaseUrl(context))){
            return;
        }
        String imgUrl = ImgUtils.getOrgiImgUrl(context, product.getImgUrl());
        // Writes the new URL into the shared ProductBean, so later binds use it and a further
        // failure stops at the prefix check.
        product.setImgUrl(imgUrl);
        final String fimgUrl = ImgUtils.getCoverImgUrl(context, product.getImgUrl());
        // Runs as soon as the handler's queue reaches it, with the ImageView as the cancel token.
        handler.postAtTime(new Runnable() {
            @Override
            public void run() {
                ImgUtils.loadUrl(context, fimgUrl, options, ivCover);
            }
        }, ivCover, SystemClock.uptimeMillis());
    }

    /**
     * Per-row view holder kept in convertView's tag. Every field is looked up once, when the row
     * is inflated.
     */
    class ProductDetailsView {
        private TextView tvProductTitle;
        private RelativeLayout rlProductItem;
        private ImageView ivProductItemCover;
        private TextView tvProductItemTitle;
        private TextView tvBrowseNum;
        private TextView tvCollectNum;
        private View viewLine;
        private LinearLayout llProductItem;
    }
}
