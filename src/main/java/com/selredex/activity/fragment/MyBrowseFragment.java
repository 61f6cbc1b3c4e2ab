package com.selredex.activity.fragment;

/**
 * 浏览记录的一页：参数 "tab" 的 type（2 商品、3 专辑、4 课程）
 */
public class MyBrowseFragment extends MyCollectFragment {

    @Override
    protected boolean isBrowse() {
        return true;
    }
}
