/*
 * Hands a fixed fragment list to a ViewPager through FragmentStatePagerAdapter, so pages far from
 * the current one are removed and their state saved.
 */
package com.wj.adapter;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import java.util.List;

public class FragmentStateListAdapter extends FragmentStatePagerAdapter {
    private List<Fragment> fragments;

    public FragmentStateListAdapter(FragmentManager fm,List<Fragment> fragments) {
        super(fm);
        // The list is kept by reference, so edits appear only after notifyDataSetChanged.
        this.fragments = fragments;
    }


    @Override
    public int getCount() {
        return fragments.size();
    }

    @Override
    public Fragment getItem(int position) {
        return fragments.get(position);
    }
}
