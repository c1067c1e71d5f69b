/*
 * Two-page swipe view whose pages are CourseFragment and SecondTabFragment, with two header
 * layouts acting as tabs above it. Tapping a header and swiping a page apply the same styling: the
 * chosen tab gets its selected drawable and white text, and the other gets its normal drawable and
 * orange text. initViews relies on setListeners having already found the pager and header views in
 * rootView.
 */
package com.exam.fragment;

import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.wj.adapter.FragmentStateListPagerAdapter;
import com.exam.fragment.base.BaseFragment;

import java.util.ArrayList;
import java.util.List;

import res.R;

/**
 * 自定义TabHost 滑屏，tab头等效果
 */
public class TabsFragment extends BaseFragment {
	
	private CourseFragment firstFragment;
	private SecondTabFragment secondFragment;
	/**
	 * The position of a fragment in this list is its page index: 0 is the course page and 1 is the
	 * second page.
	 */
	private List<Fragment> fragments;
	private RelativeLayout firstTabLayout, secondTabLayout;
	private ViewPager viewPager;
	private TextView firstTabText, secondTabText;
	private FragmentStateListPagerAdapter pagerAdapter;
	
	
	@Override
	protected void loadContent() {
		
	}

	@Override
	public void initViews() {
		fragments = new ArrayList<Fragment>();
		firstFragment = new CourseFragment();
		secondFragment = new SecondTabFragment();
		
		fragments.add(firstFragment);
		fragments.add(secondFragment);
		
		// With only two pages, a limit of 2 keeps both pages alive once they are created instead
		// of letting the pager destroy them.
		viewPager.setOffscreenPageLimit(2);
		// Uses the child fragment manager because the pages are nested inside this fragment.
		pagerAdapter = new FragmentStateListPagerAdapter(getChildFragmentManager(), fragments);
		viewPager.setAdapter(pagerAdapter);
		viewPager.setCurrentItem(0);
		
		//默认选中首页
		firstTabLayout.setBackgroundResource(R.drawable.tabFirstSelected);
		secondTabLayout.setBackgroundResource(R.drawable.tabSecondNormal);
		firstTabText.setTextColor(Color.parseColor("#ffffff"));
		secondTabText.setTextColor(Color.parseColor("#FF8200"));
		
	}

	@Override
	public void initData() {
		
		// This fragment is the click listener for both headers, and onClick tells them apart by
		// view id.
		firstTabLayout.setOnClickListener(this);
		secondTabLayout.setOnClickListener(this);
		
		viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			
			@Override
			public void onPageSelected(int arg0) {
				// Restyles the headers when a swipe changes the page; indexes other than 0 and 1
				// leave the styling unchanged.
				switch (arg0) {
				//选中首页
				case 0:
					firstTabLayout.setBackgroundResource(R.drawable.tabFirstSelected);
					secondTabLayout.setBackgroundResource(R.drawable.tabSecondNormal);
					firstTabText.setTextColor(Color.parseColor("#ffffff"));
					secondTabText.setTextColor(Color.parseColor("#FF8200"));
					break;
					
				//选中第二个Tab
				case 1:
					firstTabLayout.setBackgroundResource(R.drawable.tabFirstNormal);
					secondTabLayout.setBackgroundResource(R.drawable.tabSecondSelected);
					firstTabText.setTextColor(Color.parseColor("#FF8200"));
					secondTabText.setTextColor(Color.parseColor("#ffffff"));
					break;
					
				}
			}
			
			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {
				
			}
			
			@Override
			public void onPageScrollStateChanged(int arg0) {
				
			}
		});
		
	}
	
	@Override
	public void onClick(View view) {
		int id = view.getId();
		//首页
		if (id == R.id.layoutFirstTab) {
			// Styles the headers directly and then moves the pager, so a tap on a header updates
			// both the headers and the page.
			firstTabLayout.setBackgroundResource(R.drawable.tabFirstSelected);
			secondTabLayout.setBackgroundResource(R.drawable.tabSecondNormal);
			firstTabText.setTextColor(Color.parseColor("#ffffff"));
			secondTabText.setTextColor(Color.parseColor("#FF8200"));
			viewPager.setCurrentItem(0);
		} else if (id == R.id.layoutSecondTab) {
			firstTabLayout.setBackgroundResource(R.drawable.tabFirstNormal);
			secondTabLayout.setBackgroundResource(R.drawable.tabSecondSelected);
			firstTabText.setTextColor(Color.parseColor("#FF8200"));
			secondTabText.setTextColor(Color.parseColor("#ffffff"));
			viewPager.setCurrentItem(1);
		}
		
	}

	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle bundle) {
		// Inflated with attachToRoot false, so the view is not added to the container here.
		rootView = inflater.inflate(R.layout.fragmentTabs, container, false);
		return super.onCreateView(inflater, container, bundle);
	}
	
	@Override
	public void setListeners() {
		firstTabLayout = (RelativeLayout) rootView.findViewById(R.id.layoutFirstTab);
		secondTabLayout = (RelativeLayout) rootView.findViewById(R.id.layoutSecondTab);
		
		firstTabText = (TextView) rootView.findViewById(R.id.textFirstTab);
		secondTabText = (TextView) rootView.findViewById(R.id.textSecondTab);
		
		// Every view is looked up in rootView, which onCreateView fills before calling super.
		viewPager = (ViewPager) rootView.findViewById(R.id.tabsViewPager);
	}
	
}
