/*
 * Shows goods for one category in three tab pages, each a GoodsFragment, with a dropdown
 * ScreenWindow for picking a subcategory. initDatas reads the category, parent_id and search from
 * the intent into static fields and requests the child categories of parent_id, or of the category
 * itself when parent_id is 0. The reply goes through onSuccess to the handler, which prepends a 全部
 * entry, fills the window's adapter and marks the current choice. Tab changes and window picks
 * then call onRefreshData on the fragment held in listener.
 */
package cn.cytara.activity;

import android.os.Handler;
import android.os.Message;
import com.google.android.material.tabs.TabLayout;
import androidx.fragment.app.Fragment;
import androidx.core.content.ContextCompat;
import androidx.viewpager.widget.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import cn.cytara.adapter.GoodsPagerAdapter;
import cn.cytara.adapter.SearchCategoryAdapter;
import cn.cytara.base.activity.BaseActivity;
import cn.cytara.bean.CategoryBean;
import cn.cytara.bean.CategoryChildListsBean;
import cn.cytara.fragment.GoodsFragment;
import cn.cytara.listener.OnRefreshFragmentListener;
import cn.cytara.utils.Contact;
import cn.cytara.view.ScreenWindow;

import com.selredex.activity.R;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Response;

public class GoodsListsActivity extends BaseActivity implements ScreenWindow.OnItemClickListener {
    private TabLayout indicator;
    private ViewPager vpPager;
    private List<String> listTabs;
    private List<Fragment> listFragments;
    private GoodsPagerAdapter goodsPagerAdapter;
    private OnRefreshFragmentListener listener;
    private ScreenWindow screenWindow;
    private SearchCategoryAdapter searchCategoryAdapter;
    private CategoryChildListsBean categoryChildListsBean;
    /**
     * Public static, so each value is shared by every instance of this activity; initDatas
     * overwrites all three from the intent and onItemClick replaces category.
     */
    public static CategoryBean category;
    public static int parent_id;
    public static String search;
    private Message msg;
    private LinearLayout llWx;
    private ImageView ivScreen;
    private View viewLine;
    private Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    // Only a code-1 reply builds the list; any other reply leaves the window
                    // without an adapter.
                    categoryChildListsBean = (CategoryChildListsBean) msg.obj;
                    if (categoryChildListsBean != null && categoryChildListsBean.getCode() == 1) {
                        // The prepended 全部 entry takes the id of the parent being listed,
                        // parent_id when above 0 and otherwise the category's own id, so picking
                        // it sets category to an entry carrying that parent's id.
                        CategoryBean bean = new CategoryBean();
                        if (parent_id > 0) {
                            bean.setId(parent_id);
                        } else {
                            bean.setId(category.getId());
                        }
                        bean.setName("全部");
                        categoryChildListsBean.getData().add(0, bean);
                        searchCategoryAdapter = new SearchCategoryAdapter(categoryChildListsBean.getData());
                        screenWindow.setAdapter(searchCategoryAdapter);
                        setSelected();
                    }
                    break;
            }
        }
    };

    /**
     * Maps a tab title to its fragment: 精选 to index 0, 热门 to 1 and any other title, such as 最新, to
     * 2, matching the order listTabs is filled in setDatas.
     */
    private void setOnRefreshFragmentListener(String tab) {
        if (tab.equals("精选")) {
            listener = (OnRefreshFragmentListener) listFragments.get(0);
        } else if (tab.equals("热门")) {
            listener = (OnRefreshFragmentListener) listFragments.get(1);
        } else {
            listener = (OnRefreshFragmentListener) listFragments.get(2);
        }
    }

    private void setSelected() {
        // With a parent_id the loop looks for the row whose id equals category's id, counting 全部
        // at index 0, and selects the first match; if none matches, no row is set. Without a
        // parent_id, row 0, the 全部 entry, is selected.
        if (parent_id > 0) {
            int len = categoryChildListsBean.getData().size();
            for (int i = 0; i < len; i++) {
                if (categoryChildListsBean.getData().get(i).getId() == category.getId()) {
                    searchCategoryAdapter.setCurpos(i);
                    break;
                }
            }
        } else {
            searchCategoryAdapter.setCurpos(0);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.llWx:
                Jump(RechargeVipActivity.class);
                break;
            case R.id.ivScreen:
                screenWindow.showAsDropDown(viewLine);
                break;
        }
    }

    @Override
    public void setContentView() {
        setContentView(R.layout.activity_goods_lists);
    }

    @Override
    public void initViews() {
        indicator = (TabLayout) findViewById(R.id.indicator);
        vpPager = (ViewPager) findViewById(R.id.vpPager);
        llWx = (LinearLayout) findViewById(R.id.llWx);
        ivScreen = (ImageView) findViewById(R.id.ivScreen);
        viewLine = findViewById(R.id.viewLine);
    }

    @Override
    public void initDatas() {
        category = (CategoryBean) getIntent().getSerializableExtra("category");
        parent_id = getIntent().getIntExtra("parent_id", 0);
        search = getIntent().getStringExtra("search");
        //选项卡
        indicator.setTabMode(TabLayout.MODE_SCROLLABLE);
        indicator.setTabTextColors(ContextCompat.getColor(this, R.color.txt_9D), ContextCompat.getColor(this, R.color.theme));
        indicator.setSelectedTabIndicatorColor(ContextCompat.getColor(this, R.color.theme));
        indicator.setupWithViewPager(vpPager);//加载到viewpage中
        screenWindow = new ScreenWindow(this);
        screenWindow.setListener(this);
        Call<CategoryChildListsBean> call;
        // parent_id defaults to 0 when the intent has no such extra, which picks the request keyed
        // by the category's own id.
        if (parent_id == 0) {
            call = apiAskService.categoryChildLists(Contact.baseBean.getData().getAppKey(), category.getId());
        } else {
            call = apiAskService.categoryChildLists(Contact.baseBean.getData().getAppKey(), parent_id);
        }
        sendParams(call, 0);
    }

    @Override
    public void setDatas() {
        listTabs = new ArrayList<>();
        listTabs.add("精选");
        listTabs.add("热门");
        listTabs.add("最新");
        listFragments = new ArrayList<>();
        for (int i = 0; i < listTabs.size(); i++) {
            listFragments.add(new GoodsFragment());
        }
        // The first tab is shown at start, so listener points at its fragment before any tab event
        // arrives.
        listener = (OnRefreshFragmentListener) listFragments.get(0);
        //实例化适配器并设置到ViewPager中
        goodsPagerAdapter = new GoodsPagerAdapter(getSupportFragmentManager(), listFragments, listTabs);
        vpPager.setAdapter(goodsPagerAdapter);
    }

    @Override
    public void setListener() {
        llWx.setOnClickListener(this);
        ivScreen.setOnClickListener(this);
        indicator.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                // The tab text drives the lookup, so a title in listTabs that
                // setOnRefreshFragmentListener does not know sends the refresh to the third
                // fragment.
                setOnRefreshFragmentListener(tab.getText().toString());
                if (listener != null) {
                    listener.onRefreshData();
                }
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });
    }

    @Override
    public void ResumeDatas() {

    }

    @Override
    public void onSuccess(Response response, int loading) {
        super.onSuccess(response, loading);
        msg = new Message();
        if (response.body() instanceof CategoryChildListsBean) {
            msg.what = 1;
        }
        msg.obj = response.body();
        handler.sendMessage(msg);
    }

    @Override
    public void onItemClick(int position) {
        searchCategoryAdapter.setCurpos(position);
        // position indexes the list with 全部 at 0, so picking 0 sets category to the added entry
        // with the parent's id before the current tab's fragment refreshes.
        category = categoryChildListsBean.getData().get(position);
        if (listener != null) {
            listener.onRefreshData();
        }
    }
}
