/*
 * Binds a list of orders plus one trailing footer row to a RecyclerView, and sends clicks on each
 * order back through OnOrderListener. onCreateViewHolder tags each inflated view with its view
 * type so the holder looks up only the widgets of that layout. Each bind first resets a recycled
 * row, then fills the price, status, buttons and cover from the OrderBean. If a cover fails to
 * load, loadUrl rewrites the bean's image URL once and posts a retry on the shared Handler. A
 * later bind of the same ImageView cancels that retry. The isLoading flag changes only the footer,
 * which sits at index listOrders.size().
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
import android.widget.Button;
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
import com.selredex.activity.listener.OnOrderListener;
import com.selredex.activity.utils.ImgUtils;
import cn.cytara.sousuilib.base.BaseApplication;
import com.telririx.bklib.bean.OrderBean;
import com.telririx.bklib.utils.DateUtils;
import com.telririx.bklib.utils.DisplayUtils;
import com.telririx.bklib.utils.SharedUtils;

import java.util.List;

public class OrderListsAdapter extends RecyclerView.Adapter<OrderListsAdapter.OrderViewholder> implements View.OnClickListener {

    private static final int NONE = 0;
    /**
     * View type of the single extra row at index listOrders.size(). It only needs to differ from
     * NONE, since the type is read back from the view tag and compared for equality.
     */
    private static final int FOOTER = Integer.MAX_VALUE;
    private Context context;
    private List<OrderBean> listOrders;
    private OnOrderListener onOrderListener;
    /**
     * Created on the constructing thread and shared by all rows. Each retry is posted with its
     * target ImageView as the token, so removeCallbacksAndMessages(ivCover) cancels only that
     * row's pending retry.
     */
    private Handler handler = new Handler();
    private Boolean isLoading = false;

    /**
     * Rebinds only the footer, and only when the value actually changes, so a repeated call with
     * the same state causes no redraw.
     */
    public void setLoading(Boolean isLoading) {
        if (this.isLoading != isLoading) {
            this.isLoading = isLoading;
            notifyItemChanged(listOrders.size());
        }
    }

    public OrderListsAdapter(Context context, List<OrderBean> listOrders, OnOrderListener onOrderListener) {
        this.listOrders = listOrders;
        this.context = context;
        this.onOrderListener = onOrderListener;
    }

    public Boolean isLoading() {
        return isLoading;
    }

    /**
     * Positions 0 to size-1 are orders and position size is the footer, which matches getItemCount
     * returning size+1.
     */
    @Override
    public int getItemViewType(int position) {
        if (position == listOrders.size()) {
            return FOOTER;
        }
        return NONE;
    }

    /**
     * The view type is stored as the view's tag before the holder is built, because the
     * OrderViewholder constructor casts that tag to int to decide which findViewById calls to
     * make.
     */
    @NonNull
    @Override
    public OrderViewholder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view;
        if (viewType == FOOTER) {
            view = LayoutInflater.from(parent.getContext()).inflate(R.layout.footer_loading, parent, false);
        } else {
            view = LayoutInflater.from(parent.getContext()).inflate(R.layout.order_item, parent, false);
        }
        view.setTag(viewType);
        return new OrderViewholder(view);
    }

    /**
     * This flag belongs to the whole adapter, not to a single holder. The footer animation is
     * started on the first footer bind, and again whenever a footer's drawable is not running.
     */
    private boolean isLoadingFooter = false;

    /**
     * Fills either the footer or an order row. Every optional widget is reset first because
     * holders are recycled, so state from an earlier order does not carry over.
     */
    @Override
    public void onBindViewHolder(@NonNull OrderViewholder holder, int position) {
        if (position == listOrders.size()) {
            // The footer height is fixed at 52dp on every bind, replacing whatever layout params
            // the inflated layout carried.
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, (int) DisplayUtils.dp2px(context, 52));
            holder.rlLoading.setLayoutParams(params);
            holder.tvLoading.setText("已到底部");
            // Starts the footer drawable on the first footer bind, or whenever it has stopped, for
            // example after the view was detached. The cast requires ivLoading's drawable to be an
            // AnimationDrawable.
            if (!isLoadingFooter || !((AnimationDrawable) holder.ivLoading.getDrawable()).isRunning()) {
                AnimationDrawable loadingAnimationDrawable = (AnimationDrawable) holder.ivLoading.getDrawable();
                loadingAnimationDrawable.start();
                isLoadingFooter = true;
            }
            if (isLoading) {
                holder.tvLoading.setVisibility(View.VISIBLE);
                holder.ivLoading.setVisibility(View.GONE);
            } else {
                holder.tvLoading.setVisibility(View.GONE);
                holder.ivLoading.setVisibility(View.VISIBLE);
            }
            // With fewer than 10 orders the footer is made INVISIBLE rather than GONE, so it keeps
            // its 52dp of space but shows nothing. With 9 orders it is hidden; with 10 it shows.
            if (listOrders.size() < 10) {
                holder.rlLoading.setVisibility(View.INVISIBLE);
            } else {
                holder.rlLoading.setVisibility(View.VISIBLE);
            }
            return;
        }
        // Only the first order row shows the divider view, sized to 44dp as a top spacer.
        holder.viewLine.setVisibility(View.GONE);
        if (position == 0) {
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, (int) DisplayUtils.dp2px(context, 44));
            holder.viewLine.setLayoutParams(params);
            holder.viewLine.setVisibility(View.VISIBLE);
        }
        // Screen width minus 61dp of fixed padding, split 11/31 for the cover with a 16:9 height,
        // all in integer math. Example: 1080px at density 3 gives 1080-183=897, then 897*11/31=318
        // wide and 318*9/16=178 high.
        int coverViewWidth = (BaseApplication.width - (int) DisplayUtils.dp2px(context, 15 + 25 + 8 + 8 + 5) - 0);
        int coverWidth = coverViewWidth * 11 / 31;
        int coverHeight = coverWidth * 9 / 16;
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(coverWidth, coverHeight);
        params.addRule(RelativeLayout.CENTER_HORIZONTAL);
        holder.ivCover.setLayoutParams(params);
        // Drops any retry still queued for this ImageView from a previous bind, so an old order's
        // image cannot land on a recycled row.
        handler.removeCallbacksAndMessages(holder.ivCover);
        OrderBean orderBean = listOrders.get(position);
        holder.tvCoupon.setVisibility(View.GONE);
        holder.tvOrderStatus.setVisibility(View.GONE);
        holder.btnPayOrUse.setVisibility(View.GONE);
        holder.btnCancel.setVisibility(View.GONE);
        if (orderBean != null) {
            if (!TextUtils.isEmpty(orderBean.getTitle())) {
                holder.tvOrderTitle.setText(orderBean.getTitle());
            } else {
                holder.tvOrderTitle.setText("");
            }
            if (!TextUtils.isEmpty(orderBean.getNo())) {
                holder.tvNo.setText(orderBean.getNo());
            } else {
                holder.tvNo.setText("");
            }
            if (!TextUtils.isEmpty(orderBean.getCreateTime())) {
                holder.tvTime.setText(orderBean.getCreateTime());
            } else {
                holder.tvTime.setText("");
            }
            // An exception anywhere in this block is swallowed. The remaining status widgets then
            // stay in the hidden state set just above.
            try {
                holder.tvPrice.setText("¥" + orderBean.getPrice());
                if (orderBean.getCoupon() != null) {
                    holder.tvCoupon.setVisibility(View.VISIBLE);
                    holder.tvCoupon.setText(orderBean.getCoupon().getFaceVal() + "元");
                }
                // Status 1 shows the success label, status 2 shows the cancelled label with a
                // re-pay button, and status 0 shows both a pay button and a cancel button. Any
                // other status leaves all three hidden.
                if (orderBean.getStatus() == 1) {
                    holder.tvOrderStatus.setText("交易成功");
                    holder.tvOrderStatus.setVisibility(View.VISIBLE);
                    if (orderBean.getType() == 2 || orderBean.getType() == 3) {//使用配置有使用期限的，在使用期内显示一个可以立即使用按钮
                        if (!TextUtils.isEmpty(orderBean.getUpdateTime())) {
                            // The update time and the current time are both read with the true
                            // flag, so their difference is compared in the same units as the
                            // 2678400 limit.
                            long updateTime = DateUtils.dateToStamp(DateUtils.secondDateFormat, orderBean.getUpdateTime(), true);
                            //一个月：31x24x3600=2678400
                            if (DateUtils.getCurrentTime(true) - updateTime < 2678400) {
                                holder.btnPayOrUse.setText("立即使用");
                                holder.btnPayOrUse.setVisibility(View.VISIBLE);
                            }
                        }
                    }
                } else if (orderBean.getStatus() == 2) {
                    holder.tvOrderStatus.setText("已取消");
                    holder.tvOrderStatus.setVisibility(View.VISIBLE);
                    holder.btnPayOrUse.setText("重新支付");
                    holder.btnPayOrUse.setVisibility(View.VISIBLE);
                } else if (orderBean.getStatus() == 0) {
                    holder.btnPayOrUse.setText("立即支付");
                    holder.btnCancel.setText("取消订单");
                    holder.btnCancel.setVisibility(View.VISIBLE);
                    holder.btnPayOrUse.setVisibility(View.VISIBLE);
                }
            } catch (Exception e) {

            }

            // Memory cache is skipped and only source data is cached on disk. The same placeholder
            // is used both while loading and on error.
            if (!TextUtils.isEmpty(orderBean.getImgUrl())) {
                RoundedCorners roundedCorners = new RoundedCorners((int) DisplayUtils.dp2px(context, 1));
                RequestOptions options = new RequestOptions();
                options = RequestOptions.bitmapTransform(roundedCorners).skipMemoryCache(true).diskCacheStrategy(DiskCacheStrategy.DATA)
                        .error(R.mipmap.defalut_product_item_bg)
                        .placeholder(R.mipmap.defalut_product_item_bg);
                final RequestOptions finalOptions = options;
                String fimgUrl = ImgUtils.getCoverImgUrl(context,orderBean.getImgUrl());
                // onLoadFailed returns false, so Glide still shows the error drawable while
                // loadUrl tries the alternate URL. The holder captured here may have been rebound
                // by then, which is why retries are tokened by the ImageView.
                Glide.with(context).load(fimgUrl).apply(options).listener(new RequestListener<Drawable>() {
                    @Override
                    public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                        loadUrl(orderBean, finalOptions, holder.ivCover);
                        return false;
                    }

                    @Override
                    public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                        return false;
                    }
                }).into(holder.ivCover);
            } else {
                // Clearing cancels any Glide request still running for this recycled ImageView
                // before the default image is set, so a late result cannot overwrite it.
                Glide.with(context).clear(holder.ivCover);
                holder.ivCover.setImageResource(R.mipmap.defalut_product_item_bg);
            }
        }
        // Each clickable view carries its adapter position as an Integer tag. onClick reads that
        // tag back instead of the holder's current position.
        holder.btnCancel.setTag(position);
        holder.btnPayOrUse.setTag(position);
        holder.llOrder.setTag(position);

        holder.btnCancel.setOnClickListener(this);
        holder.btnPayOrUse.setOnClickListener(this);
        holder.llOrder.setOnClickListener(this);
    }

    /**
     * Retries a failed cover once by switching to the URL from ImgUtils.getOrgiImgUrl. If the
     * stored URL already begins with SharedUtils' image base URL, it does nothing.
     */
    private void loadUrl(OrderBean orderBean, RequestOptions options, ImageView ivCover) {
        if (orderBean.getImgUrl().startsWith(SharedUtils.getImgBaseUrl(context))) {
            return;
        }
        String imgUrl = ImgUtils.getOrgiImgUrl(context, orderBean.getImgUrl());
        // Writes the new URL into the shared OrderBean, so every later bind of this order loads it
        // directly and a further failure is stopped by the prefix check.
        orderBean.setImgUrl(imgUrl);
        final String fImgUrl = ImgUtils.getCoverImgUrl(context, imgUrl);
        // Posted for the current uptime, so it runs as soon as the handler's queue reaches it. The
        // ImageView is the token that onBindViewHolder uses to cancel it.
        handler.postAtTime(new Runnable() {
            @Override
            public void run() {
                ImgUtils.loadUrl(context, fImgUrl, options, ivCover);
            }
        }, ivCover, SystemClock.uptimeMillis());
    }

    @Override
    public int getItemCount() {
        // One extra row for the footer, so an empty list still yields a single footer, which is
        // invisible because 0 is below 10.
        return listOrders.size() + 1;
    }

    /**
     * Holds the widgets of one layout only. Footer holders leave every order field null, and order
     * holders leave every loading field null.
     */
    public class OrderViewholder extends RecyclerView.ViewHolder {

        private View itemView;
        private LinearLayout llLoading;
        private RelativeLayout rlLoading;
        private ImageView ivLoading;
        private TextView tvLoading;
        private View viewLine;
        private TextView tvNo;
        private TextView tvTime;
        private ImageView ivCover;
        private TextView tvOrderTitle;
        private TextView tvPrice;
        private LinearLayout llOrder;
        private TextView tvOrderStatus;
        private Button btnPayOrUse;
        private Button btnCancel;
        private TextView tvCoupon;

        public OrderViewholder(View itemView) {
            super(itemView);
            this.itemView = itemView;

            if ((int) itemView.getTag() == FOOTER) {
                llLoading = itemView.findViewById(R.id.llLoading);
                rlLoading = itemView.findViewById(R.id.rlLoading);
                ivLoading = itemView.findViewById(R.id.ivLoading);
                tvLoading = itemView.findViewById(R.id.tvLoading);
            } else {
                viewLine = itemView.findViewById(R.id.viewLine);
                tvNo = itemView.findViewById(R.id.tvNo);
                tvTime = itemView.findViewById(R.id.tvTime);
                ivCover = itemView.findViewById(R.id.ivCover);
                tvOrderTitle = itemView.findViewById(R.id.tvOrderTitle);
                tvPrice = itemView.findViewById(R.id.tvPrice);
                tvCoupon = itemView.findViewById(R.id.tvCoupon);
                llOrder = itemView.findViewById(R.id.llOrder);
                tvOrderStatus = itemView.findViewById(R.id.tvOrderStatus);
                btnPayOrUse = itemView.findViewById(R.id.btnPayOrUse);
                btnCancel = itemView.findViewById(R.id.btnCancel);
            }
        }
    }

    /**
     * Routes clicks by view id to the matching listener callback. Nothing happens when no listener
     * was given.
     */
    @Override
    public void onClick(View v) {
        if (onOrderListener == null) {
            return;
        }
        try {
            if (v.getId() == R.id.llOrder) {
                int position = (int) v.getTag();
                // The tag was set at bind time. The range check drops clicks whose stored position
                // is no longer inside the list, for example after items were removed without a
                // rebind.
                if (position >= 0 && position < listOrders.size()) {
                    onOrderListener.onOrderItem(position);
                }
            } else if (v.getId() == R.id.btnPayOrUse) {
                int position = (int) v.getTag();
                if (position >= 0 && position < listOrders.size()) {
                    onOrderListener.onOrderPayOrUse(position);
                }
            } else if (v.getId() == R.id.btnCancel) {
                int position = (int) v.getTag();
                if (position >= 0 && position < listOrders.size()) {
                    onOrderListener.onOrderCancel(position);
                }
            }
        } catch (Exception e) {

        }
    }
}
