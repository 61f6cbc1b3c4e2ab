/*
 * Binds a carousel of the user's memberships, each drawn as a card sized from the screen width.
 * For each UserVipBean it finds the matching VipBean by id in the list given at construction. From
 * that plan's valid time it picks the lifelong, yearly or monthly icon and fills the daily count,
 * type and expiry texts. When no plan matches, only the card frame and background image are set.
 */
package com.selredex.activity.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.selredex.activity.R;
import cn.cytara.sousuilib.base.BaseApplication;
import com.telririx.bklib.bean.UserVipBean;
import com.telririx.bklib.bean.VipBean;
import com.telririx.bklib.utils.DateUtils;
import com.telririx.bklib.utils.DisplayUtils;
import com.youth.banner.adapter.BannerAdapter;

import java.util.List;

public class BannerVipAdapter extends BannerAdapter<UserVipBean
        , BannerVipAdapter.VipHolder> {

    private List<VipBean> listVips;
    private Context context;

    /**
     * listVips is kept as given and only read, by getVip, on each bind.
     */
    public BannerVipAdapter(List<UserVipBean> mDatas, List<VipBean> listVips, Context context) {
        super(mDatas);
        this.listVips = listVips;
        this.context = context;
    }

    public void updateData(List<UserVipBean> mDatas) {
        this.mDatas.clear();
        this.mDatas.addAll(mDatas);
        notifyDataSetChanged();
    }

    @Override
    public VipHolder onCreateHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.user_vip_card, null);
        view.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        return new VipHolder(view);
    }

    @Override
    public void onBindView(VipHolder holder, UserVipBean data, int position, int size) {
        // Card sizes come from the screen width in pixels held by BaseApplication. For example,
        // width 1080 and a 48 px margin: the background is 984*1030/1008 = 1005 wide with integer
        // division, side margin (1080-1005)/2 = 37 and height 1005*206/1030 = 201. The inner card
        // is 1005*1008/1030 = 983 by 1005*169/1030 = 164, with a bottom margin of 1005*37/1030 =
        // 36.
        int margin = (int) DisplayUtils.dp2px(context, 16);
        int ivVipInterWidth = (BaseApplication.width - margin * 2) * 1030 / 1008;
        int ivVipInterMarge = (BaseApplication.width - ivVipInterWidth) / 2;
        int ivVipInterHeight = ivVipInterWidth * 206 / 1030;
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ivVipInterWidth, ivVipInterHeight);
        params.setMargins(ivVipInterMarge, 0, ivVipInterMarge,0);
        params.addRule(RelativeLayout.CENTER_HORIZONTAL);
        holder.ivVipInter.setLayoutParams(params);
        RelativeLayout.LayoutParams params1 = new RelativeLayout.LayoutParams(ivVipInterWidth * 1008 / 1030, ivVipInterWidth * 169 / 1030);
        params1.setMargins(margin, 0, margin,ivVipInterWidth * 37 / 1030);
        params1.addRule(RelativeLayout.CENTER_HORIZONTAL);
        holder.rlUserVip.setLayoutParams(params1);
        holder.rlUserVip.setVisibility(View.VISIBLE);
        holder.ivVipInter.setImageResource(R.mipmap.join_vip_banner_bg);

        int vipId = data.getVipId();
        VipBean vipBean = getVip(vipId);
        boolean isNoEndData = false;
        // With no matching plan, the icon and texts keep whatever an earlier bind of this recycled
        // holder set.
        if (vipBean != null) {
            //判断vip类别
            if (vipBean.getVaildTime() >= 948672000) { //永久
                isNoEndData = true;
                holder.ivVipType.setImageResource(R.mipmap.vip_lifelong);
            } else if (vipBean.getVaildTime() >= 31104000) { //年费
                holder.ivVipType.setImageResource(R.mipmap.vip_year);
            } else {
                holder.ivVipType.setImageResource(R.mipmap.vip_month);
            }
            // Type 6 is shown as the AI variant. The end time is multiplied by 1000L, which makes
            // the product a long before DateUtils formats it. An exception while filling the texts
            // is caught and leaves the remaining texts unset.
            try{
                holder.tvVipDownNum.setText(isNoEndData ? "无限使用" : (vipBean.getNum()+"次/天"));
                holder.tvVipType.setText(data.getType() == 6 ? "（AI）" : "（普通）");
                holder.tvVipEndTime.setText(isNoEndData ? "终身可使用" : (DateUtils.stampToDate(DateUtils.minuteDateFormat, data.getEndTime()*1000L) + " 到期"));
            }catch (Exception e){}
        }
    }

    class VipHolder extends RecyclerView.ViewHolder {
        public ImageView ivVipInter;
        private RelativeLayout rlUserVip;
        private ImageView ivJoinVipIcon;
        private ImageView ivVipArrow;
        private ImageView ivVipType;
        private TextView tvVipDownNum;
        private TextView tvVipType;
        private TextView tvVipEndTime;

        public VipHolder(@NonNull View itemView) {
            super(itemView);
            ivVipInter = itemView.findViewById(R.id.ivVipInter);
            rlUserVip = itemView.findViewById(R.id.rlUserVip);
            ivJoinVipIcon = itemView.findViewById(R.id.ivJoinVipIcon);
            ivVipArrow = itemView.findViewById(R.id.ivVipArrow);
            ivVipType = itemView.findViewById(R.id.ivVipType);
            tvVipDownNum = itemView.findViewById(R.id.tvVipDownNum);
            tvVipType = itemView.findViewById(R.id.tvVipType);
            tvVipEndTime = itemView.findViewById(R.id.tvVipEndTime);
        }
    }

    /**
     * Linear search by id; returns the first match, or null for a null, empty or non-matching
     * list.
     */
    private VipBean getVip(int vipId) {
        if (listVips == null || listVips.size() == 0)
            return null;
        int length = listVips.size();
        for (int i = 0; i < length; i++)
            if (listVips.get(i).getId() == vipId) {
                return listVips.get(i);
            }
        return null;
    }
}
