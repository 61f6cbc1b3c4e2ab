/*
 * Lists membership plans, each row showing an icon loaded with Glide, a title, a selected or
 * unselected marker and a colored price. Selection lives in each bean's isSelect flag, so whoever
 * changes it must call notifyDataSetChanged for the marker to redraw. Rows are reused through a
 * holder stored as the view's tag.
 */
package cn.cytara.adapter;

import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cn.cytara.bean.VipBean;

import com.bumptech.glide.Glide;
import com.longtu.base.util.StringUtils;
import com.selredex.activity.R;

import java.util.List;

/**
 * <pre>
 *     desc   : 充值vip适配器
 * </pre>
 */
public class VipRechargeAdapter extends BaseAdapter {

    private List<VipBean.DataBean.VipsBean> listVips;

    public VipRechargeAdapter(List<VipBean.DataBean.VipsBean> listVips) {
        this.listVips = listVips;
    }

    @Override
    public int getCount() {
        return listVips.size();
    }

    @Override
    public Object getItem(int position) {
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        VipView vipView = null;
        if (convertView == null) {
            convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.vip_item, null);
            vipView = new VipView();
            vipView.ivIco = (ImageView) convertView.findViewById(R.id.ivIco);
            vipView.ivSelect = (ImageView) convertView.findViewById(R.id.ivSelect);
            vipView.tvPrice = (TextView) convertView.findViewById(R.id.tvPrice);
            vipView.tvTitle = (TextView) convertView.findViewById(R.id.tvTitle);
            convertView.setTag(vipView);
        } else {
            vipView = (VipView) convertView.getTag();
        }

        // Only a non-empty icon URL starts a load; otherwise the image view keeps what it already
        // shows.
        if (!StringUtils.isEmpty(listVips.get(position).getIco())) {
            Glide.with(parent.getContext())
                    .load(listVips.get(position).getIco())
                    .into(vipView.ivIco);
        }

        if (!StringUtils.isEmpty(listVips.get(position).getTitle())) {
            vipView.tvTitle.setText(listVips.get(position).getTitle());
        }

        // Both branches set an image, so a recycled row never keeps the marker of another plan.
        if (listVips.get(position).isSelect()) {
            vipView.ivSelect.setImageResource(R.mipmap.ic_register_s);
        } else {
            vipView.ivSelect.setImageResource(R.mipmap.ic_register_n);
        }

        // Color.parseColor throws IllegalArgumentException on an unparsable string; the catch then
        // skips the price text too, since it is set after the color.
        try {
            if (!StringUtils.isEmpty(listVips.get(position).getColor())) {
                vipView.tvPrice.setTextColor(Color.parseColor(listVips.get(position).getColor()));
                // Hides a zero decimal part: 30.0 times 10 mod 10 is 0, so it shows "30", while
                // 19.5 gives 5 and shows "19.5".
                vipView.tvPrice.setText(listVips.get(position).getPrice() * 10 % 10 > 0 ? "" + listVips.get(position).getPrice() :
                        "" + (int) listVips.get(position).getPrice());
            }
        } catch (Exception e) {

        }

        return convertView;
    }

    class VipView {
        ImageView ivSelect, ivIco;
        TextView tvTitle, tvPrice;
    }
}
