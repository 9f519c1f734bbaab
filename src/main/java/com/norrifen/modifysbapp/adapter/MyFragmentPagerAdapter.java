/*
 * Feeds a fixed list of fragments, with optional titles, to a ViewPager.
 */
package com.norrifen.modifysbapp.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

public class MyFragmentPagerAdapter extends FragmentPagerAdapter {

    ArrayList<Fragment> fragments;
    private List<String> titles;


    public MyFragmentPagerAdapter(FragmentManager fm, ArrayList<Fragment> fragments) {
        super(fm);
        this.fragments = fragments;
    }


    public MyFragmentPagerAdapter(FragmentManager fm, ArrayList<Fragment> fragments, List<String> titles) {
        super(fm);
        this.fragments = fragments;
        this.titles = titles;
    }


    @Override
    public int getCount() {
        return fragments.size();
    }


    @Override
    public Fragment getItem(int position) {
        Fragment fragment = null;
        // A stored non-null fragment is returned. Otherwise the list is padded with nulls up to
        // position, and null is stored and returned: with size 2 and position 3, for example, the
        // list grows to 4.
        if (fragments.size() > position) {
            fragment = fragments.get(position);
            if (fragment != null) {
                return fragment;
            }
        }

        while (position >= fragments.size()) {
            fragments.add(null);
        }
        fragments.set(position, fragment);

        return fragment;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return titles.get(position);
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // Positions at or past the list size wrap around, so with 3 fragments position 4 becomes
        // 1.
        return super.instantiateItem(container, fragments.size() <= position ? position % fragments.size() : position);
    }
}
