/*
 * Lists a course's lessons and decides what happens when one is tapped: it asks for login, offers
 * a purchase dialog, shows a VIP prompt, or passes the lesson to the hosting CourseDetailsActivity
 * and reports a study. Confirming the purchase dialog requests an order, or reuses one already
 * kept through DaoManager. The reply comes back through onSuccess and the Handler, and is stored
 * in createOrderBean. ResumeDatas later reads that stored order to mark the course as bought once
 * its local status is 1. Network calls pass typeCode 0 for study reports and 1 for orders.
 */
package com.selredex.activity.fragment;

import android.content.Intent;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.lxj.xpopup.XPopup;
import com.selredex.activity.R;
import com.selredex.activity.activity.CourseDetailsActivity;
import com.selredex.activity.activity.OrderActivity;
import com.selredex.activity.activity.QuickLoginActivity;
import com.selredex.activity.activity.RechargeVipActivity;
import com.selredex.activity.adapter.CourseContentsAdapter;
import com.selredex.activity.dao.DaoManager;
import com.selredex.activity.dao.UserOrder;
import com.selredex.activity.data.CourseContentsData;
import com.selredex.activity.view.VipTipsView;
import com.telririx.bklib.bean.CourseBean;
import com.telririx.bklib.bean.CreateOrderBean;
import com.telririx.bklib.fragment.BaseFragment;
import com.telririx.bklib.utils.SharedUtils;
import com.telririx.bklib.utils.ToastUtils;
import com.telririx.bklib.utils.UserUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import retrofit2.Response;

public class CourseStudyFragment extends BaseFragment implements AdapterView.OnItemClickListener,VipTipsView.OnVipListener{
	
	private static final int CREATEORDER = 2001;
	private ListView lvCourses;
	private CourseContentsAdapter courseContentsAdapter;
	private String vipTitle = "会员课程提醒";
	private String vipDesc = "加入会员，独享会员课程免费观看";
	private String vipBuyOrUse = "";
	private String vipOpenVip = "开通会员";
	private VipTipsView vipTipsView;
	private CreateOrderBean createOrderBean;
	private DaoManager daoManager;
	
	private CourseBean courseBean;
	private List<CourseContentsData> listContents;
	/**
	 * Index of the last lesson accepted for playing; -1 until one is chosen. addStu reads it, so
	 * it must be set before addStu runs.
	 */
	private int selectPos = -1;

	@Override
	public void onClick(View arg0) {
		
	}

	@Override
	public void setContentView() {
		layout = R.layout.fragment_course_study;
	}

	@Override
	public void initViews() {
		lvCourses = (ListView)view.findViewById(R.id.lvCourses);
		// The VIP prompt view is built once here and reused on every showing.
		vipTipsView = new VipTipsView(getActivity());
	}

	@Override
	public void initDatas() {
		courseBean = (CourseBean)getArguments().getSerializable("course");
		daoManager = DaoManager.getInstance(getActivity());
	}

	@Override
	public void setDatas() {
		// The list is created before the null check, so onItemClick's size check finds an empty
		// list rather than null when there is no course.
		listContents = new ArrayList<CourseContentsData>();
		
		if(courseBean == null)
			return;
		
		// Flatten chapters into one list; the first entry of each chapter carries its name
		if(courseBean.getChapters() != null){
			for(int i = 0;i < courseBean.getChapters().size();i++){
				if(courseBean.getChapters().get(i) != null && 
					courseBean.getChapters().get(i).getContents() != null){
					// For example, chapter A with 3 contents and chapter B with 2 give 5 entries,
					// and only positions 0 and 3 carry a chapter name. A chapter with no contents
					// adds no entry, so its name never appears.
					for(int j = 0;j < courseBean.getChapters().get(i).getContents().size();j++){
						CourseContentsData contentData = new CourseContentsData();
						if(j == 0){
							contentData.setChapterName(courseBean.getChapters().get(i).getName());
						}
						contentData.setData(courseBean.getChapters().get(i).getContents().get(j));
						listContents.add(contentData);
					}
				}
			}
		}
		
		courseContentsAdapter = new CourseContentsAdapter(courseBean,listContents);
		lvCourses.setAdapter(courseContentsAdapter);
		
		
	}

	@Override
	public void setListener() {
		lvCourses.setOnItemClickListener(this);
		vipTipsView.setOnVipListener(this);
	}
	
	@Override
	public void onItemClick(AdapterView<?> arg0, View arg1, int position,long arg3) {
		// The checks run in order: login, then purchase, then VIP. A free lesson (isFree not 0)
		// passes all three.
		if(position >= 0 && position < listContents.size()){
			if((courseBean.getPrice() > 0.00f || courseBean.getIsVip() == 1) &&
					listContents.get(position).getData().getIsFree() == 0){
				// Only non-free lessons of a paid or VIP course require a logged-in user; free
				// courses play without login.
				if(UserUtils.userBean == null){
					ToastUtils.show(getActivity(),"请先登录");
					Jump(QuickLoginActivity.class);
					return;
				}
			}
			
			if(courseBean.getPrice() > 0.00f &&
					listContents.get(position).getData().getIsFree() == 0 && 
					!courseBean.isBuy()){
				// onDialogConfirm checks dialogType, so it must be set before showDialog.
				dialogType = 1;
				showDialog("付款课程提醒",
						"需购买此课程后进行观看",
						"取消",
						"去购买",
						Color.parseColor("#fd3456"));
				return;
			}
			
			// For example, a VIP course with price 0 skips the purchase check above, and a non-VIP
			// user tapping a non-free lesson gets the VIP prompt.
			if(courseBean.getIsVip() == 1 && 
					listContents.get(position).getData().getIsFree() == 0 && 
					!isUserVip()){
				goVipRecarge();
				return;
			}
			
			// The host activity must be a CourseDetailsActivity, or the cast below throws. The
			// study count rises by one in the local data, and the server report follows in addStu.
			selectPos = position;
			((CourseDetailsActivity)getActivity()).setContents(listContents.get(position).getData());
			listContents.get(position).getData().setStuNum(listContents.get(position).getData().getStuNum() + 1);
			courseContentsAdapter.setSelectPos(position);
			addStu();
			
		}
		
	}
	
	private void goVipRecarge(){
		vipTipsView.setUser();
		vipTipsView.setBuyVisibility(View.GONE);
		vipTipsView.setVipData(vipTitle, vipDesc, vipBuyOrUse, vipOpenVip);
		
		 new XPopup.Builder(getActivity())
				 .asCustom(vipTipsView)
				 .show();
	}

	@Override
	protected void onDialogConfirm() {
		if(dialogType == 1){
			createOrder();
		}
		
	}
	
	private void createOrder(){
		if(courseBean == null){
			return;
		}
		
		// Reuse an existing unpaid order instead of creating a new one
		if(createOrderBean != null && createOrderBean.getData() != null){
			UserOrder userOrder = daoManager.findUserOrder(createOrderBean.getData().getNo());
			if(userOrder != null && userOrder.getStatus() != 1){
				intent = new Intent(getActivity(),OrderActivity.class);
				intent.putExtra("no", createOrderBean.getData().getNo());
				intent.putExtra("id", createOrderBean.getData().getId());
				Jump(intent);
				return;
			}
		}
		
		params = new HashMap<String,String>();
		params.put("id", courseBean.getId() + "");
		params.put("type", "4");
		params.put("source", "PPT手机版QQ");
		params.put("codeId", SharedUtils.getCodeID(getActivity()));
		
		// A user who is not logged in gets a temporary order, and a logged-in user gets a normal
		// one; either reply arrives with typeCode 1.
		sendParams(UserUtils.userBean == null ? apiAskService.createTempOrder(params)
				: apiAskService.createOrder(params), 1);
	}
	
	private void addStu(){
		// The bounds are checked again because selectPos starts at -1.
		if(selectPos >= 0 && selectPos < listContents.size() && courseBean != null){
			sendParams(apiAskService.cotentsStu(listContents.get(selectPos).getData().getId()), 0);
		}
	}

	@Override
	public void onBuyOrUse() {
	}

	@Override
	public void onRechargeVip() {
		Jump(RechargeVipActivity.class);
	}

	@Override
	public void ResumeDatas() {
		if(createOrderBean != null && createOrderBean.getData() != null){
			UserOrder userOrder = daoManager.findUserOrder(createOrderBean.getData().getNo());
			if(userOrder != null && userOrder.getStatus() == 1){
				// The course is marked as bought only when the paid order belongs to it (keyId
				// equals the course id), so the next tap passes the purchase check.
				if(courseBean != null && courseBean.getId() == createOrderBean.getData().getKeyId()){
					courseBean.setBuy(true);
				}
			}
		}
		
	}
	
	@Override
	public void onSuccess(Response response, int typeCode, Object object) {
		super.onSuccess(response, typeCode, object);
			// Message.what stays 0 for any other reply body, such as the study report, so the
			// handler ignores it.
			msg = new Message();
			if(response.body() instanceof CreateOrderBean){
				msg.what = CREATEORDER;
			}
			
			msg.obj = response.body();
			handler.sendMessage(msg);
	}
	
	private Message msg;
	/**
	 * The Handler binds to the looper of the thread that constructs the fragment, and
	 * handleMessage runs on that thread.
	 */
	private Handler handler = new Handler(Looper.myLooper()){
		@Override
		public void handleMessage(Message msg) {
			if(msg.what == CREATEORDER){
				// This is stored even for failed replies, and createOrder then finds no data to
				// reuse.
				createOrderBean = (CreateOrderBean)msg.obj;
				if(createOrderBean != null){
					if(createOrderBean.getStateCode() == 0){
						if(createOrderBean.getData() != null){
							// The order is saved locally so that createOrder and ResumeDatas can
							// look it up by its number.
							daoManager.addUserOrder(createOrderBean.getData());
							
							intent = new Intent(getActivity(),OrderActivity.class);
							intent.putExtra("no", createOrderBean.getData().getNo());
							intent.putExtra("id", createOrderBean.getData().getId());
							Jump(intent);
						}
					}else if(createOrderBean.getStateCode() == 60009){
						ToastUtils.show(getActivity(),"创建订单失败，请重试！");
					}else{
						ToastUtils.show(getActivity(),createOrderBean.getMsg());
					}
				}
			}
		}
	};
	
}
