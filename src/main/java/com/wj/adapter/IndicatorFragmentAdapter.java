/*
 * Supplies both the tab views and the page fragments for an IndicatorViewPager, pairing the
 * fragment at each index with the title at the same index. The page count comes from fragments
 * alone, so titles needs at least as many entries or getViewForTab throws
 * IndexOutOfBoundsException.
 */
package com.wj.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.wj.customview.viewpagerindicator.indicator.IndicatorViewPager;
import com.exam.fragment.base.BaseFragment;

import java.util.List;

import res.R;

/**
 * viewpager对应的 fragment adapter
 */
public class IndicatorFragmentAdapter extends IndicatorViewPager.IndicatorFragmentPagerAdapter {
    private List<BaseFragment> fragments;
    private List<String> titles;
    private Context context;

    public IndicatorFragmentAdapter(FragmentManager fm, Context context, List<BaseFragment> fragments,
            List<String> titles) {
        super(fm);
        this.context = context;
        this.fragments = fragments;
        this.titles = titles;
    }

    @Override
    public int getCount() {
        return fragments.size();
    }

    @Override
    public Fragment getFragmentForPage(int position) {
        return fragments.get(position);
    }


    @Override
    public View getViewForTab(int position, View convertView, ViewGroup container) {
        // A recycled tab view is reused as it is. Only a missing one is inflated, sized by the
        // container but not attached to it.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.X6,
                    container, false);
        }
        // The inflated root must itself be a TextView, because the whole view is cast and returned
        // as the tab.
        TextView textView = (TextView) convertView;
        textView.setText(titles.get(position));
        return textView;
    }
}
