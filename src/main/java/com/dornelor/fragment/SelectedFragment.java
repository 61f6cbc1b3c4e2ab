/*
 * Runs a home list screen: a looping banner carousel with position dots as the list header, a
 * paged product list with a loading footer, and an app-update prompt. initDatas sends three
 * requests through homeActivity (banners, the first product page and a version check). Receive
 * tags each response with a code and passes it to handler, so parsing and view updates happen in
 * handleMessage. The fields page, size, listdatas and the footer view link scrolling, paging and
 * item clicks. The views from initViews must exist before initDatas runs, and initUpdateWindow
 * (called from initDatas) must run before setListener wires btn_ok and btn_cancel.
 */
package com.dornelor.fragment;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.longtu.base.util.StringUtils;
import com.longtu.base.util.ToastUtils;
import com.loopj.android.http.RequestParams;
import com.selredex.activity.R;
import com.dornelor.activity.CertificationActivity;
import com.dornelor.activity.DetailsActivity;
import com.dornelor.activity.LoginActivity;
import com.dornelor.activity.SettingActivity;
import com.dornelor.adapter.BannerAdapter;
import com.dornelor.adapter.SelectedAdapter;
import com.dornelor.base.fragment.BaseFragment;
import com.dornelor.bean.BannerBean;
import com.dornelor.bean.ProductBean;
import com.dornelor.bean.SelectedproductsBean;
import com.dornelor.bean.VersionBean;
import com.dornelor.utils.Contact;
import com.dornelor.view.GalleryFlow;

import java.util.ArrayList;
import java.util.List;

/**
 * Listens to its own list for scroll and item clicks; clicks on other views reach onClick.
 */
public class SelectedFragment extends BaseFragment implements
		AbsListView.OnScrollListener, AdapterView.OnItemClickListener {

	private SwipeRefreshLayout srl_selected;
	private ListView lv_selected;
	/**
	 * Current product page, reset to 1 by initDatas and by pull-to-refresh, and raised by one for
	 * each load-more request.
	 */
	private int page = 1;
	private SelectedAdapter selectedAdapter;
	private ImageButton ibtn_left;
	private ImageButton ibtn_right;
	private TextView tv_title;
	private BannerBean bannerBean;
	private GalleryFlow gy_banner;
	private LinearLayout ll_dot;
	private List<ImageView> listviews;
	/**
	 * Number of real banner entries, used as the modulo base that maps the gallery's very large
	 * positions back to a banner index and a dot.
	 */
	private int size;
	private View headView;
	private BannerAdapter bannerAdapter;
	/**
	 * Backs selectedAdapter; cleared when page 1 arrives and appended to for later pages.
	 */
	private List<ProductBean> listdatas;
	private View buttomView;
	/**
	 * Its visibility is the flag onScrollStateChanged checks to decide whether another page may be
	 * requested.
	 */
	private RelativeLayout rl_footer;
	private CategoryFragment categoryFragment;
	private SelectedproductsBean selectedproductsBean;
	private Message msg;
	private VersionBean versionBean;
	private TextView tv_version;
	private TextView tv_prompt;
	private Button btn_ok;
	private Button btn_cancel;
	private PopupWindow updateWindow;

	/**
	 * banner下点消息处理
	 * 
	 * @param position
	 */
	private void setdot(int position) {

		int len = listviews.size();

		for (int i = 0; i < len; i++) {
			// Turns the carousel position into a dot index: with size 3, position 7 lights dot 1
			// and greys the others.
			if (i == position % (size)) {
				listviews.get(i).setBackgroundResource(R.drawable.dot_red);
			} else {
				listviews.get(i).setBackgroundResource(R.drawable.dot_gary);
			}
		}

	}

	/**
	 * 添加滚动时下面的点
	 */

	private void adddot() {
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		// Margins are in pixels: 2 left and right, 3 top and bottom.
		params.setMargins(2, 3, 2, 3);
		listviews = new ArrayList<ImageView>();
		// Clears the old dots so that reloading banners does not stack a second row.
		ll_dot.removeAllViews();
		listviews = new ArrayList<ImageView>();
		int len = size;
		for (int i = 0; i < len; i++) {
			ImageView imageView = new ImageView(getActivity());
			imageView.setLayoutParams(params);
			// The first dot starts red because handleMessage selects a position that is a multiple
			// of size, which maps to index 0.
			if (i == 0) {
				imageView.setBackgroundResource(R.drawable.dot_red);
			} else {
				imageView.setBackgroundResource(R.drawable.dot_gary);
			}
			listviews.add(imageView);
			ll_dot.addView(imageView);
		}

	}

	@Override
	public void initDatas() {
		homeActivity.post("getbanners", params);
		page = 1;
		ibtn_left.setImageResource(R.drawable.setting);
		listdatas = new ArrayList<ProductBean>();
		selectedAdapter = new SelectedAdapter(listdatas, getActivity());
		headView = LayoutInflater.from(getActivity()).inflate(
				R.layout.top_item, null);
		gy_banner = (GalleryFlow) headView.findViewById(R.id.gy_banner);
		ll_dot = (LinearLayout) headView.findViewById(R.id.ll_dot);
		// The header is added before setAdapter, which older ListView versions require. It also
		// shifts every product's list position by one, which onItemClick accounts for.
		lv_selected.addHeaderView(headView);
		lv_selected.setAdapter(selectedAdapter);

		// Inflated here but not attached; handleMessage attaches it when page 1 arrives.
		buttomView = LayoutInflater.from(getActivity()).inflate(
				R.layout.loading_footer, null);
		rl_footer = (RelativeLayout) buttomView.findViewById(R.id.rl_footer);
		categoryFragment = new CategoryFragment();
		getselected(page);
		params = new RequestParams();
		params.put("app_name", "PPT");
		// Version check; its response is handled as code 3 and may open the upgrade dialog.
		homeActivity.pullpost("upgradeversion", params);
		tv_title.setText(R.string.app_name);
		initUpdateWindow();

	}

	private void getselected(int page) {
		// Builds fresh params so a page request never carries keys left over from an earlier
		// request.
		params = new RequestParams();
		params.put("page", page);

		homeActivity.pullpost("getselectedproducts", params);

	}

	@SuppressWarnings("deprecation")
	@Override
	public void initViews() {
		srl_selected = (SwipeRefreshLayout) view
				.findViewById(R.id.srl_selected);
		lv_selected = (ListView) view.findViewById(R.id.lv_selected);
		ibtn_left = (ImageButton) view.findViewById(R.id.ibtn_left);
		ibtn_right = (ImageButton) view.findViewById(R.id.ibtn_right);
		tv_title = (TextView) view.findViewById(R.id.tv_title);
	}

	@Override
	public void setContentView() {
		layout = R.layout.fragment_selected;
	}

	@Override
	public void setDatas() {
		srl_selected.setProgressViewEndTarget(true, 250);
		srl_selected.setColorSchemeResources(android.R.color.holo_orange_light,
				R.color.red);
	}

	@Override
	public void setListener() {

		srl_selected.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {

			@Override
			public void onRefresh() {
				// Waits 2000 ms, then reloads banners and page 1. The spinner is hidden as soon as
				// the requests are sent, not when their responses arrive.
				new Handler().postDelayed(new Runnable() {
					public void run() {
						homeActivity.pullpost("getbanners", new RequestParams());
						page = 1;
						getselected(page);
						srl_selected.setRefreshing(false);
					}
				}, 2000);

			}
		});
		lv_selected.setOnScrollListener(this);
		lv_selected.setOnItemClickListener(this);
		ibtn_left.setOnClickListener(this);
		btn_cancel.setOnClickListener(this);
		btn_ok.setOnClickListener(this);
		gy_banner.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View arg0, MotionEvent event) {
				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
				case MotionEvent.ACTION_MOVE:
					// While a finger is on the banner, pull-to-refresh is disabled so horizontal
					// drags on the carousel do not start a refresh.
					srl_selected.setEnabled(false);
					break;
				case MotionEvent.ACTION_CANCEL:
				case MotionEvent.ACTION_UP:
					srl_selected.setEnabled(true);
					break;

				default:
					break;
				}

				// Returning false lets the gallery still receive and handle the touch.
				return false;
			}
		});

		// banner 被选中
		gy_banner
				.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

					@Override
					public void onItemSelected(AdapterView<?> arg0, View arg1,
							int position, long arg3) {
						setdot(position);
					}

					@Override
					public void onNothingSelected(AdapterView<?> arg0) {

					}
				});

		gy_banner.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1,
					int position, long arg3) {
				Log.e("position==>", position + "");
				// The entry's type picks the action. INVITE checks login and user_type, CATEGORY
				// stores obj_id in Contact.Category_id and swaps in categoryFragment, and PRODUCT
				// opens DetailsActivity with obj_id. Any other type does nothing.
				if (bannerBean.data.get(position % size).type
						.equals("INVITE")) {
//					邀请注册
if(Contact.userInfoBean!=null&&Contact.userInfoBean.data!=null){
						if(Contact.userInfoBean.data.user_type.equals("COMMON")){
							homeActivity.Jump(CertificationActivity.class);	
						}else{
							ToastUtils.show(getActivity(), "你已经是商家，无需重复认证，赶快发个商品看看");
						}
					}else{
						ToastUtils.show(getActivity(), "请先登录");
						homeActivity.Jump(LoginActivity.class);
					}
				} else if (bannerBean.data.get(position % size).type
						.equals("CATEGORY")) {
//					分类

					Contact.Category_id = bannerBean.data.get(position % size).obj_id;
					homeActivity.setReplace(categoryFragment);
					homeActivity.setcategory();
				} else if (bannerBean.data.get(position % size).type
						.equals("PRODUCT")) {
//					产品
					intent = new Intent(getActivity(), DetailsActivity.class);
					intent.putExtra("product_id",
							bannerBean.data.get(position % size).obj_id);
					homeActivity.Jump(intent);
				}

			}
		});

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ibtn_left:
			homeActivity.Jump(SettingActivity.class);
			break;
		case R.id.btn_ok:
			// Opens the download address from the parsed version response in whatever app handles
			// ACTION_VIEW for that URI, then closes the popup.
			Uri uri = Uri.parse(versionBean.address);
			Intent downloadIntent = new Intent(Intent.ACTION_VIEW, uri);
			startActivity(downloadIntent);
			DissMiss();
			break;
		case R.id.btn_cancel:
			DissMiss();
			break;
		}
	}

	@Override
	public void Receive(String requestname, String response) {
		// Maps the request name to a code: 1 for banners, 2 for products and 3 for the version
		// check. An unknown name keeps what at 0 and falls to the default case.
		msg = new Message();
		if (requestname.equals("getbanners")) {
			msg.what = 1;
		} else if (requestname.equals("getselectedproducts")) {
			msg.what = 2;
		} else if (requestname.equals("upgradeversion")) {
			msg.what = 3;
		}
		msg.obj = response;
		// Handler() without a looper binds to the thread that created the fragment, so the views
		// are updated on that thread.
		handler.sendMessage(msg);

	}

	private Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			// banner
			case 1:
				bannerBean = JSONObject.parseObject(msg.obj.toString(),
						BannerBean.class);
				size = bannerBean.data.size();
				bannerAdapter = new BannerAdapter(getActivity(),
						bannerBean.data, size);
				gy_banner.setAdapter(bannerAdapter);
				if (size > 0) {
					// Starts near the middle so the carousel can scroll both ways. With size 4,
					// middle is 1073741823, middle % 4 is 3, and the selection 1073741820 maps to
					// banner 0.
					int middle = Integer.MAX_VALUE / 2;
					gy_banner.setSelection(middle - middle % size);
				}
				adddot();
				break;
			case 2:
				selectedproductsBean = JSONObject.parseObject(
						msg.obj.toString(), SelectedproductsBean.class);
				// On page 1, the footer is removed before it is added again so that it is never
				// attached twice, and it is made visible so that paging can resume.
				if (page == 1) {
					listdatas.clear();
					lv_selected.removeFooterView(buttomView);
					rl_footer.setVisibility(View.VISIBLE);
					lv_selected.addFooterView(buttomView);
				}

				if (selectedproductsBean != null
						&& selectedproductsBean.code.equals("0")
						&& selectedproductsBean.data != null) {
					listdatas.addAll(selectedproductsBean.data);
					// A page of fewer than 12 items is treated as the last one: the footer is
					// removed, which stops onScrollStateChanged from requesting more.
					if (selectedproductsBean.data.size() < 12) {
						rl_footer.setVisibility(View.GONE);
						lv_selected.removeFooterView(buttomView);
					}
				} else {
					// A null body, a code other than "0" or missing data also ends paging by
					// dropping the footer.
					lv_selected.removeFooterView(buttomView);
					rl_footer.setVisibility(View.GONE);
				}
				selectedAdapter.notifyDataSetChanged();
				break;
			case 3:
				versionBean = JSONObject.parseObject(msg.obj.toString(),
						VersionBean.class);
				if(versionBean!=null){
					tv_version.setText("版本："+versionBean.version);
					if (!StringUtils.isEmpty(versionBean.prompt)) {
						tv_prompt.setText(versionBean.prompt);
					}
					Log.e("version===>",Contact.version+"--"+versionBean.version+"");
					// Compares the stored version string, parsed as a float, with the server's
					// version; for example "1.2" against 1.3 opens the dialog. An empty stored
					// version skips the check.
					if(!StringUtils.isEmpty(Contact.version)&&Float.valueOf(Contact.version)<versionBean.version){
						showNoProject();
						
					}
					
				}
				
				
				break;
			default:
				break;
			}

		}
	};


	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		Log.e("onScrollStateChanged==>", scrollState + "滚动到底部");
		if (scrollState == SCROLL_STATE_IDLE) {
			// getCount includes the header and footer, so this is true only when the last row
			// (normally the footer) is on screen.
			if (view.getLastVisiblePosition() == view.getCount() - 1) {
				if (rl_footer.getVisibility() == View.VISIBLE) {
					// After 150 ms the page is advanced and the next page is requested; the new
					// items arrive through case 2 of handleMessage.
					handler.postDelayed(new Runnable() {

						@Override
						public void run() {
							page++;
							getselected(page);

						}
					}, 150);

				}
			}
		}
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {

	}

	@Override
	public void onItemClick(AdapterView<?> arg0, View arg1, int position,
			long arg3) {
		// Position 0 is the banner header and listdatas.size() + 1 is the footer. With 12 items,
		// taps on positions 1 to 12 open listdatas 0 to 11.
		if (position == 0 || position == listdatas.size() + 1) {
			return;
		}

		intent = new Intent(getActivity(), DetailsActivity.class);
		intent.putExtra("product_id", listdatas.get(position - 1).id);
		homeActivity.Jump(intent);

	}

	@Override
	public void ResumeDatas() {
		
	}

	private void initUpdateWindow() {
		View moreView = getActivity().getLayoutInflater().inflate(R.layout.update, null,
				false);
		// The popup spans the full width, and being focusable lets it take key and touch focus
		// while it is shown.
		updateWindow = new PopupWindow(moreView);
		updateWindow.setWidth(LinearLayout.LayoutParams.MATCH_PARENT);
		updateWindow.setHeight(LinearLayout.LayoutParams.WRAP_CONTENT);
		updateWindow.setFocusable(true);

		// These views are filled by case 3 of handleMessage, and the two buttons are wired in
		// setListener.
		tv_version = (TextView) moreView.findViewById(R.id.tv_version);
		tv_prompt = (TextView) moreView.findViewById(R.id.tv_prompt);
		btn_ok = (Button) moreView.findViewById(R.id.btn_ok);
		btn_cancel = (Button) moreView.findViewById(R.id.btn_cancel);

		moreView.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				return false;
			}
		});

	}

	private void DissMiss() {
		if (updateWindow != null) {
			updateWindow.dismiss();
		}
	}
	public void showNoProject() {
		// The positive button only dismisses the dialog. The negative button opens
		// versionBean.address and then reports the device and app details to start_upgrade.
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity())
		.setMessage(versionBean.prompt).setPositiveButton("取消", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		}).setNegativeButton("去升级", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				Uri uri = Uri.parse(versionBean.address);
				Intent downloadIntent = new Intent(Intent.ACTION_VIEW, uri);
				startActivity(downloadIntent);
				
				params = new RequestParams();
				PackageManager manager = homeActivity.getPackageManager();
				try {
					PackageInfo info = manager.getPackageInfo(
							homeActivity.getPackageName(), 0);
					// Stores the installed versionName as Contact.version, which the next version
					// comparison reads.
					Contact.version = info.versionName;
					params.put("app_ver", info.versionName);

				} catch (PackageManager.NameNotFoundException e) {
					e.printStackTrace();
				}
				params.put("version", android.os.Build.VERSION.RELEASE);
				params.put("ver_model", android.os.Build.MODEL);
				params.put("ver_info",
						"SDK" + android.os.Build.VERSION.SDK);
				params.put("app_name", "PPT_mi");
				params.put("type", 2);
				Log.e("params==>", params.toString());
				homeActivity.pullpost("start_upgrade",
						params);
				
				dialog.dismiss();
			}
		});
		// The dialog cannot be dismissed with Back; the user must choose one of its two buttons.
		builder.setCancelable(false);
		builder.show();
	}

}
