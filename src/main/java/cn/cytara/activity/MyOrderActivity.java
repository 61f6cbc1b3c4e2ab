/*
 * Shows the user's orders in four swipeable tabs (all, awaiting payment, paid, cancelled), and
 * each tab has its own MyOrderFragment. initDatas styles the TabLayout and binds it to the
 * ViewPager. setDatas then builds the tab titles and matching fragments and installs the
 * OrdersPagerAdapter. onStart posts a pass that gives every tab an equal share of the strip with 5
 * dp side margins. A banner leading to RechargeVipActivity is hidden on resume for VIP users.
 */
package cn.cytara.activity;

import android.content.res.Resources;
import com.google.android.material.tabs.TabLayout;
import androidx.fragment.app.Fragment;
import androidx.core.content.ContextCompat;
import androidx.viewpager.widget.ViewPager;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.widget.LinearLayout;

import cn.cytara.adapter.OrdersPagerAdapter;
import cn.cytara.base.activity.BaseActivity;
import cn.cytara.fragment.MyOrderFragment;
import cn.cytara.utils.Contact;

import com.selredex.activity.R;

import java.util.ArrayList;
import java.util.List;

public class MyOrderActivity extends BaseActivity {
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.llWx:
                Jump(RechargeVipActivity.class);
                break;
        }
    }

    @Override
    public void setContentView() {
        setContentView(R.layout.activity_my_order);
    }

    @Override
    public void initViews() {
        indicator = (TabLayout) findViewById(R.id.indicator);
        vpPager = (ViewPager) findViewById(R.id.vpPager);
        llWx = (LinearLayout) findViewById(R.id.llWx);
    }

    @Override
    public void initDatas() {
        includeHeader.setTitle("我的订单");

        indicator.setTabMode(TabLayout.MODE_SCROLLABLE);
        indicator.setTabTextColors(ContextCompat.getColor(this, cn.sousuilib.R.color.txt_9D),
                ContextCompat.getColor(this, cn.sousuilib.R.color.theme));
        indicator.setSelectedTabIndicatorColor(ContextCompat.getColor(this, cn.sousuilib.R.color.theme));
        // Binding happens here, before setDatas attaches the pager's adapter.
        indicator.setupWithViewPager(vpPager);
    }

    @Override
    public void setDatas() {

        listTabs = new ArrayList<>();
        listTabs.add("全部订单");
        listTabs.add("待支付");
        listTabs.add("已支付");
        listTabs.add("已取消");
        listFragments = new ArrayList<>();
        for (int i = 0; i < listTabs.size(); i++) {
            // The fragments are created without arguments, so only their list position links each
            // fragment to its tab title.
            MyOrderFragment dynamicAskFragment = new MyOrderFragment();

            listFragments.add(dynamicAskFragment);
        }


        ordersPagerAdapter = new OrdersPagerAdapter(getSupportFragmentManager(), listFragments, listTabs);
        vpPager.setAdapter(ordersPagerAdapter);
    }

    @Override
    public void setListener() {
        llWx.setOnClickListener(this);
    }

    @Override
    public void ResumeDatas() {
        // This runs on every resume, so the banner disappears once the cached login reports VIP
        // status 1. Nothing in this class makes it visible again.
        if (Contact.userLoginBean.getData().getVipStatus() == 1) {
            llWx.setVisibility(View.GONE);
        }
    }

    private TabLayout indicator;

    private ViewPager vpPager;

    private LinearLayout llWx;

    private List<Fragment> listFragments;

    private List<String> listTabs;

    private OrdersPagerAdapter ordersPagerAdapter;

    @Override
    public void onStart() {
        Log.e("onStart=>", "onStart");

        super.onStart();
        // Posted to the view's queue, so setIndicator runs after onStart returns, when the tab
        // views are in place.
        indicator.post(new Runnable() {
            @Override
            public void run() {
                setIndicator(indicator, 5, 5);
            }
        });
    }

    // Sets equal-width tabs with side margins on TabLayout's tab strip, its first child
    public void setIndicator(TabLayout tabs, int leftDip, int rightDip) {
        LinearLayout llTab = (LinearLayout) tabs.getChildAt(0);

        // applyDimension with DIP multiplies by the system display density. For example, 5 dp at
        // density 2.0 gives 10.0, and the int cast drops any fraction.
        int left = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, leftDip, Resources.getSystem().getDisplayMetrics());
        int right = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, rightDip, Resources.getSystem().getDisplayMetrics());

        for (int i = 0; i < llTab.getChildCount(); i++) {
            View child = llTab.getChildAt(i);
            child.setPadding(0, 0, 0, 0);
            // A width of 0 with weight 1 splits the strip evenly among the tabs. Padding is zeroed
            // just before, so each tab's cell is bounded only by these margins.
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, 1);
            params.leftMargin = left;
            params.rightMargin = right;
            child.setLayoutParams(params);
            child.invalidate();
        }
    }


}
