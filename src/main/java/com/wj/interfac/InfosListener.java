/*
 * Delivers a loaded list of InfosBean items together with a scrollType value.
 */
package com.wj.interfac;

import com.wj.bean.InfosBean;

import java.util.List;

public interface InfosListener {
	void onInfosLoaded(List<InfosBean> list, int scrollType);
}
