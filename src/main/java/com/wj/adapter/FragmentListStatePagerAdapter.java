/*
 * Serves a caller-supplied fragment list to a ViewPager through FragmentStatePagerAdapter, which
 * removes fragments outside the kept range and saves their state rather than keeping them
 * attached.
 */
package com.wj.adapter;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * Viewpager的适配器
 */

public class FragmentListStatePagerAdapter extends FragmentStatePagerAdapter {


    List<Fragment> fragments;

    public FragmentListStatePagerAdapter(FragmentManager fm, List<Fragment> fragments) {
        super(fm);
        new ArrayList<>();
        // The caller's list is stored as given and read by both getCount and getItem, so it must
        // not be null.
        this.fragments = fragments;
    }

    @Override
    public Fragment getItem(int position) {
        return fragments.get(position);
    }

    @Override
    public int getCount() {
        return fragments.size();
    }

}
