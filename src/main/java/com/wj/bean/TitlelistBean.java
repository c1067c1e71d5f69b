/*
 * Wraps an ArrayList of TitleBean. The getter returns that same list, so edits made through it
 * change this bean.
 */
package com.wj.bean;

import java.util.ArrayList;

public class TitlelistBean {

	private ArrayList<TitleBean> titleList;

	public ArrayList<TitleBean> getTitleList() {
		return titleList;
	}

	public void setTitleList(ArrayList<TitleBean> titleList) {
		this.titleList = titleList;
	}
}
