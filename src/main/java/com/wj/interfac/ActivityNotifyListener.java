/*
 * Delivers a list of ActivityNotifyBean items together with a scrollType value.
 */
package com.wj.interfac;

import com.wj.bean.ActivityNotifyBean;

import java.util.List;

public interface ActivityNotifyListener {
	void onActivityNotifies(List<ActivityNotifyBean> list, int scrollType);
}
