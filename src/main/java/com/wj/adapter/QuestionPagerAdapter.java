/*
 * Pages question fragments in a ViewPager. The page count and titles come from the questions list,
 * and the fragments come from a parallel list, so fragments must hold at least questions.size()
 * entries. updateData swaps both lists, and POSITION_NONE marks every existing page as stale so
 * the pager asks for it again. The tag is only stored and read back through getTag.
 */
package com.wj.adapter;

import android.content.Context;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.PagerAdapter;

import com.wj.bean.QuestionBean;
import com.exam.fragment.base.BaseFragment;

import java.util.ArrayList;
import java.util.List;

public class QuestionPagerAdapter extends FragmentPagerAdapter {
    private List<BaseFragment> fragments;
    private Context context;
    private ArrayList<QuestionBean> questions;
    private String tag;

    public QuestionPagerAdapter(FragmentManager fm, List<BaseFragment> fragments, Context context,
                                ArrayList<QuestionBean> questions, String tag) {
        super(fm);
        this.fragments = fragments;
        this.context = context;
        this.questions = questions;
        this.tag = tag;
        notifyDataSetChanged();
    }


    public ArrayList<QuestionBean> getQuestions() {
        return questions;
    }

    public String getTag() {
        return tag;
    }

    /**
     * Both lists are replaced by reference and must stay aligned by index.
     */
    public void updateData(List<BaseFragment> fragments, ArrayList<QuestionBean> questions) {
        this.fragments = fragments;
        this.questions = questions;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return questions.size();
    }

    @Override
    public CharSequence getPageTitle(int position) {
        // The title for a page comes from the question at the same index.
        QuestionBean bean = questions.get(position);
        return bean.getTitle();
    }

    @Override
    public Fragment getItem(int position) {
        return fragments.get(position);
    }

    @Override
    public int getItemPosition(Object obj) {
        return PagerAdapter.POSITION_NONE;// 修改后刷新数据
    }

    /**
     * Left empty, so the base class never detaches a fragment whose page leaves the kept range,
     * and created fragments stay attached to the manager.
     */
    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
    }
}
