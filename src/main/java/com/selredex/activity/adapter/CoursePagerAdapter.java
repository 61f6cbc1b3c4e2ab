/*
 * Supplies the course tab fragments to a ViewPager, pairing each fragment by index with a
 * TabCourseData entry for its arguments and title. Pages are shown and hidden rather than
 * destroyed, so fragments stay in the FragmentManager once created. The page count comes from the
 * fragment list, so both lists are expected to line up by index.
 */
package com.selredex.activity.adapter;

import android.os.Bundle;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import com.selredex.activity.data.TabCourseData;

import java.util.List;

public class CoursePagerAdapter extends FragmentPagerAdapter {

    private FragmentManager fm;
    private List<Fragment> listFragments;
    private List<TabCourseData> listTitles;

    public CoursePagerAdapter(FragmentManager fm, List<Fragment> listFragments, List<TabCourseData> listTitles) {
        super(fm);
        this.fm = fm;
        this.listFragments = listFragments;
        this.listTitles = listTitles;
    }

    @Override
    public Fragment getItem(int position) {
        Bundle bundle=new Bundle();
        // Called by FragmentPagerAdapter only when no fragment for this position is already in the
        // manager; the tab's data is passed under the "course" key.
        bundle.putSerializable("course",listTitles.get(position).getData());
        listFragments.get(position).setArguments(bundle);
        return listFragments.get(position);
    }

    @Override
    public Fragment instantiateItem(ViewGroup container, int position) {
        Fragment fragment = (Fragment) super.instantiateItem(container, position);
        // The super call attaches or re-attaches the fragment; showing it undoes the hide applied
        // in destroyItem.
        fm.beginTransaction().show(fragment).commitAllowingStateLoss();
        return fragment;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        Fragment fragment = (Fragment) object;
        // super is not called, so the fragment is only hidden and keeps its state instead of being
        // detached.
        fm.beginTransaction().hide(fragment).commitAllowingStateLoss();
    }

    @Override
    public CharSequence getPageTitle(int position) {
        // The modulo keeps the index within listTitles even if it is shorter than listFragments,
        // e.g. position 3 with two titles uses title 1.
        return listTitles.get(position % listTitles.size()).getTitle();
    }

    @Override
    public int getCount() {
        return listFragments.size();
    }
}
