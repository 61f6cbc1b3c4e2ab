/*
 * Reuses MyCollectActivity's tabs and pager, with its own title and MyBrowseFragment pages.
 */
package com.selredex.activity.activity;

import androidx.fragment.app.Fragment;

import com.selredex.activity.fragment.MyBrowseFragment;

/**
 * 浏览记录：每个标签一页，标签的 type 交给该页的 MyBrowseFragment
 */
public class MyBrowseActivity extends MyCollectActivity {

    @Override
    public void initDatas() {
        super.initDatas();
        // Set after super.initDatas, which sets the collection title.
        setTitle("浏览记录");
    }

    @Override
    protected Fragment newPage() {
        return new MyBrowseFragment();
    }
}
