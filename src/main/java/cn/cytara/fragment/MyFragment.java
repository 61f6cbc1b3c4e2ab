/*
 * Personal centre screen: shows the logged-in user's avatar, name, sex icon and VIP status, and
 * routes taps on its rows to the matching activities. ResumeDatas reads the shared
 * Contact.userLoginBean. With a user present it fills the views through setUserInfo; otherwise it
 * calls setReplace(0) on the host. Logging out sends a sign-out request, clears the stored token
 * and the shared login bean, and opens the login screen. The host must be a HomeActivity, since
 * both the resume path and logout cast to it.
 */
package cn.cytara.fragment;

import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.cytara.activity.DownManagerActivity;
import cn.cytara.activity.FeedbackActivity;
import cn.cytara.activity.HomeActivity;
import cn.cytara.activity.LoginActivity;
import cn.cytara.activity.ModifyPwdActivity;
import cn.cytara.activity.MyCollectActivity;
import cn.cytara.activity.MyOrderActivity;
import cn.cytara.activity.PersonalActivity;
import cn.cytara.activity.RechargeVipActivity;
import cn.cytara.base.fragment.BaseFragment;
import cn.cytara.bean.CommonBean;
import cn.cytara.utils.Contact;
import cn.cytara.utils.GlideRoundTransform;
import cn.cytara.utils.SharedUtils;

import com.bumptech.glide.Glide;
import com.longtu.base.util.StringUtils;
import com.selredex.activity.R;

import retrofit2.Call;

/**
 *
 *个人中心
 */
public class MyFragment extends BaseFragment
{
	private RelativeLayout rlInfo, rlOrder, rlCollect, rlGoods, rlPwd, rlFeedback, rlDown, rlFllow,
			rlServe;
	private ImageView ivAvatar, ivMsg;
	private TextView tvUserName, tvLogin, tvGoodsIdentification, tvVipStatus,tvVipRecharge;
	private Message msg;
	private Handler handler = new Handler()
	{
		@Override
		public void handleMessage(Message msg)
		{
			switch(msg.what)
			{
			}
		}
	};

	@Override
	public void setContentView()
	{
		layout = R.layout.cytara_fragment_my;
	}

	@Override
	public void initViews()
	{
		rlInfo = (RelativeLayout) view.findViewById(R.id.rlInfo);
		rlOrder = (RelativeLayout) view.findViewById(R.id.rlOrder);
		rlCollect = (RelativeLayout) view.findViewById(R.id.rlCollect);
		rlGoods = (RelativeLayout) view.findViewById(R.id.rlGoods);
		rlPwd = (RelativeLayout) view.findViewById(R.id.rlPwd);
		rlFeedback = (RelativeLayout) view.findViewById(R.id.rlFeedback);
		rlDown = (RelativeLayout) view.findViewById(R.id.rlDown);
		rlFllow = (RelativeLayout) view.findViewById(R.id.rlFllow);
		ivAvatar = (ImageView) view.findViewById(R.id.ivAvatar);
		ivMsg = (ImageView) view.findViewById(R.id.ivMsg);
		tvUserName = (TextView) view.findViewById(R.id.tvUserName);
		tvLogin = (TextView) view.findViewById(R.id.tvLogin);
		tvGoodsIdentification = (TextView) view.findViewById(R.id.tvGoodsIdentification);
		rlServe = (RelativeLayout) view.findViewById(R.id.rlServe);
		tvVipStatus = (TextView) view.findViewById(R.id.tvVipStatus);
		tvVipRecharge = (TextView) view.findViewById(R.id.tvVipRecharge);
	}

	/**
	 * setCompoundDrawables draws nothing without bounds, so the bounds are set to the drawable's
	 * minimum size before the icon is placed to the right of the name.
	 */
	private void setSex(int id)
	{

		Drawable drawable = getResources().getDrawable(id);
		drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
		tvUserName.setCompoundDrawables(null, null, drawable, null);
	}

	@Override
	public void initDatas()
	{
		// The message icon is hidden, so its click listener has no visible target.
		ivMsg.setVisibility(View.GONE);
	}

	
	/**
	 * Avatar and name are set only when non-empty, so otherwise the placeholder or the layout's
	 * text remains. Any sex value other than "F" gets the male icon.
	 */
	private void setUserInfo()
	{
		 if (!StringUtils.isEmpty(Contact.userLoginBean.getData().getAvatar()))
		 {
		 Glide.with(this).load(Contact.userLoginBean.getData().getAvatar())
		 .placeholder(R.mipmap.ico_defalut_avatar)
		 .error(R.mipmap.ico_defalut_avatar)
		 .transform(new GlideRoundTransform(getActivity(),100))
		 .into(ivAvatar);
		 }
		 if (!StringUtils.isEmpty(Contact.userLoginBean.getData().getName()))
		 {
		 tvUserName.setText(Contact.userLoginBean.getData().getName());
		 }
		 if (Contact.userLoginBean.getData().getSex().equals("F"))
		 {
		setSex(R.mipmap.icon_sex_female);
		 }
		 else
		 {
		 setSex(R.mipmap.icon_sex_male);
		 }
		 // VIP status 0 shows a plain user with an enabled recharge button. Any other status
		 // disables the button, greys its text, and picks the icon, colour and quota text from
		 // vipType: 6 and 3 show unlimited downloads, 2 shows ten a day, and anything else six a
		 // day.
		 if (Contact.userLoginBean.getData().getVipStatus() == 0)
		 {
			 tvVipStatus.setText("普通用户");
			 tvVipRecharge.setText("充值会员");
			 tvVipRecharge.setEnabled(true);
		 }else{
			 tvVipRecharge.setEnabled(false);
			 tvVipStatus.setText("会员用户");
			 tvVipRecharge.setTextColor(getResources().getColor(cn.sousuilib.R.color.txt_999));
			 int resid;
			 String color;
			 if (Contact.userLoginBean.getData().getVipType() == 6)
			{
				resid = R.mipmap.ico_vip_top;
				color = "#fd3456";
				tvVipRecharge.setText("无限下载");
			}
			 else if(Contact.userLoginBean.getData().getVipType() == 3){
				 resid = R.mipmap.ico_vip_three;
				 color = "#fc6b13";
				 tvVipRecharge.setText("无限下载");
			 }
			 else if(Contact.userLoginBean.getData().getVipType() == 2){
				 resid = R.mipmap.ico_vip_two;
				 color = "#fbd319";
				 tvVipRecharge.setText("10个/天");
			 }
			 else
			{
				 resid = R.mipmap.ico_vip_one;
				 color = "#14c702";
				 tvVipRecharge.setText("6个/天");
			}
			 setVipIco(resid,color);
		 }
	}
	
	/**
	 * Uses the same bounds rule as setSex, but puts the icon on the left, and the status text
	 * takes the given hex colour, which Color.parseColor must be able to parse.
	 */
	private void setVipIco(int id,String color)
	{

		Drawable drawable = getResources().getDrawable(id);
		drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
		tvVipStatus.setCompoundDrawables(drawable, null, null, null);
		tvVipStatus.setTextColor(Color.parseColor(color));
	}
	
	@Override
	public void setDatas()
	{
	
	}

	@Override
	public void setListener()
	{
		rlInfo.setOnClickListener(this);
		ivAvatar.setOnClickListener(this);
		ivMsg.setOnClickListener(this);
		rlPwd.setOnClickListener(this);
		rlCollect.setOnClickListener(this);
		tvLogin.setOnClickListener(this);
		rlFeedback.setOnClickListener(this);
		rlGoods.setOnClickListener(this);
		rlOrder.setOnClickListener(this);
		rlDown.setOnClickListener(this);
		rlFllow.setOnClickListener(this);
		rlServe.setOnClickListener(this);
		tvVipRecharge.setOnClickListener(this);
	}

	/**
	 * Runs the login check on every resume, so a cleared login bean is noticed whenever the
	 * fragment returns.
	 */
	@Override
	public void ResumeDatas()
	{
		if (Contact.userLoginBean != null)
		{
			setUserInfo();
		}
		else
		{
			((HomeActivity) getActivity()).setReplace(0);
		}
	}

	@Override
	public void onClick(View v)
	{
		switch(v.getId())
		{
		// 个人信息
		case R.id.rlInfo:
			Jump(PersonalActivity.class);
			break;
		case R.id.rlCollect:
			// 我的收藏
			Jump(MyCollectActivity.class);
			break;
		case R.id.rlOrder:
			Jump(MyOrderActivity.class);
			break;
		case R.id.rlDown:
			// 我的下载
			Jump(DownManagerActivity.class);
			break;
		case R.id.rlPwd:
			// 修改密码
			Jump(ModifyPwdActivity.class);
			break;
		case R.id.rlFeedback:
			// 意见反馈
			Jump(FeedbackActivity.class);
			break;
		// Reachable only while the button is enabled, which setUserInfo allows only for non-VIP
		// users.
		case R.id.tvVipRecharge:
			Jump(RechargeVipActivity.class);
			break;
		case R.id.tvLogin:
			// 注销
			((HomeActivity) getActivity()).setReplace(0);
			// The sign-out request is built from the app key before the token and login bean are
			// cleared below.
			Call<CommonBean> call = apiAskService.userSignOut(Contact.baseBean.getData().getAppKey());
			sendParams(call, 0);
			// Clearing both the stored token and the shared bean makes the next ResumeDatas take
			// the not-logged-in branch.
			SharedUtils.setToken(getActivity(), null);
			Contact.userLoginBean = null;
			handler.sendEmptyMessageDelayed(1, 500);
			Jump(LoginActivity.class);
			break;
		}
	}

}
