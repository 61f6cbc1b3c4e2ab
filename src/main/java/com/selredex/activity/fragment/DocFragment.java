/*
 * Hosts two document tabs in a ViewPager, cloud first and local second, with a button that opens
 * NewDocActivity through Jump. setDatas requests banner list 31. onSuccess wraps the reply in a
 * Message, and the Handler passes a successful reply to both child fragments. External callers
 * route KdocData to the local fragment and NorsavioDocEventMsg to the cloud fragment; each call
 * also switches the tab.
 */
package com.selredex.activity.fragment;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.tabs.TabLayout;
import com.selredex.activity.R;
import com.selredex.activity.activity.NewDocActivity;
import com.selredex.activity.adapter.DocPagerAdapter;
import com.telririx.bklib.bean.BannerItemListsBean;
import com.telririx.bklib.bean.TabBean;
import com.telririx.bklib.events.NorsavioDocEventMsg;
import com.telririx.bklib.fragment.BaseFragment;
import com.telririx.doclib.data.KdocData;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import retrofit2.Response;

public class DocFragment extends BaseFragment{
	
	private static final int BANNERLISTS = 2001;
	private View viewStatus;
	private TabLayout tabDocIndicator;
	private ViewPager viewDocPager;
	private FloatingActionButton fabCreate;
	private DocPagerAdapter docPagerAdapter;
	private List<TabBean> listTabs;
	private List<Fragment> listFragments;
	
	private CloudDocFragment cloudDocFragment;
	private LocalDocFragment localDocFragment;
	
	/**
	 * This value is sent unchanged as the "id" parameter of the banner request.
	 */
	private int bannerId = 31;
	private BannerItemListsBean bannerItemListsBean;
	
	@Override
	public void onClick(View arg0) {
		switch (arg0.getId()) {
		case R.id.fabCreate:
			Jump(NewDocActivity.class);
			break;
		}
	}

	@Override
	public void setContentView() {
		layout = R.layout.fragment_doc;
	}

	@Override
	public void initViews() {
		viewStatus = view.findViewById(R.id.viewStatus);
		tabDocIndicator = (TabLayout)view.findViewById(R.id.tabDocIndicator);
		viewDocPager = (ViewPager)view.findViewById(R.id.viewDocPager);
		fabCreate = (FloatingActionButton)view.findViewById(R.id.fabCreate);
		
		setStautsHeight(viewStatus);
	}

	@Override
	public void initDatas() {
		// Tab order must match listFragments order. handleKdocData selects tab 1 and
		// handleNorsavioDocEvent selects tab 0 on that assumption.
		listTabs = new ArrayList<TabBean>();
		TabBean cloudBean = new TabBean();
		cloudBean.setName("云端");
		cloudBean.setType(1);
		listTabs.add(cloudBean);
		TabBean localBean = new TabBean();
		localBean.setName("本地");
		localBean.setType(0);
		listTabs.add(localBean);
		
		// The child fragments exist only after initDatas, which is why the public handlers and the
		// Handler check them for null.
		localDocFragment = new LocalDocFragment();
		cloudDocFragment = new CloudDocFragment();
		
		listFragments = new ArrayList<Fragment>();
		listFragments.add(cloudDocFragment);
		listFragments.add(localDocFragment);
		
		// Built on this fragment's child fragment manager.
		docPagerAdapter = new DocPagerAdapter(getChildFragmentManager(),listFragments,listTabs);
		viewDocPager.setAdapter(docPagerAdapter);
		// setupWithViewPager fills the tabs from the adapter's pages, so getTabAt(0) and
		// getTabAt(1) below need the adapter to report both pages.
		tabDocIndicator.setupWithViewPager(viewDocPager);
	}

	@Override
	public void setDatas() {
		getBannerLists();
	}
	
	private void getBannerLists(){
		params = new HashMap<String,String>();
		params.put("id", bannerId + "");
		sendParams(apiAskService.getBannerItemLists(params), 0);
	}

	@Override
	public void setListener() {
		fabCreate.setOnClickListener(this);
	}
	
	public void handleKdocData(KdocData kdocData){
		if(localDocFragment != null){
			localDocFragment.handleKdocData(kdocData);
			// getTabAt returns null when there are fewer than two tabs, and the select call would
			// then throw.
			tabDocIndicator.getTabAt(1).select();
		}
	}
	
	public void handleNorsavioDocEvent(NorsavioDocEventMsg msg){
		if(cloudDocFragment != null){
			cloudDocFragment.handleNorsavioDocEvent(msg);
			tabDocIndicator.getTabAt(0).select();
		}
	}
	
	@Override
	public void onSuccess(Response response, int typeCode, Object object) {
		super.onSuccess(response, typeCode, object);
		// For a reply body of any other type, Message.what stays 0 and the Handler drops the
		// message.
		msg = new Message();
		if(response.body() instanceof BannerItemListsBean){
			msg.what = BANNERLISTS;
		}
		msg.obj = response.body();
		handler.sendMessage(msg);
	}
	
	private Message msg;
	private Handler handler = new Handler(Looper.myLooper()){
		@Override
		public void handleMessage(Message msg) {
			if(msg.what == BANNERLISTS){
				bannerItemListsBean = (BannerItemListsBean)msg.obj;
				// Only a stateCode of 0 with non-null data is forwarded; any other reply leaves
				// the banners as they were.
				if(bannerItemListsBean != null && bannerItemListsBean.getStateCode() == 0){
					if(bannerItemListsBean.getData() != null){
						if(localDocFragment != null){
							// Both fragments receive the same bean instance, so a change either
							// one makes is visible to the other.
							localDocFragment.setBannerLists(bannerItemListsBean);
						}
						
						if(cloudDocFragment != null){
							cloudDocFragment.setBannerLists(bannerItemListsBean);
						}
					}
				}
			}
		}
	};

}
