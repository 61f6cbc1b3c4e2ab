/*
 * Binds GoodsOrderBean rows into a RecyclerView through the refresh library's BaseRecyclerAdapter;
 * each row shows a cover, order number, time, title, price and buttons that depend on status.
 * onCreateViewHolder registers the adapter itself as the row's click listener, and
 * onBindViewHolder stores the position in the row's tag. onClick reads that tag to report item
 * taps to OnRecyclerViewItemClickListener. Cancel, pay and download taps go to an optional
 * OrderListener set through setOrderListener.
 */
package cn.cytara.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import androidx.recyclerview.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import cn.cytara.sousuilib.base.BaseApplication;
import cn.cytara.bean.GoodsOrderBean;
import cn.cytara.listener.OnRecyclerViewItemClickListener;
import cn.cytara.listener.OrderListener;
import cn.cytara.utils.BitmapUtils;
import cn.cytara.utils.Contact;

import com.andview.refreshview.recyclerview.BaseRecyclerAdapter;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.transition.Transition;
import com.bumptech.glide.request.target.CustomViewTarget;
import com.longtu.base.util.StringUtils;
import com.selredex.activity.R;

import java.util.List;

public class MyOrderAdapter extends BaseRecyclerAdapter<MyOrderAdapter.OrderViewHolder> implements View.OnClickListener {
    private OnRecyclerViewItemClickListener onItemClickListener = null;

    /**
     * May stay null, in which case the button handlers do nothing.
     */
    private OrderListener orderListener;
    private Context context;
    private List<GoodsOrderBean> listOrders;

    public void setOrderListener(OrderListener orderListener) {
        this.orderListener = orderListener;
    }

    public MyOrderAdapter(OnRecyclerViewItemClickListener onItemClickListener, List<GoodsOrderBean> listOrders, Context context) {
        this.onItemClickListener = onItemClickListener;
        this.context = context;
        this.listOrders = listOrders;
    }

    @Override
    public OrderViewHolder getViewHolder(View view) {

        return new OrderViewHolder(view);
    }

    @Override
    public OrderViewHolder onCreateViewHolder(ViewGroup parent, int viewType, boolean isItem) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.myorder_item, null);
        // The adapter receives every row click; which row was tapped comes from the tag set in
        // onBindViewHolder.
        view.setOnClickListener(this);
        OrderViewHolder holder = new OrderViewHolder(view);
        return holder;
    }

    @Override
    public void onBindViewHolder(final OrderViewHolder holder, final int position, boolean isItem) {
        // Cover size comes from BaseApplication.width at a 16:9 ratio: with 1080, width = 1080 * 9
        // / 32 = 303 and height = 303 * 9 / 16 = 170.
        final ViewGroup.LayoutParams lp = holder.ivCover.getLayoutParams();
        lp.width = BaseApplication.width * 9 / 32;
        lp.height = lp.width * 9 / 16;

        if (!StringUtils.isEmpty(listOrders.get(position).getCover())) {
            // Glide loads the cover from the base images URL plus the name Contact.getImgUrlName
            // returns, with a fixed thumbnail query. It loads into a custom target so the bitmap
            // can be cropped before it is shown, and the default background serves as both
            // placeholder and error image.
            Glide.with(context)
                    .asBitmap()
                    .load(Contact.baseBean.getData().getBaseImagesUrl() + Contact.getImgUrlName(listOrders.get(position).getCover()) + "?imageMogr2/thumbnail/320x/crop/x180")
                    .placeholder(R.mipmap.ico_defalut_bg)
                    .error(R.mipmap.ico_defalut_bg)
                    .into(new CustomViewTarget<ImageView, Bitmap>(holder.ivCover) {
                        @Override
                        protected void onResourceLoading(Drawable placeholder) {
                            holder.ivCover.setImageDrawable(placeholder);
                        }

                        @Override
                        public void onLoadFailed(Drawable errorDrawable) {
                            holder.ivCover.setImageDrawable(errorDrawable);
                        }

                        @Override
                        protected void onResourceCleared(Drawable placeholder) {
                            holder.ivCover.setImageDrawable(placeholder);
                        }

                        @Override
                        public void onResourceReady(Bitmap resource, Transition<? super Bitmap> transition) {
                            if (resource != null) {
                                // height * 16 > width * 9 means taller than 16:9. A 320x240 bitmap
                                // gives 3840 > 2880 and goes to BitmapUtils.ImageCropWithRect with
                                // 16 and 9; a 320x180 bitmap gives 2880 = 2880 and is shown
                                // unchanged.
                                if (resource.getHeight() * 16 > resource.getWidth() * 9) {
                                    Bitmap bitmap1 = BitmapUtils.ImageCropWithRect(resource, 16, 9);
                                    holder.ivCover.setImageBitmap(bitmap1);
                                } else {
                                    holder.ivCover.setImageBitmap(resource);

                                }
                            }
                        }
                    });
        } else {
            // Clearing Glide's request for this view stops a load started for a previous row from
            // landing on this recycled holder, and then the default background is set.
            Glide.with(context).clear(holder.ivCover);
            holder.ivCover.setImageResource(R.mipmap.ico_defalut_bg);
        }

        if (!StringUtils.isEmpty(listOrders.get(position).getNo())) {
            holder.tvNo.setText(listOrders.get(position).getNo());
        } else {
            holder.tvNo.setText("");
        }
        if (!StringUtils.isEmpty(listOrders.get(position).getCreateTime())) {
            holder.tvTime.setText(listOrders.get(position).getCreateTime());
        } else {
            holder.tvTime.setText("");
        }
        if (!StringUtils.isEmpty(listOrders.get(position).getTitle())) {
            holder.tvTitle.setText(listOrders.get(position).getTitle());
        } else {
            holder.tvTitle.setText("");
        }
        // Price and status are set inside one try; any exception is caught and ignored, so the
        // tags and button listeners below are still attached.
        try {
            holder.tvPrice.setText("¥" + listOrders.get(position).getPrice());

            // Status 0 shows the cancel and pay buttons. Status 1 shows the success text and, for
            // type 0 orders whose Contact.getDateDay of updateTime is at most 30, a download
            // button. Status 2 shows the cancelled text with no buttons. Any other status matches
            // no case, so the three views keep the visibility left from the holder's previous row.
            switch (listOrders.get(position).getStatus()) {
                case 0:
                    holder.tvStatus.setVisibility(View.GONE);
                    holder.btnCannel.setVisibility(View.VISIBLE);
                    holder.btnStatus.setVisibility(View.VISIBLE);
                    holder.btnStatus.setText("立即支付");
                    break;
                case 1:
                    holder.tvStatus.setVisibility(View.VISIBLE);
                    holder.tvStatus.setText("交易成功");
                    holder.btnCannel.setVisibility(View.GONE);
                    if (Contact.getDateDay(listOrders.get(position).getUpdateTime()) > 30) {
                        holder.btnStatus.setVisibility(View.GONE);
                    } else {
                        if (listOrders.get(position).getType() == 0) {
                            holder.btnStatus.setVisibility(View.VISIBLE);
                            holder.btnStatus.setText("立即下载");
                        } else {
                            holder.btnStatus.setVisibility(View.GONE);
                        }
                    }
                    break;
                case 2:
                    holder.tvStatus.setVisibility(View.VISIBLE);
                    holder.tvStatus.setText("已取消");
                    holder.btnCannel.setVisibility(View.GONE);
                    holder.btnStatus.setVisibility(View.GONE);
                    break;
            }
        } catch (Exception e) {

        }

        // onClick casts this tag to Integer, so the item view's tag must be set to the position
        // here on every bind.
        holder.itemView.setTag(position);

        holder.btnCannel.setTag(position);
        holder.btnStatus.setTag(position);

        holder.btnCannel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (orderListener != null) {
                    orderListener.onOrderCancel(position);
                }
            }
        });

        // Status is read again at click time: 0 calls onOrderPay, and every other status calls
        // onOrderDown.
        holder.btnStatus.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (orderListener != null) {
                    if (listOrders.get(position).getStatus() == 0) {
                        orderListener.onOrderPay(position);
                    } else {
                        orderListener.onOrderDown(position);
                    }
                }
            }
        });
    }

    @Override
    public int getAdapterItemViewType(int position) {
        // Every row uses the single view type 0.
        return 0;
    }

    @Override
    public int getAdapterItemCount() {
        // The row count is the order count; the data list is read directly, so changes to it need
        // the adapter to be notified.
        return listOrders.size();
    }

    @Override
    public void onClick(View v) {
        /*响应点击事件*/
        if (onItemClickListener != null) {
            /*注意这里使用getTag方法获取数据*/
            onItemClickListener.OnItemClick(v, (Integer) v.getTag());
        }
    }

    /**
     * Holds the row's child views, found once when the holder is built, so binding does not repeat
     * findViewById.
     */
    class OrderViewHolder extends RecyclerView.ViewHolder {
        View itemView;
        TextView tvTitle, tvNo, tvTime, tvStatus, tvPrice;
        ImageView ivCover;
        Button btnStatus, btnCannel;

        public OrderViewHolder(View itemView) {
            super(itemView);
            this.itemView = itemView;
            tvTitle = (TextView) itemView.findViewById(R.id.tvTitle);
            tvNo = (TextView) itemView.findViewById(R.id.tvNo);
            tvTime = (TextView) itemView.findViewById(R.id.tvTime);
            tvStatus = (TextView) itemView.findViewById(R.id.tvStatus);
            tvPrice = (TextView) itemView.findViewById(R.id.tvPrice);
            ivCover = (ImageView) itemView.findViewById(R.id.ivCover);
            btnStatus = (Button) itemView.findViewById(R.id.btnStatus);
            btnCannel = (Button) itemView.findViewById(R.id.btnCannel);
        }
    }

}
