/*
 * Delivers a list of HomeBean items together with an adIndex integer.
 */
package com.wj.interfac;

import com.wj.bean.HomeBean;

import java.util.List;

public interface HomePageListener {
	void onHomePage(List<HomeBean> homePageList, int adIndex);
}
