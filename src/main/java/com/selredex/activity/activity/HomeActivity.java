/*
 * Hosts the four bottom tabs as fragments in one container, showing one and hiding the rest, and
 * handles the events delivered through its base class. initDatas takes the fragments restored
 * under their class-name tags or creates new ones, setDatas opens the home tab, and switchTab
 * swaps tabs on taps. Document events go to the Documents fragment and unread counts to the My
 * fragment. Slide and outline saves are processed, and when they succeed an UPDATE doc event is
 * posted for the saved key.
 */
package com.selredex.activity.activity;

import android.os.Handler;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import cc.norsavio.slideextlib.event.OutlineSaveEventMsg;
import cc.norsavio.slideextlib.event.SlideSaveEventMsg;
import cc.norsavio.slideextlib.listener.OnDataHandleListener;
import cc.norsavio.slideextlib.utils.DataHandleUtils;
import cc.norsavio.slideextlib.utils.OutlineDataHandleUtils;
import cc.norsavio.slideextlib.utils.SlideDataHandleUtils;

import com.selredex.activity.R;
import com.selredex.activity.config.SelectCofig;
import com.selredex.activity.fragment.ApplyFragment;
import com.selredex.activity.fragment.DocFragment;
import com.selredex.activity.fragment.HomeFragment;
import com.selredex.activity.fragment.MyFragment;
import com.telririx.bklib.activity.BaseEventActivity;
import com.telririx.bklib.events.NorsavioDocEventMsg;
import com.telririx.bklib.events.UnreadEventMsg;
import com.telririx.bklib.utils.ToastUtils;
import com.telririx.doclib.data.KdocData;

import org.greenrobot.eventbus.EventBus;

/**
 * The home screen: hosts the four tabs 首页, 文档, 应用 and 我的, and hands the bus events to them.
 */
public class HomeActivity extends BaseEventActivity {

    private LinearLayout llTabs;
    private TextView tvHome;
    private TextView tvDoc;
    private TextView tvApply;
    private TextView tvMy;

    private HomeFragment homeFragment;
    private DocFragment docFragment;
    private ApplyFragment applyFragment;
    private MyFragment myFragment;
    private Fragment currentFragment;

    /**
     * The first back press only warns; a second one within two seconds leaves.
     */
    private long backTime;

    private Handler handler = new Handler(Looper.getMainLooper());

    @Override
    public void setContentView() {
        setContentView(R.layout.activity_home_tab);
    }

    @Override
    public void initViews() {
        llTabs = (LinearLayout) findViewById(R.id.llTabs);
        tvHome = (TextView) findViewById(R.id.tvHome);
        tvDoc = (TextView) findViewById(R.id.tvDoc);
        tvApply = (TextView) findViewById(R.id.tvApply);
        tvMy = (TextView) findViewById(R.id.tvMy);
    }

    @Override
    public void initDatas() {
        // The tag is the class name, the same tag switchTab adds with, so a fragment the system
        // restored after recreation is reused instead of being added a second time.
        homeFragment = (HomeFragment) getSupportFragmentManager().findFragmentByTag(HomeFragment.class.getName());
        if (homeFragment == null) {
            homeFragment = new HomeFragment();
        }
        docFragment = (DocFragment) getSupportFragmentManager().findFragmentByTag(DocFragment.class.getName());
        if (docFragment == null) {
            docFragment = new DocFragment();
        }
        applyFragment = (ApplyFragment) getSupportFragmentManager().findFragmentByTag(ApplyFragment.class.getName());
        if (applyFragment == null) {
            applyFragment = new ApplyFragment();
        }
        myFragment = (MyFragment) getSupportFragmentManager().findFragmentByTag(MyFragment.class.getName());
        if (myFragment == null) {
            myFragment = new MyFragment();
        }
    }

    @Override
    public void setDatas() {
        switchTab(homeFragment, tvHome);
        // The lists of the tabs scroll clear of the bottom bar, which lies over them.
        llTabs.post(new Runnable() {
            @Override
            public void run() {
                SelectCofig.tarHeight = llTabs.getHeight();
            }
        });
    }

    @Override
    public void setListener() {
        tvHome.setOnClickListener(this);
        tvDoc.setOnClickListener(this);
        tvApply.setOnClickListener(this);
        tvMy.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.tvHome:
                switchTab(homeFragment, tvHome);
                break;
            case R.id.tvDoc:
                switchTab(docFragment, tvDoc);
                break;
            case R.id.tvApply:
                switchTab(applyFragment, tvApply);
                break;
            case R.id.tvMy:
                switchTab(myFragment, tvMy);
                break;
        }
    }

    private void switchTab(Fragment fragment, TextView tab) {
        // Tapping the tab that is already shown does nothing.
        if (fragment == currentFragment) {
            return;
        }
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        // Every other fragment already in the manager is hidden, so only one tab's view is visible
        // at a time.
        for (Fragment f : new Fragment[]{homeFragment, docFragment, applyFragment, myFragment}) {
            if (f != fragment && f.isAdded()) {
                transaction.hide(f);
            }
        }
        if (fragment.isAdded()) {
            transaction.show(fragment);
        } else {
            // The first visit adds the fragment under its class-name tag; later visits only show
            // it. Example: at start nothing is added, so home is added; tapping Documents then
            // hides home and adds the Documents fragment.
            transaction.add(R.id.flContent, fragment, fragment.getClass().getName());
        }
        // Committed at once, so isAdded is already true on the next switch and the doc handlers
        // reach an attached fragment. State loss is allowed so a switch after the state was saved
        // does not throw.
        transaction.commitNowAllowingStateLoss();
        currentFragment = fragment;
        // Selection and text colour are set on all four tabs, so only the tapped one is marked.
        for (TextView tv : new TextView[]{tvHome, tvDoc, tvApply, tvMy}) {
            tv.setSelected(tv == tab);
            tv.setTextColor(ContextCompat.getColor(this, tv == tab ? R.color.tabSelect : R.color.tabNormal));
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only the first event of a press counts, so holding back cannot pass both checks.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
            // Example: backTime starts at 0, so the first press always warns. A second press 1500
            // ms later is within 2000 and finishes; one 2500 ms later warns again and restarts the
            // window.
            if (System.currentTimeMillis() - backTime > 2000) {
                backTime = System.currentTimeMillis();
                ToastUtils.show(this, "再按一次退出");
                return true;
            }
            finish();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void handleKdocData(final KdocData object) {
        // Switching first shows the Documents tab and, on a first visit, attaches its fragment
        // before it receives the data.
        switchTab(docFragment, tvDoc);
        docFragment.handleKdocData(object);
    }

    @Override
    protected void handleNorsavioDocEvent(NorsavioDocEventMsg object) {
        // Unlike handleKdocData, this does not change the visible tab.
        docFragment.handleNorsavioDocEvent(object);
    }

    @Override
    protected void hanldeUnreadMsg(UnreadEventMsg object) {
        myFragment.updateMsgNum(object);
    }

    @Override
    protected void handleSlideSave(final SlideSaveEventMsg object) {
        SlideDataHandleUtils.handle(this, object, new OnDataHandleListener() {
            @Override
            public void onHandleSuccess(Object data) {
                // Only cloud saves update the stored mkey, using the event's key, mkey and
                // version.
                if (object.isCloud()) {
                    DataHandleUtils.handleUpdateMkey(HomeActivity.this, object.getKey(), object.getMkey(), object.getVersion());
                }
                // Runs for slide saves only; the outline handler below does not call it.
                SlideDataHandleUtils.testingHandle(HomeActivity.this);
                postDocUpdate(object.getKey());
            }
        });
    }

    @Override
    protected void handleOutlineSave(final OutlineSaveEventMsg object) {
        OutlineDataHandleUtils.handle(this, object, new OnDataHandleListener() {
            @Override
            public void onHandleSuccess(Object data) {
                if (object.isCloud()) {
                    DataHandleUtils.handleUpdateMkey(HomeActivity.this, object.getKey(), object.getMkey(), object.getVersion());
                }
                // Posted from the success callback, after the mkey step.
                postDocUpdate(object.getKey());
            }
        });
    }

    /**
     * The Documents tab's row of a saved doc is read again from the store, so it takes the cloud id
     * the save gave the doc (its rename and delete then go to the server).
     */
    private void postDocUpdate(String key) {
        NorsavioDocEventMsg eventMsg = new NorsavioDocEventMsg();
        eventMsg.setType(NorsavioDocEventMsg.Type.UPDATE);
        eventMsg.setKey(key);
        EventBus.getDefault().post(eventMsg);
    }
}
