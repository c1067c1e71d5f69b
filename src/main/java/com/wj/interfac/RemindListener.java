/*
 * Callback that delivers a loaded list of HuiFuRemindBean items in one call.
 */
package com.wj.interfac;

import com.wj.bean.HuiFuRemindBean;

import java.util.List;

public interface RemindListener {
	void onRemindsLoaded(List<HuiFuRemindBean> list);
}
