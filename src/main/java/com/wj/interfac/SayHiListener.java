/*
 * Delivers a list of SayHiBean items together with a scrollType value.
 */
package com.wj.interfac;

import com.wj.bean.SayHiBean;

import java.util.List;

public interface SayHiListener {
	void onSayHis(List<SayHiBean> list, int scrollType);
}
