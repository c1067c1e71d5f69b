/*
 * Delivers a loaded list of ActivityBean items together with a scrollType value.
 */
package com.wj.interfac;

import com.wj.bean.ActivityBean;

import java.util.List;

public interface ActivityListener {
	void onActivities(List<ActivityBean> list, int scrollType);
}
