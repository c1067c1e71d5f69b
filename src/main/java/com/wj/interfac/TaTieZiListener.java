/*
 * Delivers a list of TaTieZiBean items together with a countNow value.
 */
package com.wj.interfac;

import com.wj.bean.TaTieZiBean;

import java.util.List;

public interface TaTieZiListener {
	void onTaTieZi(List<TaTieZiBean> list, int countNow);
}
