/*
 * Home screen: a list of featured goods under a header holding a looping recommendation gallery
 * with indicator dots. initDatas and Refresh each send two requests. onSuccess tags each response
 * body by its type and posts it to handler. On a response code of 1, handler builds either the
 * gallery (setRecommend, then Adddot) or the goods rows (setSelects). The gallery listeners map
 * any adapter position back to an item with position % size, so they rely on setRecommend having
 * set size.
 */
package cn.cytara.fragment;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import androidx.recyclerview.widget.LinearLayoutManager;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;

import cn.cytara.activity.RechargeVipActivity;
import cn.cytara.activity.SearchActivity;
import cn.cytara.sousuilib.activity.WebBrowseActivity;
import cn.cytara.adapter.HomeAdapter;
import cn.cytara.adapter.RecommendAdapter;
import cn.cytara.base.fragment.BaseFragment;
import cn.cytara.bean.GoodsSelectsBean;
import cn.cytara.bean.HomeSelectsBean;
import cn.cytara.bean.RecommendListsBean;
import cn.cytara.utils.Contact;
import cn.cytara.view.TopGallery;

import com.longtu.base.util.StringUtils;
import com.selredex.activity.R;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Response;

/**
 *
 *主页
 */
public class HomeFragment extends BaseFragment
{
	private ListView lvHomes;
	private RelativeLayout rlSearch;
	private TopGallery gyRecommend;
	/**
	 * One dot view per recommendation, in gallery order; setdot recolours these by index.
	 */
	private List<ImageView> listviews;
	private LinearLayout llDot;
	private ImageView imageView;
	private RecommendAdapter recommendAdapter;
	private HomeAdapter homeAdapter;
	/**
	 * Number of recommendation items, used as the divisor for every position-to-item mapping.
	 */
	private int size = 0;
	private LinearLayoutManager layoutManager;
	private View HeaderView;
	private RecommendListsBean recommendListsBean;
	private GoodsSelectsBean goodsSelectsBean;
	private List<HomeSelectsBean> listSelects;
	private Message msg;
	/**
	 * Built with the no-argument constructor, so it runs on the looper of the thread that created
	 * the fragment; responses reach the views only through here.
	 */
	private Handler handler = new Handler()
	{
		@Override
		public void handleMessage(Message msg)
		{
			switch(msg.what)
			{
			case 1:
				RecommendListsBean recommendBean = (RecommendListsBean) msg.obj;
				if (recommendBean != null && recommendBean.getCode() == 1)
				{
					// Only a response with code 1 replaces the stored recommendations, so a failed
					// refresh keeps the old data that item clicks read.
					recommendListsBean = recommendBean;
					// 展示
					setRecommend();
				}
				break;
			case 2:
				// The field is overwritten before the code check, even when the list is not
				// rebuilt.
				goodsSelectsBean = (GoodsSelectsBean) msg.obj;
				if (goodsSelectsBean != null && goodsSelectsBean.getCode() == 1)
				{
					// 展示
					setSelects();
				}
				break;
			}
		}
	};

	/**
	 * Flattens categories into two-column rows: goods are taken in pairs, and only a category's
	 * first row carries the category bean. Example: a category with 5 goods gives j = 0, 2, 4, so
	 * the rows are (0,1), (2,3) and (4,none), and the first of them holds the category. Each call
	 * replaces the adapter.
	 */
	private void setSelects()
	{
		listSelects = new ArrayList<HomeSelectsBean>();
		int i;
		for(i = 0; i < goodsSelectsBean.getData().size(); i++)
		{
			int j;
			for(j = 0; j < goodsSelectsBean.getData().get(i).getGoods().size(); j = j + 2)
			{
				HomeSelectsBean homeSelectsBean = new HomeSelectsBean();
				if (j == 0)
				{
					homeSelectsBean.setCategoryBean(goodsSelectsBean.getData().get(i)
							.getCategory());
				}
				homeSelectsBean.setLeftGoodsBean(goodsSelectsBean.getData().get(i).getGoods()
						.get(j));
				// With an odd count of goods, the last row's right side stays unset.
				if (goodsSelectsBean.getData().get(i).getGoods().size() > j + 1)
				{
					homeSelectsBean.setRightGoodsBean(goodsSelectsBean.getData().get(i).getGoods()
							.get(j + 1));
				}
				listSelects.add(homeSelectsBean);
			}
		}
		homeAdapter = new HomeAdapter(listSelects);
		lvHomes.setAdapter(homeAdapter);
	}

	private void setRecommend()
	{
		recommendAdapter = new RecommendAdapter(recommendListsBean.getData());
		gyRecommend.setAdapter(recommendAdapter);
		size = recommendListsBean.getData().size();
		// Starting at a multiple of size makes position % size equal 0, which matches the first
		// dot being highlighted; for example, size 4 selects 4000, and 4000 % 4 = 0.
		gyRecommend.setSelection(size * 1000);
		// 添加指示点
		Adddot();
	}

	

	private void Adddot()
	{
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		params.setMargins(2, 3, 2, 3);
		listviews = new ArrayList<ImageView>();
		// Clearing first keeps a refresh from appending a second set of dots.
		llDot.removeAllViews();
		listviews = new ArrayList<ImageView>();
		int len = size;
		for(int i = 0; i < len; i++)
		{
			ImageView imageView = new ImageView(getActivity());
			imageView.setLayoutParams(params);
			if (i == 0)
			{
				imageView.setBackgroundResource(R.mipmap.dot_yellow);
			}
			else
			{
				imageView.setBackgroundResource(R.mipmap.dot_gary);
			}
			listviews.add(imageView);
			llDot.addView(imageView);
		}
	}

	@Override
	public void onClick(View v)
	{
		switch(v.getId())
		{
		case R.id.rlSearch:
			// 搜索
			Jump(SearchActivity.class);
			break;
		}
	}

	@Override
	public void setContentView()
	{
		layout = R.layout.cytara_fragment_home;
	}

	@Override
	public void initViews()
	{
		lvHomes = (ListView) view.findViewById(R.id.lvHomes);
		HeaderView = LayoutInflater.from(getActivity()).inflate(R.layout.banner_header, null);
		gyRecommend = (TopGallery) HeaderView.findViewById(R.id.gyRecommend);
		llDot = (LinearLayout) HeaderView.findViewById(R.id.llDot);
		rlSearch = (RelativeLayout) view.findViewById(R.id.rlSearch);
		// The header is attached here, before setSelects assigns the list adapter.
		lvHomes.addHeaderView(HeaderView);
	}

	@Override
	public void initDatas()
	{
		// 推荐
		Call<RecommendListsBean> callRecommend = apiAskService
				.recommends(Contact.baseBean.getData().getAppKey());
		sendParams(callRecommend, 0);
		// 精选商品
		Call<GoodsSelectsBean> callGoods = apiAskService.goodsSelects(Contact.baseBean.getData()
				.getAppKey());
		sendParams(callGoods, 2);
	}

	@Override
	public void setDatas()
	{
		
	}

	@Override
	public void setListener()
	{
		gyRecommend.setOnTouchListener(new View.OnTouchListener()
		{
			
			@Override
			public boolean onTouch(View v, MotionEvent event)
			{
				// The list is disabled while a finger is down or moving on the gallery and
				// re-enabled on lift or cancel; returning false leaves the event to the gallery
				// itself.
				switch(event.getAction())
				{
				case MotionEvent.ACTION_DOWN: // 触摸屏幕
				case MotionEvent.ACTION_MOVE: // 滑动
					lvHomes.setEnabled(false);
					break;
				case MotionEvent.ACTION_UP: // 抬起
				case MotionEvent.ACTION_CANCEL: // 滑动结束
					lvHomes.setEnabled(true);
					break;
				}
				return false;
			}
		});
		gyRecommend.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener()
		{
			@Override
			public void onItemSelected(AdapterView<?> parent, View view, final int position,
					long id)
			{
				setdot(position);
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent)
			{
			}
		});
		rlSearch.setOnClickListener(this);
		// 轮播图片点击
		
		gyRecommend.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3)
			{
				// A recommend value of 1 opens VIP recharge. A value of 2 opens the web browser
				// with the item's title and URL, but only when the URL is non-empty. Any other
				// value does nothing.
				if (recommendListsBean.getData().get(position%size).getRecomend() == 1)
				{
					Jump(RechargeVipActivity.class);
				}
				else if (recommendListsBean.getData().get(position%size).getRecomend() == 2)
				{
					if (!StringUtils.isEmpty(recommendListsBean.getData().get(position%size).getUrl()))
					{
						intent = new Intent(getActivity(), WebBrowseActivity.class);
						intent.putExtra("title", recommendListsBean.getData().get(position%size)
								.getTitle());
						intent.putExtra("url", recommendListsBean.getData().get(position%size).getUrl());
						Jump(intent);
					}
				}
			}
		});
	}

	/**
	 * 设置指引小点
	 */
	private void setdot(int position)
	{
		int i;
		int len = listviews.size();
		for(i = 0; i < len; i++)
		{
			// Example: with size 4 and position 4002, dot 2 turns yellow and the rest turn grey.
			if(i == position % size){
				listviews.get(i).setBackgroundResource(R.mipmap.dot_yellow);
			}else{
				listviews.get(i).setBackgroundResource(R.mipmap.dot_gary);
			}
		}
	}

	@Override
	public void ResumeDatas()
	{
		
	}

	@Override
	public void onBack()
	{
		
	}

	@Override
	public void onHeaderRight()
	{
		
	}

	@Override
	public void onSuccess(Response response, int loading)
	{
		super.onSuccess(response, loading);
		// A body of neither type leaves what at 0, which the handler has no case for.
		msg = new Message();
		if (response.body() instanceof RecommendListsBean)
		{
			msg.what = 1;
		}
		else if (response.body() instanceof GoodsSelectsBean)
		{
			msg.what = 2;
		}
		msg.obj = response.body();
		handler.sendMessage(msg);
	}

	@Override
	public void Refresh()
	{
		// Sends the same two requests as initDatas, so the results come back through onSuccess and
		// rebuild both sections.
		Call<RecommendListsBean> callRecommend = apiAskService
				.recommends(Contact.baseBean.getData().getAppKey());
		sendParams(callRecommend, 0);
		// 精选商品
		Call<GoodsSelectsBean> callGoods = apiAskService.goodsSelects(Contact.baseBean.getData()
				.getAppKey());
		sendParams(callGoods, 2);
	}
}
