/*
 * Shows two pages, a course list and a skill list, in a ViewPager with a scrollable TabLayout
 * above it whose tabs are bound to the pager. BaseFragment's hooks fill it in. setContentView
 * picks the layout and initViews finds the two views. initDatas styles the tabs and links them to
 * the pager, and setDatas builds the titles, the child fragments and the pager adapter. Each time
 * the fragment starts, onStart posts setIndicator so that every tab gets an equal width with 15dp
 * side margins.
 */
package cn.cytara.fragment;

import android.content.res.Resources;
import com.google.android.material.tabs.TabLayout;
import androidx.fragment.app.Fragment;
import androidx.core.content.ContextCompat;
import androidx.viewpager.widget.ViewPager;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import cn.cytara.adapter.BbsPagerAdapter;
import cn.cytara.base.fragment.BaseFragment;

import com.selredex.activity.R;

import java.util.ArrayList;
import java.util.List;

public class BbsFragment extends BaseFragment {


    private ViewPager vpPager;
    private TabLayout indicator;

    /**
     * Tab titles, index-aligned with listFragments: title 0 labels page 0 and title 1 labels page
     * 1.
     */
    private List<String> listTabs;//标题数据
    private List<Fragment> listFragments;//Fragment数据
    private CourseFragment videoFragment;//视频教程Fragment
    private SkillFragment skillFragment;//技能论坛Fragment

    private BbsPagerAdapter bbsPagerAdapter;//Pager适配器


    @Override
    public void onClick(View v) {

    }

    @Override
    public void onBack() {

    }

    @Override
    public void onHeaderRight() {

    }

    @Override
    public void setContentView() {
        layout = R.layout.fragment_bbs;
    }

    @Override
    public void initViews() {
        indicator = (TabLayout)view.findViewById(R.id.indicator);
        vpPager = (ViewPager)view.findViewById(R.id.vpPager);
    }

    @Override
    public void initDatas() {

        //设置tablayout属性
        indicator.setTabMode(TabLayout.MODE_SCROLLABLE);
        // The first color is for unselected tab text and the second is for the selected tab's
        // text.
        indicator.setTabTextColors(ContextCompat.getColor(getActivity(),cn.sousuilib.R.color.txt_9D), ContextCompat.getColor(getActivity(), cn.sousuilib.R.color.theme));
        indicator.setSelectedTabIndicatorColor(ContextCompat.getColor(getActivity(), cn.sousuilib.R.color.theme));
        // Tabs are taken from the pager adapter's page titles, and selection follows page swipes
        // in both directions.
        indicator.setupWithViewPager(vpPager);//使TabLayout与ViewPager绑定

    }

    @Override
    public void setDatas() {
        listTabs = new ArrayList<>();
        listTabs.add("视频教程");
        listTabs.add("技能论坛");

        listFragments = new ArrayList<>();
        videoFragment = new CourseFragment();
        skillFragment = new SkillFragment();

        listFragments.add(videoFragment);
        listFragments.add(skillFragment);

        // The child fragment manager makes the two pages belong to this fragment rather than to
        // the activity. Index 0 is the course page and index 1 is the skill page, matching
        // listTabs.
        bbsPagerAdapter = new BbsPagerAdapter(getChildFragmentManager(),listFragments,listTabs);
        vpPager.setAdapter(bbsPagerAdapter);
    }

    @Override
    public void setListener() {

    }

    @Override
    public void ResumeDatas() {

    }


    @Override
    public void onStart() {
        super.onStart();
        //获取tablayout
        indicator.post(new Runnable() {
            @Override
            public void run() {
                setIndicator(indicator,15,15);
            }
        });//并调用本类方法setIndicator
    }


    /**
     * Gives every tab equal width with the given side margins in dp, on TabLayout's tab strip (its
     * first child, a LinearLayout).
     */
    public void setIndicator(TabLayout tabs, int leftDip, int rightDip) {
        LinearLayout llTab = (LinearLayout) tabs.getChildAt(0);//TabLayout的tab条
        // Converts dp to pixels with the system display density, and the int cast truncates. For
        // example, 15dp at density 2.0 gives 30 px.
        int left = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, leftDip, Resources.getSystem().getDisplayMetrics());//转换
        int right = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, rightDip, Resources.getSystem().getDisplayMetrics());//转换
        for (int i = 0; i < llTab.getChildCount(); i++) {//循环所有整理好的数据（即每个tab）
            View child = llTab.getChildAt(i);//取得每个tab
            // Removes each tab's default padding so that only the margins set below separate the
            // tabs.
            child.setPadding(0, 0, 0, 0);//清除每个tab的内填充
            // Width 0 with weight 1 shares the strip width equally among all tabs. With two tabs,
            // each gets half of the strip, less its own margins.
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 1);//设置每个tab参数,宽度按权重均分
            params.leftMargin = left;//左外边距
            params.rightMargin = right;//右外边距
            child.setLayoutParams(params);//附带入
            child.invalidate();//更新控件显示
        }
    }
}
