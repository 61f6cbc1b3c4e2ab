package com.selredex.activity.adapter;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.telririx.bklib.bean.TabBean;

import java.util.List;

/**
 * The documents' pages: the same paging as MyCollectPagerAdapter (each fragment gets its TabBean under "tab").
 */
public class DocPagerAdapter extends MyCollectPagerAdapter {

    public DocPagerAdapter(FragmentManager fm, List<Fragment> list, List<TabBean> titles) {
        super(fm, list, titles);
    }
}
