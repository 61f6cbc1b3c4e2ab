/*
 * Builds a two-page tabbed screen. initDatas creates two TabBean entries and two fragments in
 * matching order, gives both lists to DocPagerAdapter, and links the TabLayout to the ViewPager so
 * the tab titles come from the adapter. initViews has to run before initDatas, because initDatas
 * uses the views it looks up.
 */
package com.selredex.activity.activity;

import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.selredex.activity.R;
import com.selredex.activity.adapter.DocPagerAdapter;
import com.selredex.activity.fragment.FolderCloudDocFragment;
import com.selredex.activity.fragment.FolderLocalDocFragment;
import com.telririx.bklib.activity.BaseActivity;
import com.telririx.bklib.bean.TabBean;

import java.util.ArrayList;
import java.util.List;

/**
 * 本地云端文档列表
 */
public class FolderDocActivity extends BaseActivity {

    private ViewPager viewDocPager;
    private TabLayout tabDocIndicator;
    private DocPagerAdapter docPagerAdapter;
    private List<TabBean> listTabs;
    private List<Fragment> listFragments;
    private FolderCloudDocFragment cloudDocFragment ;
    private FolderLocalDocFragment localDocFragment ;

    @Override
    public void setContentView() {
        setContentView(R.layout.activity_folder_doc);
    }

    @Override
    public void initViews() {
        tabDocIndicator = findViewById(R.id.tabDocIndicator);
        viewDocPager = findViewById(R.id.viewDocPager);
    }

    @Override
    public void initDatas() {
        // Tab order must match the order of listFragments: index 0 is the type 1 tab, paired with
        // FolderCloudDocFragment, and index 1 is the type 0 tab, paired with
        // FolderLocalDocFragment.
        listTabs = new ArrayList<>();
        TabBean tabBean = new TabBean();
        tabBean.setName("云端");
        tabBean.setType(1);
        listTabs.add(tabBean);
        TabBean tabBean2 = new TabBean();
        tabBean2.setName("本地");
        tabBean2.setType(0);
        listTabs.add(tabBean2);

        localDocFragment = new FolderLocalDocFragment();
        cloudDocFragment = new FolderCloudDocFragment();
        listFragments = new ArrayList<>();
        listFragments.add(cloudDocFragment);
        listFragments.add(localDocFragment);

        docPagerAdapter = new DocPagerAdapter(getSupportFragmentManager(), listFragments, listTabs);
        viewDocPager.setAdapter(docPagerAdapter);
        // Called after setAdapter so the TabLayout can build its tabs from the adapter's pages.
        tabDocIndicator.setupWithViewPager(viewDocPager);
    }

    @Override
    public void setDatas() {

    }

    @Override
    public void setListener() {

    }

    @Override
    public void onClick(View v) {

    }

}
