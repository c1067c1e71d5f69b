/*
 * Delivers a list of NearbyPeople items together with an adIndex integer.
 */
package com.wj.interfac;

import com.wj.bean.NearbyPeople;

import java.util.List;

public interface NearbyListener {
	void onNearbyPeople(List<NearbyPeople> list, int adIndex);
}
