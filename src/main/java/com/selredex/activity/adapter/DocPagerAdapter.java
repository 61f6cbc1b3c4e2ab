/*
 * Supplies a ViewPager with a fixed list of fragments and gives each one its matching TabBean as
 * the "tab" argument before the pager adds it. Pages that leave the pager's range are hidden, not
 * detached, and are shown again when re-instantiated, so every fragment stays in the
 * FragmentManager.
 */
package com.selredex.activity.adapter;

import android.os.Bundle;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import com.telririx.bklib.bean.TabBean;

import java.util.List;

public class DocPagerAdapter extends FragmentPagerAdapter {

    private List<Fragment> listFragments;
    private List<TabBean> listTitles;
    private FragmentManager fm;

    public DocPagerAdapter(FragmentManager fm, List<Fragment> list, List<TabBean> titles) {
        super(fm);
        this.fm = fm;
        this.listFragments = list;
        this.listTitles = titles;
    }

    @Override
    public Fragment getItem(int position) {
        Bundle bundle = new Bundle();
        // Fragments and titles are matched by index, so the titles list needs at least as many
        // entries as the fragments list, or this get throws.
        bundle.putSerializable("tab", listTitles.get(position));
        listFragments.get(position).setArguments(bundle);
        return listFragments.get(position);
    }

    @Override
    public Fragment instantiateItem(ViewGroup container, int position) {
        Fragment fragment = (Fragment) super.instantiateItem(container, position);
        fm.beginTransaction().show(fragment).commitAllowingStateLoss();
        return fragment;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        Fragment fragment = (Fragment) object;
        // This replaces the default detach without calling super; commitAllowingStateLoss lets the
        // hide run even after state has been saved.
        fm.beginTransaction().hide(fragment).commitAllowingStateLoss();
    }

    @Override
    public CharSequence getPageTitle(int position) {
        // The modulo keeps the index inside the titles list. For example, position 5 with 3 titles
        // reads title 2. An empty list would throw ArithmeticException.
        return listTitles.get(position % listTitles.size()).getName();
    }

    @Override
    public int getCount() {
        return listFragments.size();
    }
}
