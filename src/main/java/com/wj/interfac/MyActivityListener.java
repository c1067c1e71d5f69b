/*
 * Delivers a loaded list of MyActivityBean items together with a scrollType value.
 */
package com.wj.interfac;

import com.wj.bean.MyActivityBean;

import java.util.List;

public interface MyActivityListener {
	void onMyActivities(List<MyActivityBean> list, int scrollType);
}
