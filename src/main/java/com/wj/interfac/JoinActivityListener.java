/*
 * Delivers a loaded list of JoinActivity items together with a page number.
 */
package com.wj.interfac;

import com.wj.bean.JoinActivity;

import java.util.List;

public interface JoinActivityListener {
	void onJoinActivities(List<JoinActivity> list, int page);
}
