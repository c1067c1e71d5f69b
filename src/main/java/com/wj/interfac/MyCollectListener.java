/*
 * Delivers a list of MyCollectBean items together with an adIndex integer.
 */
package com.wj.interfac;

import com.wj.bean.MyCollectBean;

import java.util.List;

public interface MyCollectListener {
	void onMyCollects(List<MyCollectBean> list, int adIndex);
}
