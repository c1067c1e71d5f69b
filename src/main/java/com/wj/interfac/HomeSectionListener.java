/*
 * Receives home sections one list at a time (buttons, keywords, hot services, local life), plus an
 * argument-free onEmpty callback.
 */
package com.wj.interfac;

import com.wj.bean.Btns;
import com.wj.bean.CommKeyWords;
import com.wj.bean.HotService;
import com.wj.bean.LocaLife;

import java.util.List;

public interface HomeSectionListener {
	void onBtns(List<Btns> btns);
	void onKeyWordList(List<CommKeyWords> commKeyWords);
	void onHotServiceList(List<HotService> hotServiceList);
	void onLocalLifeList(List<LocaLife> localLifeList);
	void onEmpty();
}
