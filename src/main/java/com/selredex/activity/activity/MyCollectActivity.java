/*
 * Builds three tabs, each paired with a page from newPage, and binds them to a ViewPager and a
 * TabLayout. Subclasses change the pages by overriding newPage.
 */
package com.selredex.activity.activity;

import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.selredex.activity.R;
import com.selredex.activity.adapter.MyCollectPagerAdapter;
import com.selredex.activity.fragment.MyCollectFragment;
import com.telririx.bklib.bean.TabBean;

import java.util.ArrayList;
import java.util.List;

/**
 * 我的收藏：每个标签一页，标签的 type 交给该页的 MyCollectFragment
 */
public class MyCollectActivity extends BaseTopTitleActivity {

    private TabLayout tabIndicator;
    private ViewPager viewPager;
    private MyCollectPagerAdapter pagerAdapter;
    private List<TabBean> listTabs;
    private List<Fragment> listFragments;

    @Override
    public void setContentView() {
        setContentView(R.layout.activity_my_pager);
    }

    @Override
    public void initViews() {
        super.initViews();
        tabIndicator = (TabLayout) findViewById(R.id.tabIndicator);
        viewPager = (ViewPager) findViewById(R.id.viewPager);
    }

    @Override
    public void initDatas() {
        setTitle("我的收藏");
        listTabs = new ArrayList<>();
        listFragments = new ArrayList<>();
        // The order of these calls is the order of the tabs.
        addTab("商品", 2);
        addTab("专辑", 3);
        addTab("课程", 4);
        pagerAdapter = new MyCollectPagerAdapter(getSupportFragmentManager(), listFragments, listTabs);
        viewPager.setAdapter(pagerAdapter);
        // The limit equals the tab count, so all three pages stay alive and keep their state while
        // the user switches.
        viewPager.setOffscreenPageLimit(listTabs.size());
        // The TabLayout takes its tab titles from the pager adapter.
        tabIndicator.setupWithViewPager(viewPager);
    }

    private void addTab(String name, int type) {
        TabBean tabBean = new TabBean();
        tabBean.setName(name);
        tabBean.setType(type);
        listTabs.add(tabBean);
        // Both lists grow together, so the page at index i belongs to the tab at index i. newPage
        // is called once per tab, giving each tab its own fragment.
        listFragments.add(newPage());
    }

    /**
     * 浏览记录（MyBrowseActivity）的页为 MyBrowseFragment
     */
    protected Fragment newPage() {
        return new MyCollectFragment();
    }

    @Override
    public void setDatas() {

    }

    @Override
    public void onClick(View v) {

    }
}
