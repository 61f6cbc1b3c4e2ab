package com.selredex.activity.activity;

import com.selredex.activity.R;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

/**
 * Tests that start from the My tab of the home screen.
 */
public abstract class MyTabHostTestBase extends MyTabTestBase {

    protected ActivityController<HomeActivity> myTab;

    /** Opens the home screen and its My tab; its views are looked up through the returned activity. */
    protected HomeActivity openMyTab() {
        myTab = Robolectric.buildActivity(HomeActivity.class).setup();
        myTab.get().findViewById(R.id.tvMy).performClick();
        return myTab.get();
    }

    /** The user comes back to the My tab from a screen it opened. */
    protected void backToMyTab() {
        myTab.pause().resume();
    }
}
