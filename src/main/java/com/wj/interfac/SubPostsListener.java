/*
 * Delivers a list of SubPostsBean items together with an adIndex integer.
 */
package com.wj.interfac;

import com.wj.bean.SubPostsBean;

import java.util.List;

public interface SubPostsListener {
	void onSubPostsLoaded(List<SubPostsBean> list, int adIndex);
}
