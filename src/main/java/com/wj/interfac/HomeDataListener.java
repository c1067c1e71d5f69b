/*
 * Receives home data piece by piece, with separate callbacks for marquees, local life entries with
 * a type name, keywords, buttons and hot services.
 */
package com.wj.interfac;

import com.wj.bean.Btns;
import com.wj.bean.CommKeyWords;
import com.wj.bean.HotService;
import com.wj.bean.LocaLife;
import com.wj.bean.Marquee;

import java.util.List;

public interface HomeDataListener {
	void onMarquees(List<Marquee> marquees);
	void onLocalLife(List<LocaLife> localLifes, String typeName);
	void onKeyWords(List<CommKeyWords> commKeyWords);
	void onButtons(List<Btns> btns);
	void onHotServices(List<HotService> hotServices);
}
