/*
 * Callback that delivers a loaded list of NewForum items in one call.
 */
package com.wj.interfac;

import com.wj.bean.NewForum;

import java.util.List;

public interface NewForumListener {
	void onNewForumsLoaded(List<NewForum> list);
}
