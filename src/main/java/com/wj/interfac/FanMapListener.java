/*
 * Delivers a list of insertion-ordered maps from string keys to FanBean entries.
 */
package com.wj.interfac;

import com.wj.bean.FanBean;

import java.util.LinkedHashMap;
import java.util.List;

public interface FanMapListener {
	void onFanMaps(List<LinkedHashMap<String, FanBean>> fanMapList);
}
