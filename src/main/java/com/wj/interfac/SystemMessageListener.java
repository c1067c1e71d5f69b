/*
 * Callback that delivers a loaded list of SystemMessageBean items in one call.
 */
package com.wj.interfac;

import com.wj.bean.SystemMessageBean;

import java.util.List;

public interface SystemMessageListener {
	void onSystemMessages(List<SystemMessageBean> list);
}
