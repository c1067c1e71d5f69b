/*
 * Delivers a list of PostsList items together with a countNow value.
 */
package com.wj.interfac;

import com.wj.bean.PostsList;

import java.util.List;

public interface PostsPageListener {
	void onPostsPage(List<PostsList> list, int countNow);
}
