/*
 * Builds the home screen: a header sized to the status bar and a tab bar over a ViewPager. The
 * pager holds three fixed tabs with their own fragments, followed by tabs read from SharedUtils,
 * each backed by a new TabProductFragment. initDatas creates the three fixed fragments before
 * updateTabData runs, because it puts those instances into the page list. updateTabData is public
 * and can run again to rebuild tab labels and pages in place. setDatas shows a service notice from
 * UserUtils.appInfoBean, and taps on search and the AI entry open their activities.
 */
package com.selredex.activity.fragment;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.lxj.xpopup.util.XPopupUtils;
import com.selredex.activity.R;
import com.selredex.activity.activity.SearchActivity;
import com.selredex.activity.activity.SlideAiActivity;
import com.selredex.activity.adapter.HomePagerAdapter;
import cn.cytara.sousuilib.base.BaseApplication;
import com.telririx.bklib.bean.TabBean;
import com.telririx.bklib.fragment.BaseFragment;
import com.telririx.bklib.utils.DisplayUtils;
import com.telririx.bklib.utils.SharedUtils;
import com.telririx.bklib.utils.UserUtils;

import java.util.ArrayList;
import java.util.List;

/*
 * 首页
 */

public class HomeFragment extends BaseFragment {

    private LinearLayout llAiPPT;
    private TextView tvServiceDesc, tvAiPPT;
    /**
     * Header height in pixels: status bar height plus 102 dp, computed in setTopTab.
     */
    private int toppx;
    private TabBean tabBean;
    private ViewPager viewPager;
    private HomePagerAdapter homePagerAdapter;
    private List<TabBean> listTabs;
    private List<Fragment> listFragments;
    private RelativeLayout rlTop, rlSearch;
    private ImageView ivTopBg;
    private View viewStatus;
    private TabLayout tabIndicator;
    private HotsFragment hotsFragment ;
    private SelectFragment selectFragment;
    private AlbumFragment albumFragment;
    private RelativeLayout rlService;

    @Override
    public void setContentView() {
        layout = R.layout.fragment_home;
    }

    @Override
    public void initViews() {
        rlTop = view.findViewById(R.id.rlTop);
        rlSearch = view.findViewById(R.id.rlSearch);
        tabIndicator = view.findViewById(R.id.tabIndicator);
        viewPager = view.findViewById(R.id.viewPager);
        rlService = view.findViewById(R.id.rlService);
        tvServiceDesc = view.findViewById(R.id.tvServiceDesc);
        viewStatus = view.findViewById(R.id.viewStatus);
        ivTopBg = view.findViewById(R.id.ivTopBg);
        llAiPPT = view.findViewById(R.id.llAiPPT);
        tvAiPPT = view.findViewById(R.id.tvAiPPT);
        setFakeBoldText(tvAiPPT);
    }

    @Override
    public void initDatas() {
        // Created once and reused by every updateTabData call, so rebuilds keep the same first
        // three page instances.
        selectFragment = new SelectFragment();
        hotsFragment = new HotsFragment();
        albumFragment= new AlbumFragment();
        setTopTab();
        setStautsHeight(viewStatus);

    }

    private void setTopTab(){
        // For example, a 72 px status bar plus 102 dp at density 3 (306 px) gives 378 px.
        toppx = (int) (XPopupUtils.getStatusBarHeight(getActivity().getWindow()) + DisplayUtils.dp2px(getContext(), 102));
        // One LayoutParams object goes to both views, so the header and its background image
        // always share a height.
        RelativeLayout.LayoutParams rp = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, toppx);
        rlTop.setLayoutParams(rp);
        ivTopBg.setLayoutParams(rp);

        updateTabData();
    }

    public void updateTabData() {

        // On the first call the adapter is built with these same list instances and is only
        // notified after that, so later calls clear and refill them rather than replace them.
        if(listTabs != null){
            listTabs.clear();
        }else{
            listTabs = new ArrayList<>();
        }

        tabBean = new TabBean();
        tabBean.setId(0);
        // Every fixed tab gets id 0; only the first tab's label changes, depending on whether the
        // user is online.
        tabBean.setName(UserUtils.isOnline(getActivity())?"推荐":"精选");
        listTabs.add(tabBean);

        tabBean = new TabBean();
        tabBean.setId(0);
        tabBean.setName("热门");
        listTabs.add(tabBean);

        tabBean = new TabBean();
        tabBean.setId(0);
        tabBean.setName("专辑");
        listTabs.add(tabBean);

        listTabs.addAll(SharedUtils.getTabs(getContext()));
        if(listFragments != null){
            listFragments.clear();
        }else{
            listFragments = new ArrayList<>();
        }

        listFragments.add(selectFragment);
        listFragments.add(hotsFragment);
        listFragments.add(albumFragment);

        // One extra page per tab beyond the three fixed ones: two stored tabs give five tabs and
        // two new TabProductFragment pages, created fresh on each rebuild.
        int size = listTabs.size() - 3;
        if(size > 0){
            for (int i = 0; i < size; i++) {
                listFragments.add(new TabProductFragment());
            }
        }

        // The first call creates the adapter on the activity's support FragmentManager and links
        // the tab bar to the pager; later calls only notify it.
        if(homePagerAdapter != null){
            homePagerAdapter.notifyDataSetChanged();
        }else{
            homePagerAdapter = new HomePagerAdapter(getActivity().getSupportFragmentManager(), listFragments, listTabs);
            viewPager.setAdapter(homePagerAdapter);
            tabIndicator.setupWithViewPager(viewPager);
        }


        try {
            int childCount = listTabs.size();
            // Each tab's minimum width is a fifth of the screen width less 32 dp: on a 1080 px
            // screen at density 3, (1080 - 96) / 5 = 196.8, truncated to 196 px. Any exception is
            // swallowed, so a missing tab leaves the remaining tabs unsized.
            int width = (int) ((BaseApplication.width - DisplayUtils.dp2px(getContext(),32)) / 5f) ;
            for (int i=0; i<childCount; i++){
                tabIndicator.getTabAt(i).view.setMinimumWidth(width);
            }
        }catch (Exception e){}
    }

    @Override
    public void setDatas() {
        // Hidden by default and shown only when appInfoBean exists and its repair value is 0. When
        // the description is empty, the time is appended to whatever text the view already holds.
        rlService.setVisibility(View.GONE);
        if(UserUtils.appInfoBean != null){
            if(!TextUtils.isEmpty(UserUtils.appInfoBean.getRepairDesc())){
                tvServiceDesc.setText(UserUtils.appInfoBean.getRepairDesc());
            }

            if(!TextUtils.isEmpty(UserUtils.appInfoBean.getRepairTime())){
                tvServiceDesc.append("\n" + UserUtils.appInfoBean.getRepairTime());
            }

            if(UserUtils.appInfoBean.getRepair() == 0){
                rlService.setVisibility(View.VISIBLE);
            }
        }

    }

    @Override
    public void setListener() {
        rlSearch.setOnClickListener(this);
        rlService.setOnClickListener(this);
        llAiPPT.setOnClickListener(this);
        tabIndicator.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                // Only logs the selected position; tab switching itself is driven by the linked
                // ViewPager.
                Log.e("onTabSelected", "" + tab.getPosition());
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });
    }

    @SuppressLint("NonConstantResourceId")
    @Override
    public void onClick(View v) {
        // rlService is registered as a click target but has no case here, so taps on it do
        // nothing.
        switch (v.getId()){
            case R.id.rlSearch:
                intent = new Intent(getActivity(), SearchActivity.class);
                // Category 1 is passed to SearchActivity as the "categoryId" extra.
                intent.putExtra("categoryId",1);
                Jump(intent);
                break;
            case R.id.llAiPPT:
                Jump(SlideAiActivity.class);
                break;
        }
    }

    @Override
    public void ResumeDatas() {
    }
}
