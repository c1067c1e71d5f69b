/*
 * Callback that delivers a loaded list of ForumList items in one call.
 */
package com.wj.interfac;

import com.wj.bean.ForumList;

import java.util.List;

public interface ForumListListener {
	void onForumLists(List<ForumList> list);
}
