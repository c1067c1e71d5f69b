/*
 * Delivers a list of XinTieBean items together with a scrollType value.
 */
package com.wj.interfac;

import com.wj.bean.XinTieBean;

import java.util.List;

public interface XinTieListener {
	void onXinTies(List<XinTieBean> list, int scrollType);
}
