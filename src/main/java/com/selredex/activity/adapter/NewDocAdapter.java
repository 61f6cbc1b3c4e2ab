/*
 * Feeds a RecyclerView with one header row, one row per NewDocData entry and a trailing footer
 * row, so adapter position p maps to listDocs index p - 1. getItemViewType picks the header, the
 * footer or the entry's own type. onCreateViewHolder inflates a layout for that type and tags the
 * view with it, and the NewDocViewholder constructor reads the tag to find only that layout's
 * child views. onBindViewHolder fills the header with a four-column category grid and
 * create/export clicks, type 2 entries with a horizontal product strip, and other entries with a
 * two-product card whose images go through loadImg and, on failure, loadUrl. Retry loads are
 * posted to a shared Handler keyed by the target ImageView, and rebinding a card removes the
 * retries keyed to its two covers.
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

import androidx.recyclerview.widget.GridLayoutManager;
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
import com.selredex.activity.data.NewDocData;
import com.selredex.activity.listener.OnDocListener;
import com.selredex.activity.listener.OnRecyclerViewListener;
import cc.norsavio.utilslib.utils.FakeBoldUtils;
import com.selredex.activity.utils.ImgUtils;
import cn.cytara.sousuilib.base.BaseApplication;
import com.telririx.bklib.bean.CategoryItemBean;
import com.telririx.bklib.bean.ProductBean;
import com.telririx.bklib.utils.DisplayUtils;
import com.telririx.bklib.utils.SharedUtils;

import java.util.List;

public class NewDocAdapter extends RecyclerView.Adapter<NewDocAdapter.NewDocViewholder> {

    /**
     * Sentinel view types at the two ends of the int range, apart from the entry types 2 and 5
     * that onBindViewHolder handles; onCreateViewHolder tests for them before the entry types.
     */
    private static final int HEADER = Integer.MIN_VALUE;
    private static final int FOOTER = Integer.MAX_VALUE;

    private Context context;

    /**
     * Reassigned on every type 2 bind, so it only refers to the manager of the most recently bound
     * strip.
     */
    private LinearLayoutManager linearLayoutManager;

    private OnRecyclerViewListener onRecyclerViewListener;
    private OnDocListener onDocListener;
    /**
     * May be null, which leaves the header grid without a layout manager or adapter.
     */
    private List<CategoryItemBean> listCategoryItems;
    /**
     * The adapter keeps the caller's list; getItemCount and the position checks read
     * listDocs.size() on every call, so each change to the list must be followed by the matching
     * notify call.
     */
    private List<NewDocData> listDocs;

    public NewDocAdapter(Context context,
                         List<NewDocData> listDocs, List<CategoryItemBean> listCategoryItems,
                         OnRecyclerViewListener onRecyclerViewListener,
                         OnDocListener onDocListener) {
        this.listDocs = listDocs;
        this.listCategoryItems = listCategoryItems;
        this.context = context;
        this.onRecyclerViewListener = onRecyclerViewListener;
        this.onDocListener = onDocListener;
    }

    /**
     * Created on the looper of the thread that builds the adapter; loadUrl posts image retries
     * here with the target ImageView as token, so onBindViewHolder can cancel them.
     */
    private Handler handler = new Handler();

    /**
     * Drives the footer: true shows the text line and hides the spinner, false does the reverse.
     */
    private Boolean isLoading = false;
    private boolean isLoadingFooter = false;

    public void setLoading(Boolean isLoading) {
        if (this.isLoading != isLoading) {
            this.isLoading = isLoading;
            // Only a real change rebinds the footer, which sits at position listDocs.size() + 1;
            // with 12 entries that is position 13.
            notifyItemChanged(listDocs.size() + 1);
        }
    }

    public Boolean isLoading() {
        return isLoading;
    }

    @Override
    public int getItemViewType(int position) {
        // With 3 entries, positions 0, 1 to 3 and 4 give HEADER, the types of listDocs indices 0
        // to 2, and FOOTER.
        if (position == 0) {
            return HEADER;
        } else if (position == listDocs.size() + 1) {
            return FOOTER;
        } else {
            return listDocs.get(position - 1).getType();
        }
    }

    @Override
    public NewDocViewholder onCreateViewHolder(ViewGroup parent, int viewType) {

        View view = null;
        if (viewType == HEADER) {
            view = LayoutInflater
                    .from(parent.getContext())
                    .inflate(R.layout.new_doc_header, parent, false);
        } else if (viewType == FOOTER) {//加载更多
            view = LayoutInflater
                    .from(parent.getContext())
                    .inflate(R.layout.footer_loading, parent, false);
        } else if (viewType == 2) {
            // Type 2 uses the strip layout; every other entry type, including 5, falls to the card
            // layout below.
            view = LayoutInflater
                    .from(parent.getContext())
                    .inflate(R.layout.select_type_item, parent, false);
        } else {
            view = LayoutInflater
                    .from(parent.getContext())
                    .inflate(R.layout.select_item, parent, false);
        }

        // The tag must be set before the holder is built, because the NewDocViewholder constructor
        // unboxes it to choose which child views to find.
        view.setTag(viewType);

        //返回自定义holder
        return new NewDocViewholder(view);
    }

    @Override
    public void onBindViewHolder(final NewDocViewholder viewholder, int position) {


        // Footer branch; its height of 52dp and bottom margin of 75dp are applied again on every
        // bind.
        if (position == listDocs.size() + 1) {

            LinearLayout.LayoutParams ivLP = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                    (int) DisplayUtils.dp2px(context, 52));
            ivLP.setMargins(0, 0, 0, (int) DisplayUtils.dp2px(context, 75));
            viewholder.rlLoading.setLayoutParams(ivLP);

            viewholder.tvLoading.setText("已到底部");

            // The animation is started on a bind only when this holder's drawable is not running.
            AnimationDrawable animationDrawable = (AnimationDrawable) viewholder.ivLoading
                    .getDrawable();
            if (!animationDrawable.isRunning()) {
                animationDrawable.start();
                isLoadingFooter = true;
            }
            if (isLoading) {
                viewholder.tvLoading.setVisibility(View.VISIBLE);
                viewholder.ivLoading.setVisibility(View.GONE);
            } else {
                viewholder.tvLoading.setVisibility(View.GONE);
                viewholder.ivLoading.setVisibility(View.VISIBLE);
            }

            // With fewer than 10 entries the footer is INVISIBLE, so it still takes its height and
            // margin but draws nothing; from 10 entries on it shows.
            if (listDocs.size() < 10) {
                viewholder.rlLoading.setVisibility(View.INVISIBLE);
            } else {
                viewholder.rlLoading.setVisibility(View.VISIBLE);
            }
        } else if (position == 0) {
            // A new four-column grid manager and category adapter are built on every header bind;
            // this local does not touch the linearLayoutManager field.
            if (listCategoryItems != null) {
                GridLayoutManager linearLayoutManager = new GridLayoutManager(context, 4);
                viewholder.recyclerItems.setLayoutManager(linearLayoutManager);
                CategoryItemAdapter categoryItemAdapter = new CategoryItemAdapter(context, listCategoryItems, onRecyclerViewListener);
                viewholder.recyclerItems.setAdapter(categoryItemAdapter);
            }

            // Both listeners are replaced on each bind and check onDocListener for null at click
            // time.
            viewholder.rlCreateDoc.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (onDocListener != null) {
                        onDocListener.onCreateDoc();
                    }
                }
            });

            viewholder.rlExportDoc.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (onDocListener != null) {
                        onDocListener.onExportDoc();
                    }
                }
            });
        } else {

            // Position p reads entry p - 1; a null entry returns without touching the holder, so
            // it keeps whatever it showed before.
            NewDocData newDocData = listDocs.get(position - 1);
            if (newDocData != null) {
                if (newDocData.getType() == 2) {
                    // After the first bind, isLoad is true, so later binds of the same entry
                    // into the same holder return here without setting anything up again.
                    if (newDocData.isLoad()
                            && viewholder.itemView.getTag(R.id.recyclerItems) == newDocData) {
                        return;
                    }


                    // tvMore always stays hidden for strips; the title is only replaced when
                    // non-empty, so an empty title leaves tvTitle unchanged.
                    viewholder.tvMore.setVisibility(View.GONE);
                    if (!TextUtils.isEmpty(newDocData.getTitle())) {
                        viewholder.tvTitle.setText(newDocData.getTitle());
                        FakeBoldUtils.setFakeBoldText(viewholder.tvTitle);
                    }
                    linearLayoutManager = new LinearLayoutManager(context,
                            RecyclerView.HORIZONTAL, false);
                    viewholder.recyclerItems.setLayoutManager(
                            linearLayoutManager);
                    if (newDocData.getData() != null) {
                        ProductsDataAdapter productsDataAdapter = new ProductsDataAdapter(context,
                                newDocData.getData(), onRecyclerViewListener);
                        viewholder.recyclerItems.setAdapter(productsDataAdapter);
                    }



                    // This flag and the holder tag under R.id.recyclerItems form the pair that the
                    // early return above checks, the tag by reference.
                    newDocData.setLoad(true);
                    viewholder.itemView.setTag(R.id.recyclerItems, newDocData);
                } else if (newDocData.getType() == 5) {
                    // Card branch: the title row and its more link start hidden and show only for
                    // a non-empty title.
                    viewholder.rlSelectTitle.setVisibility(View.GONE);
                    viewholder.tvSelectMore.setVisibility(View.GONE);

                    if (!TextUtils.isEmpty(newDocData.getTitle())) {
                        viewholder.rlSelectTitle.setVisibility(View.VISIBLE);
                        viewholder.tvSelectTitle.setText(newDocData.getTitle());
                        FakeBoldUtils.setFakeBoldText(viewholder.tvSelectTitle);
                        viewholder.tvSelectMore.setText("查看更多");
                        viewholder.tvSelectMore.setVisibility(View.VISIBLE);
                    }

                    // Both product halves start INVISIBLE, keeping their space, and become visible
                    // only for the data indices that exist: one item shows the left half, two or
                    // more show both.
                    viewholder.llLeftProduct.setVisibility(View.INVISIBLE);
                    viewholder.llRightProduct.setVisibility(View.INVISIBLE);
                    // Drops retry loads still queued by loadUrl for these two ImageViews from an
                    // earlier bind of this recycled holder.
                    handler.removeCallbacksAndMessages(viewholder.ivLeftCover);
                    handler.removeCallbacksAndMessages(viewholder.ivRightCover);

                    // Two covers share the screen width less 47dp; at 1080px wide and 3x density
                    // that is (1080 - 141) / 2 = 469px wide, and 469 * 540 / 450 = 562px high, the
                    // same 450:540 shape loadImg requests.
                    int width = (int) (BaseApplication.width - DisplayUtils.dp2px(context, 47)) / 2;
                    LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(width,
                            width * 540 / 450);
                    viewholder.ivLeftCover.setLayoutParams(layoutParams);
                    viewholder.ivRightCover.setLayoutParams(layoutParams);

                    if (newDocData.getData() != null) {
                        if (newDocData.getData().size() > 0) {

                            viewholder.llLeftProduct.setVisibility(View.VISIBLE);
                            // Each bind sets new listeners that capture this entry and this
                            // product.
                            ProductBean productBean = newDocData.getData().get(0);
                            if (productBean != null) {
                                if (!TextUtils.isEmpty(productBean.getTitle())) {
                                    viewholder.tvLeftName.setText(productBean.getTitle());
                                    FakeBoldUtils.setFakeBoldText(viewholder.tvLeftName);
                                } else {
                                    viewholder.tvLeftName.setText("");
                                }
                                loadImg(productBean, viewholder.ivLeftCover);

                                viewholder.llLeftProduct.setOnClickListener(
                                        new View.OnClickListener() {
                                            @Override
                                            public void onClick(View v) {
                                                if (onRecyclerViewListener != null) {
                                                    onRecyclerViewListener.onItemClick(
                                                            newDocData.getType(), productBean);
                                                }
                                            }
                                        });
                            }
                        }
                        if (newDocData.getData().size() > 1) {
                            viewholder.llRightProduct.setVisibility(View.VISIBLE);
                            ProductBean productBean = newDocData.getData().get(1);
                            if (productBean != null) {
                                if (!TextUtils.isEmpty(productBean.getTitle())) {
                                    viewholder.tvRightName.setText(productBean.getTitle());
                                    FakeBoldUtils.setFakeBoldText(viewholder.tvRightName);
                                } else {
                                    viewholder.tvRightName.setText("");
                                }
                                loadImg(productBean, viewholder.ivRightCover);

                                viewholder.llRightProduct.setOnClickListener(
                                        new View.OnClickListener() {
                                            @Override
                                            public void onClick(View v) {

                                                if (onRecyclerViewListener != null) {
                                                    onRecyclerViewListener.onItemClick(
                                                            newDocData.getType(), productBean);
                                                }
                                            }
                                        });
                            }


                        }
                        // Clears the flag the type 2 branch uses to skip rebinding; it is reached
                        // only when getData() is non-null.
                        newDocData.setLoad(false);
                    }

                    viewholder.tvSelectMore.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (onRecyclerViewListener != null) {
                                // The literal 5 passed here equals newDocData.getType() in this
                                // branch.
                                onRecyclerViewListener.onMoreClick(5, newDocData);
                            }
                        }
                    });

                }


            }


        }


    }

    /**
     * Loads the list-sized image into iv. If that load fails, loadUrl retries it once from the URL
     * ImgUtils.getOrgiImgUrl derives. An empty URL clears iv to the placeholder; a null view
     * loads nothing.
     */
    private void loadImg(ProductBean productBean, ImageView iv){

        if (TextUtils.isEmpty(productBean.getImgUrl())) {
            if (iv != null) {
                Glide.with(context).clear(iv);
                iv.setImageResource(R.mipmap.defalut_list_bg);
            }
            return;
        }
        if (iv == null) {
            return;
        }

        // Corner radius of 3px, a 450x540 target size matching the card's cover shape, no memory
        // cache, DATA disk caching of the fetched source, and the same default drawable as
        // placeholder and error image.
        RoundedCorners roundedCorners = new RoundedCorners(3);
        RequestOptions options = new RequestOptions();
        options = RequestOptions.bitmapTransform(roundedCorners)
                .skipMemoryCache(true).override(450,540)
                .diskCacheStrategy(DiskCacheStrategy.DATA)
                .error(R.mipmap.defalut_list_bg).placeholder(R.mipmap.defalut_list_bg);

        // The list-size URL is derived from the stored URL; loadUrl derives it again from the
        // rewritten original URL.
        String orgiImgUrl = ImgUtils.getListsImgUrl(context,
                productBean.getImgUrl());

        // options is assigned twice, so it is not effectively final and the anonymous listener
        // needs this copy to capture.
        RequestOptions finalOptions = options;
        Glide.with(context).load(orgiImgUrl).apply(options).listener(new
                                                                         RequestListener<Drawable>() {
                                                                             @Override
                                                                             public boolean onLoadFailed(GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {

                                                                                 loadUrl(productBean, finalOptions, iv);

                                                                                 // Returning false lets Glide still put the error
                                                                                 // drawable into iv while the retry waits on the
                                                                                 // handler.
                                                                                 return false;
                                                                             }

                                                                             @Override
                                                                             public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                                                                                 // Returning false lets Glide set the loaded drawable
                                                                                 // into iv itself.
                                                                                 return false;
                                                                             }
                                                                         }
        ).into(iv);
    }

    private void loadUrl(ProductBean productBean, RequestOptions finalOptions, ImageView iv) {
        // Stops when the stored URL already starts with the base from SharedUtils; if a retry
        // stored such a URL in the bean, a further failure ends here instead of retrying again.
        if (productBean.getImgUrl().startsWith(SharedUtils.getImgBaseUrl(context))) {
            return;
        }

        String orgiImgUrl = ImgUtils.getOrgiImgUrl(context,
                productBean.getImgUrl());

        // The bean keeps the rewritten URL, so later binds of this product start loadImg from it
        // directly.
        productBean.setImgUrl(orgiImgUrl);
        String fimgUrl = ImgUtils.getListsImgUrl(context,
               orgiImgUrl);

        // Posted rather than run inside the Glide callback, with iv as the token and the current
        // uptime as the time, so it runs on the handler's next turn unless onBindViewHolder
        // removes it first.
        handler.postAtTime(new Runnable() {
            @Override
            public void run() {
                ImgUtils.loadUrl(context,fimgUrl,finalOptions,iv);
            }
        }, iv, SystemClock.uptimeMillis());
    }

    /**
     * 获取列表数目
     */
    @Override
    public int getItemCount() {
        // One header plus one footer: 10 entries give 12 rows, and an empty listDocs still gives
        // 2.
        return listDocs.size() + 2;
    }

    //自定义ViewHolder
    public class NewDocViewholder extends RecyclerView.ViewHolder {

        /**
         * Each holder fills only the fields for the view type in its tag; the others stay null, so
         * each bind branch must use only the fields of its own layout.
         */
        private View itemView;

        private RecyclerView recyclerItems;

        private RelativeLayout rlCreateDoc;
        private RelativeLayout rlExportDoc;

        /*底部*/
        private LinearLayout llLoading;
        private RelativeLayout rlLoading;
        private ImageView ivLoading;
        private TextView tvLoading;
        private TextView tvTitle;
        private TextView tvMore;

        private RelativeLayout rlSelectTitle;
        private TextView tvSelectTitle;
        private TextView tvSelectMore;

        private LinearLayout llLeftProduct;
        private ImageView ivLeftCover;
        private TextView tvLeftName;

        private LinearLayout llRightProduct;
        private ImageView ivRightCover;
        private TextView tvRightName;

        public NewDocViewholder(View itemView) {
            super(itemView);
            this.itemView = itemView;


            // The Integer tag set in onCreateViewHolder is unboxed here; a view without that tag
            // could not be wrapped.
            if ((int) itemView.getTag() == HEADER) {

                recyclerItems = itemView.findViewById(R.id.recyclerItems);
                rlCreateDoc = itemView.findViewById(R.id.rlCreateDoc);
                rlExportDoc = itemView.findViewById(R.id.rlExportDoc);

            } else if ((int) itemView.getTag() == FOOTER) {
                llLoading = itemView.findViewById(R.id.llLoading);
                rlLoading = itemView.findViewById(R.id.rlLoading);
                ivLoading = itemView.findViewById(R.id.ivLoading);
                tvLoading = itemView.findViewById(R.id.tvLoading);
            } else if ((int) itemView.getTag() == 2) {
                tvTitle = itemView.findViewById(R.id.tvTitle);
                tvMore = itemView.findViewById(R.id.tvMore);
                recyclerItems = itemView.findViewById(R.id.recyclerItems);
            } else {
                rlSelectTitle = itemView.findViewById(R.id.rlSelectTitle);
                tvSelectTitle = itemView.findViewById(R.id.tvSelectTitle);
                tvSelectMore = itemView.findViewById(R.id.tvSelectMore);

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
