/*
 * Serves a fixed list of prebuilt fragments to a ViewPager, pairing each one with the TabBean at
 * the same index, so listTitles needs at least as many entries as listFragments. Pages are shown
 * and hidden with their own transactions rather than detached.
 */
package com.selredex.activity.adapter;

import android.os.Bundle;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import com.telririx.bklib.bean.TabBean;

import java.util.List;

public class HomePagerAdapter extends FragmentPagerAdapter {
    private List<Fragment> listFragments;
    private List<TabBean> listTitles;
    private FragmentManager fm;

    public HomePagerAdapter(@NonNull FragmentManager fm, List<Fragment> fragments, List<TabBean> listTitles) {
        super(fm);
        this.fm = fm;
        this.listFragments = fragments;
        this.listTitles = listTitles;
    }

    @NonNull
    @Override
    public Fragment getItem(int position) {
        Bundle bundle = new Bundle();

        // The arguments carry the tab's name under "tag" and the whole TabBean under "tab".
        // FragmentPagerAdapter only calls getItem when the manager holds no fragment for that
        // position.
        bundle.putString("tag", listTitles.get(position).getName());
        bundle.putSerializable("tab", listTitles.get(position));
        listFragments.get(position).setArguments(bundle);
        return listFragments.get(position);
    }


    @Override
    public Fragment instantiateItem(ViewGroup container, int position) {
        Fragment f = (Fragment) super.instantiateItem(container, position);
        fm.beginTransaction().show(f).commitAllowingStateLoss();
        return f;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        Fragment fragment = (Fragment) object;
        // Hides instead of calling super, so the fragment stays attached with its view.
        // commitAllowingStateLoss lets this run after state is saved, but the change may then be
        // lost.
        fm.beginTransaction().hide(fragment).commitAllowingStateLoss();
    }

    @Override
    public CharSequence getPageTitle(int position) {
        // The modulo wraps positions past the end of the title list back to its start.
        return listTitles.get(position % listTitles.size()).getName();
    }

    @Override
    public int getCount() {
        return listFragments.size();
    }
}
