/*
 * Receives home page data piece by piece: pager items as both a List and an ArrayList, posts, new
 * forums, and a string-to-string map.
 */
package com.wj.interfac;

import com.wj.bean.NewForum;
import com.wj.bean.PostsList;
import com.wj.bean.ViewPagerBean;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public interface HomePageDataListener {
	void onViewPagers(List<ViewPagerBean> viewPagerBeans);
	void onPostsLoaded(List<PostsList> postsLists);
	void onViewPagerList(ArrayList<ViewPagerBean> viewPagerBeans);
	void onNewForums(List<NewForum> newForums);
	void onMapLoaded(Map<String, String> map);
}
