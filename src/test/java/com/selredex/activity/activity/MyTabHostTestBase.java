package com.selredex.activity.activity;

import android.view.View;
import android.widget.FrameLayout;

import com.selredex.activity.fragment.MyFragment;
import com.telririx.bklib.activity.BaseActivity;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

/**
 * Tests that start from the My tab.
 */
public abstract class MyTabHostTestBase extends MyTabTestBase {

    /**
     * The My tab as the home screen hosts it (HomeActivity waits for the documents and courses screens): the
     * host's part only, a BaseActivity holding MyFragment.
     */
    public static class MyTabHost extends BaseActivity {
        public MyFragment myFragment = new MyFragment();
        private FrameLayout flContent;

        @Override
        public void setContentView() {
            flContent = new FrameLayout(this);
            flContent.setId(View.generateViewId());
            setContentView(flContent);
        }

        @Override
        public void initViews() {
        }

        @Override
        public void initDatas() {
            getSupportFragmentManager().beginTransaction().add(flContent.getId(), myFragment).commitNow();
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

    protected ActivityController<MyTabHost> myTab;

    /** Opens the My tab; its views are looked up through the returned activity. */
    protected MyTabHost openMyTab() {
        myTab = Robolectric.buildActivity(MyTabHost.class).setup();
        return myTab.get();
    }

    /** The user comes back to the My tab from a screen it opened. */
    protected void backToMyTab() {
        myTab.pause().resume();
    }
}
