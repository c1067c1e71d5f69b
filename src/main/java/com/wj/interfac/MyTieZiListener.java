/*
 * Delivers MyTieZiBean lists, either with an adIndex value or whole.
 */
package com.wj.interfac;

import com.wj.bean.MyTieZiBean;

import java.util.List;

public interface MyTieZiListener {
	void onMyTieZi(List<MyTieZiBean> list, int adIndex);
	void onMyTieZiAll(List<MyTieZiBean> list);
}
