/*
 * Delivers a page of SystemMessageBean items together with a countNow value.
 */
package com.wj.interfac;

import com.wj.bean.SystemMessageBean;

import java.util.List;

public interface SystemMessagePageListener {
	void onSystemMessagePage(List<SystemMessageBean> list, int countNow);
}
