/*
 * Feeds a ViewPager from two parallel lists: position i gives listFragments.get(i) and
 * listTitles.get(i). getCount follows the fragment list, so the title list needs at least as many
 * entries.
 */
package cn.cytara.adapter;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import java.util.List;

/**
 * Tabs of fragments with their titles.
 */
public class BbsPagerAdapter extends FragmentPagerAdapter {
    private List<Fragment> listFragments;
    private List<String> listTitles;

    public BbsPagerAdapter(FragmentManager fm, List<Fragment> listFragments, List<String> listTitles) {
        super(fm);
        this.listFragments = listFragments;
        this.listTitles = listTitles;
    }

    @Override
    public Fragment getItem(int position) {
        return listFragments.get(position);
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
