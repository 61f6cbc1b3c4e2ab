/*
 * Gives activities a TopTitleView header whose back button finishes the activity, plus
 * null-checked helpers to set its title and right button.
 */
package com.selredex.activity.activity;

import android.text.TextUtils;

import com.selredex.activity.R;
import com.selredex.activity.view.TopTitleView;
import com.telririx.bklib.activity.BaseActivity;

public abstract class BaseTopTitleActivity extends BaseActivity implements TopTitleView.OnTopTitleListener {
    private TopTitleView topTitleView;

    @Override
    public void initViews() {
        topTitleView=findViewById(R.id.topTitleView);
    }

    @Override
    public void setListener() {
        // Every helper checks for the view, so layouts without topTitleView still work.
        if (topTitleView!=null)
            topTitleView.setOnTopSearchListener(this);
    }

    protected void setTitle(String title){
        // Empty text is ignored, leaving the current title as it is.
        if (topTitleView!=null&&!TextUtils.isEmpty(title)){
            topTitleView.setTitle(title);
        }
    }

    protected void setRightText(String title){
        if (topTitleView!=null&&!TextUtils.isEmpty(title)){
            topTitleView.setRightText(title);
        }
    }

    protected void setRightBtnVisibility(int visibility){
        if (topTitleView!=null){
            topTitleView.setRightBtnVisibility(visibility);
        }
    }

    protected void setRightBtnIcon(int resId){
        if (topTitleView!=null){
            topTitleView.setRightBtnIcon(resId);
        }
    }

    @Override
    public void onBack() {
        finish();
    }

    /**
     * Does nothing here; subclasses override it to react to the right button.
     */
    @Override
    public void onRightClick() {

    }
}
