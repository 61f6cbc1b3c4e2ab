package com.selredex.activity.fragment;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.request.RequestOptions;
import com.lxj.xpopup.XPopup;
import com.selredex.activity.R;
import com.selredex.activity.activity.AccontManagerActivity;
import com.selredex.activity.activity.CustomerOnlineActivity;
import com.selredex.activity.activity.FeedbackActivity;
import com.selredex.activity.activity.MyBrowseActivity;
import com.selredex.activity.activity.MyCollectActivity;
import com.selredex.activity.activity.MyCouponActivity;
import com.selredex.activity.activity.MyOrderActivity;
import com.selredex.activity.activity.MyUseActivity;
import com.selredex.activity.activity.QuickLoginActivity;
import com.selredex.activity.activity.RechargeVipActivity;
import com.selredex.activity.activity.SettingActivity;
import com.selredex.activity.activity.WebH5Activity;
import com.selredex.activity.adapter.BannerVipAdapter;
import com.selredex.activity.dao.DaoManager;
import com.selredex.activity.view.TopTitleView;
import com.selredex.activity.view.WxFollowView;
import cn.cytara.sousuilib.base.BaseApplication;
import com.telririx.bklib.bean.UserVipBean;
import com.telririx.bklib.bean.VipBean;
import com.telririx.bklib.events.UnreadEventMsg;
import com.telririx.bklib.fragment.BaseFragment;
import com.telririx.bklib.utils.AssetsUtils;
import com.telririx.bklib.utils.DateUtils;
import com.telririx.bklib.utils.DisplayUtils;
import com.telririx.bklib.utils.SharedUtils;
import com.telririx.bklib.utils.UserUtils;
import com.youth.banner.Banner;
import com.youth.banner.listener.OnBannerListener;

import java.util.ArrayList;
import java.util.List;

public class MyFragment extends BaseFragment {

    private TopTitleView topTitleView;
    private RelativeLayout rlUserInfo,rlVipInter;
    private Banner bannerVip;
    private ImageView ivAvatar,ivVipInter;
    private TextView tvLoginUser,tvVip,tvCoupon,tvCollect,tvBrowse,tvMyOrder,tvMyUse,tvFollow,tvHelp
            ,tvCustomer,tvFeedback,tvSetting,tvNickname,tvMobile,tvMsgNum;
    private LinearLayout llUserInfo;
    private RelativeLayout rlCustomer;
    private View viewStatus;
    private List<VipBean> listVips;
    private BannerVipAdapter bannerVipAdapter;
    private WxFollowView wxFollowView;

    @Override
    public void setContentView() {
        layout = R.layout.fragment_my;
    }

    @Override
    public void initViews() {
        topTitleView = (TopTitleView) view.findViewById(R.id.topTitleView);
        rlUserInfo = (RelativeLayout) view.findViewById(R.id.rlUserInfo);
        ivAvatar = (ImageView) view.findViewById(R.id.ivAvatar);
        tvLoginUser = (TextView) view.findViewById(R.id.tvLoginUser);
        bannerVip = (Banner) view.findViewById(R.id.bannerVip);
        rlVipInter = (RelativeLayout) view.findViewById(R.id.rlVipInter);
        ivVipInter = (ImageView) view.findViewById(R.id.ivVipInter);
        tvVip = (TextView) view.findViewById(R.id.tvVip);
        tvCoupon = (TextView) view.findViewById(R.id.tvCoupon);
        tvCollect = (TextView) view.findViewById(R.id.tvCollect);
        tvBrowse = (TextView) view.findViewById(R.id.tvBrowse);
        tvMyOrder = (TextView) view.findViewById(R.id.tvMyOrder);
        tvMyUse = (TextView) view.findViewById(R.id.tvMyUse);
        tvFollow = (TextView) view.findViewById(R.id.tvFollow);
        tvHelp = (TextView) view.findViewById(R.id.tvHelp);
        tvCustomer = (TextView) view.findViewById(R.id.tvCustomer);
        tvFeedback = (TextView) view.findViewById(R.id.tvFeedback);
        tvSetting = (TextView) view.findViewById(R.id.tvSetting);
        llUserInfo = (LinearLayout) view.findViewById(R.id.llUserInfo);
        tvNickname = (TextView) view.findViewById(R.id.tvNickname);
        tvMobile = (TextView) view.findViewById(R.id.tvMobile);
        rlCustomer = (RelativeLayout) view.findViewById(R.id.rlCustomer);
        tvMsgNum = (TextView) view.findViewById(R.id.tvMsgNum);
        viewStatus = view.findViewById(R.id.viewStatus);

        wxFollowView = new WxFollowView(getActivity());
    }

    @Override
    public void initDatas() {
        topTitleView.setBackVisibility(View.GONE);
        topTitleView.setTitle(getString(R.string.my_name));

        listVips = SharedUtils.getVipLists(getActivity());

        setStautsHeight(viewStatus);
    }

    @Override
    public void setDatas() {
        setFakeBoldText(tvLoginUser);
        setFakeBoldText(tvNickname);
    }

    //设置会员轮播或者加入会员展示
    private void setVipBanner(){
        bannerVip.setVisibility(View.GONE);
        rlVipInter.setVisibility(View.GONE);
        if (UserUtils.userBean == null || !isUserVip()) {
            //显示加入VIP
            rlVipInter.setVisibility(View.VISIBLE);
            ivVipInter.setImageResource(R.mipmap.join_vip_banner);
            int padding = (int) DisplayUtils.dp2px(getActivity(), 16);
            int w = (BaseApplication.width - padding * 2)*1030/1008;
            int dv =  (BaseApplication.width - w)/2;
            RelativeLayout.LayoutParams param = new RelativeLayout.LayoutParams(w, w*206/1030);
            param.setMargins(dv,0,dv,0);
            param.addRule(RelativeLayout.CENTER_HORIZONTAL);
            ivVipInter.setLayoutParams(param);
        }else{
            //显示VIP轮播
            bannerVip.setVisibility(View.VISIBLE);
            List<UserVipBean> listBannerVips = new ArrayList<>();
            for (int i = 0; i < UserUtils.userBean.getVip().size(); i++){
                if (UserUtils.userBean.getVip().get(i).getEndTime() > DateUtils.getCurrentTime(true)){
                    listBannerVips.add(UserUtils.userBean.getVip().get(i));
                }
            }
            bannerVipAdapter = new BannerVipAdapter(listBannerVips, listVips, getActivity());
            bannerVip.setAdapter(bannerVipAdapter)
                    .isAutoLoop(false)
                    .setOnBannerListener(new OnBannerListener() {
                        @Override
                        public void OnBannerClick(Object data, int position) {
                            Jump(RechargeVipActivity.class);
                        }
                    });
        }
    }

    public void updateMsgNum(UnreadEventMsg msg){
        try{
            int n = msg.getTotal();
            if (n > 0 && tvMsgNum != null){
                tvMsgNum.setText(""+(n>99?"99+":n));
                tvMsgNum.setVisibility(View.VISIBLE);
            }
        }catch (Exception e){
            if (tvMsgNum != null){
            tvMsgNum.setVisibility(View.GONE);}
        }
    }

    @Override
    public void ResumeDatas() {
        int n = SharedUtils.getUnreadMsgNum(getActivity());
        if (n <= 0){
            tvMsgNum.setVisibility(View.GONE);
        }else{
            tvMsgNum.setText(""+(n>99?"99+":n));
            tvMsgNum.setVisibility(View.VISIBLE);
        }
        setLoginUser();
        setVipBanner();
        setUserInfo();
    }

    private void setUserInfo() {
        Bitmap textBitmap = null;
        try{
            textBitmap = AssetsUtils.readBitmap(getActivity(), "images/default_avatar.png");} catch (Exception e){}
        if (UserUtils.userBean != null){
            llUserInfo.setVisibility(View.VISIBLE);
            tvLoginUser.setVisibility(View.GONE);
            if (!TextUtils.isEmpty(UserUtils.userBean.getNickname())){
                tvNickname.setText(UserUtils.userBean.getNickname());
            }
            if (UserUtils.userBean.getBinding() == null || TextUtils.isEmpty(UserUtils.userBean.getBinding().getMobile())){
                tvMobile.setText("未绑定");
            }else{
                tvMobile.setText(UserUtils.userBean.getBinding().getMobile());
            }
            if (UserUtils.userBean.getInfo() != null && !TextUtils.isEmpty(UserUtils.userBean.getInfo().getImgUrl())){
                BitmapDrawable deWbitmap = null;
                if(textBitmap != null){
                    deWbitmap=new BitmapDrawable(textBitmap);
                }
                RoundedCorners roundedCorners= new RoundedCorners((int) DisplayUtils.dp2px(getActivity(), 26));
                RequestOptions options = new RequestOptions();
                options=RequestOptions.bitmapTransform(roundedCorners);
                if(deWbitmap !=null){
                    options = options.error(deWbitmap).placeholder(deWbitmap);
                }
                Glide.with(getActivity()).load(UserUtils.userBean.getInfo().getImgUrl()).apply(options).into(ivAvatar);
            }else{
                if(textBitmap !=null){
                    ivAvatar.setImageBitmap(textBitmap);
                }
            }
        }else{
            llUserInfo.setVisibility(View.GONE);
            tvLoginUser.setVisibility(View.VISIBLE);
            if(textBitmap !=null){
                ivAvatar.setImageBitmap(textBitmap);
            }
        }
    }

    @Override
    public void setListener() {
        rlUserInfo.setOnClickListener(this);
        tvVip.setOnClickListener(this);
        tvCoupon.setOnClickListener(this);
        tvCollect.setOnClickListener(this);
        tvBrowse.setOnClickListener(this);
        tvMyOrder.setOnClickListener(this);
        tvMyUse.setOnClickListener(this);
        tvFollow.setOnClickListener(this);
        tvHelp.setOnClickListener(this);
        rlCustomer.setOnClickListener(this);
        tvFeedback.setOnClickListener(this);
        tvSetting.setOnClickListener(this);
        ivVipInter.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.rlUserInfo:
                if (UserUtils.userBean != null){
                    Jump(AccontManagerActivity.class);
                }else{
                    Jump(QuickLoginActivity.class);
                }
                break;
            case R.id.tvVip:
                Jump(RechargeVipActivity.class);
                break;
            case R.id.tvCoupon:
                if (UserUtils.userBean == null){
                    login(QuickLoginActivity.class);
                    return;
                }
                Jump(MyCouponActivity.class);
                break;
            case R.id.tvCollect:
                if (UserUtils.userBean == null){
                    login(QuickLoginActivity.class);
                    return;
                }
                Jump(MyCollectActivity.class);
                break;
            case R.id.tvBrowse:
                if (UserUtils.userBean == null){
                    login(QuickLoginActivity.class);
                    return;
                }
                Jump(MyBrowseActivity.class);
                break;
            case R.id.tvMyOrder:
                if (UserUtils.userBean == null){
                    login(QuickLoginActivity.class);
                    return;
                }
                Jump(MyOrderActivity.class);
                break;
            case R.id.tvMyUse:
                if (UserUtils.userBean == null){
                    login(QuickLoginActivity.class);
                    return;
                }
                Jump(MyUseActivity.class);
                break;
            case R.id.tvFollow:
                new XPopup.Builder(getActivity()).asCustom(wxFollowView).show();
                break;
            case R.id.tvHelp:
                intent = new Intent(getActivity(), WebH5Activity.class);
                intent.putExtra("url", SharedUtils.getHelpUrl(getActivity()));
                Jump(intent);
                break;
            case R.id.rlCustomer:
                intent = new Intent(getActivity(), CustomerOnlineActivity.class);
                intent.putExtra("basePath", DaoManager.BASEFILEPATH);
                Jump(intent);
                break;
            case R.id.tvFeedback:
                if (UserUtils.userBean == null){
                    login(QuickLoginActivity.class);
                    return;
                }
                Jump(FeedbackActivity.class);
                break;
            case R.id.tvSetting:
                Jump(SettingActivity.class);
                break;
            case R.id.ivVipInter:
                Jump(RechargeVipActivity.class);
                break;
            default:
                break;
        }
    }
}
