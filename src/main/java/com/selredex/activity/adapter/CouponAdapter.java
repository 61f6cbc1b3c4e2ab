/*
 * Renders a list of coupon records as RecyclerView rows and reports row taps to a caller-supplied
 * listener. Each bind fills the row's amount, type label, threshold text and validity date from
 * the CouponBean at that position, and stores the position in the row's tag. The adapter itself is
 * the click handler for every row. onClick reads that tag back and forwards the view and position
 * to the listener. The list is held by reference, so size and contents follow whatever the caller
 * puts in it.
 */
package com.selredex.activity.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.selredex.activity.R;
import cc.norsavio.utilslib.utils.FakeBoldUtils;
import com.telririx.bklib.bean.CouponBean;
import com.telririx.bklib.listener.OnRecyclerViewItemClickListener;
import com.telririx.bklib.utils.DateUtils;

import java.util.List;

public class CouponAdapter extends RecyclerView.Adapter<CouponAdapter.CouponViewholder> implements View.OnClickListener {

    private Context context;
    private List<CouponBean> listCoupons;
    /**
     * May be null; onClick then drops taps silently.
     */
    private OnRecyclerViewItemClickListener onRecyclerViewListener;


    public CouponAdapter(Context context, List<CouponBean> listCoupons, OnRecyclerViewItemClickListener onRecyclerViewListener) {
        this.listCoupons = listCoupons;
        this.context = context;
        this.onRecyclerViewListener = onRecyclerViewListener;
    }

    @Override
    public CouponViewholder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.coupon_item, parent, false);
        CouponViewholder holder = new CouponViewholder(view);
        return holder;
    }

    @Override
    public void onBindViewHolder(CouponViewholder viewholder, int position) {

        // Rows are recycled, so the divider is hidden first and shown only for position 0; without
        // the reset a reused first-row view would keep its divider further down.
        viewholder.viewLine.setVisibility(View.GONE);
        if (position == 0) {
            viewholder.viewLine.setVisibility(View.VISIBLE);
        }

        // The presence of a description only decides whether text is shown; the threshold itself
        // comes from getFullVal when positive, otherwise from getFaceVal plus 0.01, so a face
        // value of 10 with no full value shows 10.01.
        if (!TextUtils.isEmpty(listCoupons.get(position).getDescription())) {
            viewholder.tvDescription.setText("满" + (listCoupons.get(position).getFullVal() > 0 ? listCoupons.get(position).getFullVal() : listCoupons.get(position).getFaceVal() + 0.01f) + "元立减");
        } else {
            viewholder.tvDescription.setText("");
        }
        try {
            // A validity time of 0 or less shows the long-term text instead of a date; positive
            // values are multiplied by 1000 before being formatted with dayDateFormat.
            viewholder.tvVaildTime.setText("有效期至：" + ((listCoupons.get(position).getVaildTime() > 0) ? DateUtils.stampToDate(DateUtils.dayDateFormat, listCoupons.get(position).getVaildTime() * 1000) : "长期有效"));
            // Codes 2, 4, 3 and 1 each map to their own label; any other code, including 0 or
            // negative values, gets the general label.
            if (listCoupons.get(position).getType() == 2) {
                viewholder.tvType.setText("商品券");
            } else if (listCoupons.get(position).getType() == 4) {
                viewholder.tvType.setText("课程券");
            } else if (listCoupons.get(position).getType() == 3) {
                viewholder.tvType.setText("专辑券");
            } else if (listCoupons.get(position).getType() == 1) {
                viewholder.tvType.setText("会员券");
            } else {
                viewholder.tvType.setText("通用券");
            }
            // The amount is rounded to one decimal place and the decimal is dropped when it is
            // zero: 12.5 becomes 125 and shows "12.5", while 12.04 rounds to 120 and shows "12".
            int faceVal = Math.round(listCoupons.get(position).getFaceVal() * 10);
            if (faceVal % 10 > 0) {
                viewholder.tvFaceVal.setText((faceVal / 10) + "." + (faceVal % 10));
            } else {
                viewholder.tvFaceVal.setText((faceVal / 10) + "");
            }
            FakeBoldUtils.setFakeBoldText(viewholder.tvFaceVal);
        } catch (Exception e) {

        }
        // The bound position is read back by onClick, which is why the adapter can serve as one
        // shared listener for all rows.
        viewholder.llCoupon.setTag(position);
        viewholder.llCoupon.setOnClickListener(this);

    }

    @Override
    public int getItemCount() {
        return listCoupons.size();
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.llCoupon) {
            try {
                // The tag holds the position from the last bind; if no tag is set, the cast fails
                // and the exception is swallowed.
                int position = (int) v.getTag();
                if (onRecyclerViewListener != null) {
                    onRecyclerViewListener.OnItemClick(v, position);
                }
            } catch (Exception e) {
            }
        }
    }

    public class CouponViewholder extends RecyclerView.ViewHolder {

        private View itemView;

        private LinearLayout llCoupon;
        private View viewLine;
        private TextView tvFaceVal;
        private TextView tvType;
        private TextView tvUse;
        private TextView tvDescription;
        private TextView tvVaildTime;

        public CouponViewholder(View itemView) {
            super(itemView);
            this.itemView = itemView;
            llCoupon = (LinearLayout) itemView.findViewById(R.id.llCoupon);
            viewLine = itemView.findViewById(R.id.viewLine);
            tvFaceVal = (TextView) itemView.findViewById(R.id.tvFaceVal);
            tvType = (TextView) itemView.findViewById(R.id.tvType);
            tvUse = (TextView) itemView.findViewById(R.id.tvUse);
            tvDescription = (TextView) itemView.findViewById(R.id.tvDescription);
            tvVaildTime = (TextView) itemView.findViewById(R.id.tvVaildTime);
        }
    }
}
