/*
 * Backs a ViewPager with a fragment list that can be swapped as a whole. setFragments removes
 * every old fragment from the manager, then installs the new list and notifies. Because
 * getItemPosition returns POSITION_NONE, the pager then drops all current pages and calls getItem
 * again. The FragmentManager is kept so setFragments can run its own transaction on the same
 * manager the base class uses.
 */
package com.wj.adapter;

import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.PagerAdapter;

import java.util.ArrayList;

public class ReplaceableFragmentStateAdapter extends FragmentStatePagerAdapter {

    private ArrayList<Fragment> fragments;

    private FragmentManager fragmentManager;

    /**
     * This constructor leaves fragments null, so setFragments must run before getCount or getItem is
     * called.
     */
    public ReplaceableFragmentStateAdapter(FragmentManager fragmentManager) {
        super(fragmentManager);
        this.fragmentManager = fragmentManager;
    }

    public ReplaceableFragmentStateAdapter(FragmentManager fragmentManager, ArrayList<Fragment> fragments) {
        super(fragmentManager);
        this.fragmentManager = fragmentManager;
        this.fragments = fragments;
    }

    @Override
    public Fragment getItem(int position) {
        return fragments.get(position);
    }

    @Override
    public int getItemPosition(Object object) {
        // Every page counts as gone after notifyDataSetChanged, so no fragment from the old list
        // is kept as a page.
        return PagerAdapter.POSITION_NONE;
    }

    /**
     * Takes the previous fragments out of the manager before switching to the new list.
     */
    public void setFragments(ArrayList<Fragment> fragments) {
        if (this.fragments != null) {
            FragmentTransaction fragmentRransaction = fragmentManager.beginTransaction();
            for (Fragment fragment : this.fragments) {
                fragmentRransaction.remove(fragment);
            }
            fragmentRransaction.commit();
            // commit only schedules the removal. Running pending transactions here takes the old
            // fragments out of the manager before notifyDataSetChanged makes the pager rebuild
            // from the new list.
            fragmentManager.executePendingTransactions();
        }
        this.fragments = fragments;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return fragments.size();
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // Delegates unchanged to FragmentStatePagerAdapter, which creates the fragment for the
        // position through getItem or restores it from saved state.
        return super.instantiateItem(container, position);
    }

}
