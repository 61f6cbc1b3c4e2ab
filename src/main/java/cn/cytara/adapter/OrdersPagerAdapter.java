/*
 * Serves fragment pages and their titles from parallel lists, and gives each fragment its tab
 * title the first time getItem returns it. The page count comes from the fragment list, so each
 * page needs a title at the same index.
 */
package cn.cytara.adapter;

import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import java.util.List;

/**
 * Tabs of fragments with their titles. Each fragment gets its tab title as argument "tag".
 */
public class OrdersPagerAdapter extends FragmentPagerAdapter {
    private List<Fragment> listFragments;
    private List<String> listTitles;

    public OrdersPagerAdapter(FragmentManager fm, List<Fragment> listFragments, List<String> listTitles) {
        super(fm);
        this.listFragments = listFragments;
        this.listTitles = listTitles;
    }

    @Override
    public Fragment getItem(int position) {
        Fragment fragment = listFragments.get(position);
        // A fragment that already has arguments is left as it is, so only the first call without
        // them adds the "tag" title.
        if (fragment.getArguments() == null) {
            Bundle bundle = new Bundle();
            bundle.putString("tag", listTitles.get(position));
            fragment.setArguments(bundle);
        }
        return fragment;
    }

    @Override
    public int getCount() {
        return listFragments.size();
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return listTitles.get(position);
    }
}
