/*
 * Delivers a list of ZhanNeiMessageBean items together with an adIndex integer.
 */
package com.wj.interfac;

import com.wj.bean.ZhanNeiMessageBean;

import java.util.List;

public interface ZhanNeiMessageListener {
	void onZhanNeiMessages(List<ZhanNeiMessageBean> list, int adIndex);
}
