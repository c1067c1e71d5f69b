/*
 * Delivers a list of MyFansBean items together with an adIndex integer.
 */
package com.wj.interfac;

import com.wj.bean.MyFansBean;

import java.util.List;

public interface MyFansListener {
	void onFansLoaded(List<MyFansBean> list, int adIndex);
}
