/*
 * Pages fragments in a ViewPager. The count and tab titles come from a list of SelectCommBean, and
 * the fragments come from a parallel list indexed the same way. updateData replaces both lists,
 * and POSITION_NONE makes every page be rebuilt on refresh.
 */
package com.wj.adapter;

import android.content.Context;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.PagerAdapter;

import com.wj.bean.SelectCommBean;
import com.exam.fragment.base.BaseFragment;

import java.util.List;

public class SelectCommPagerAdapter extends FragmentPagerAdapter {

    private List<BaseFragment> fragments;
    private Context context;
    private List<SelectCommBean> selectComms;

    public SelectCommPagerAdapter(FragmentManager fm, List<BaseFragment> fragments, Context context,
                                  List<SelectCommBean> selectComms) {
        super(fm);
        this.fragments = fragments;
        this.context = context;
        this.selectComms = selectComms;
    }

    public void updateData(List<BaseFragment> fragments, List<SelectCommBean> selectComms) {
        this.fragments = fragments;
        this.selectComms = selectComms;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        // fragments must have at least as many entries as selectComms, or getItem throws
        // IndexOutOfBoundsException.
        return selectComms.size();
    }

    @Override
    public CharSequence getPageTitle(int position) {
        SelectCommBean bean = selectComms.get(position);
        // The tab title is the bean's name at the same index.
        return bean.getName();
    }

    @Override
    public Fragment getItem(int position) {
        return fragments.get(position);
    }

    @Override
    public int getItemPosition(Object obj) {
        return PagerAdapter.POSITION_NONE;// 修改后刷新数据
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // The first page is never passed to the base class for destruction, so its fragment stays
        // attached while other pages are detached as they leave the kept range.
        if (position == 0)
            return;
        super.destroyItem(container, position, object);
    }
}
