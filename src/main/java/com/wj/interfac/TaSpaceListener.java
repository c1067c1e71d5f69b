/*
 * Delivers a USpace with an integer uid, and TaPostsBean lists with page numbers.
 */
package com.wj.interfac;

import com.wj.bean.TaPostsBean;
import com.wj.bean.USpace;

import java.util.List;

public interface TaSpaceListener {
	void onUSpaceLoaded(USpace uSpace, int taUid);
	void onTaPostsLoaded(List<TaPostsBean> list, int page);
}
