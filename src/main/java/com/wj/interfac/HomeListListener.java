/*
 * Callback that delivers a loaded list of HomeBean items in one call.
 */
package com.wj.interfac;

import com.wj.bean.HomeBean;

import java.util.List;

public interface HomeListListener {
	void onHomeLoaded(List<HomeBean> list);
}
