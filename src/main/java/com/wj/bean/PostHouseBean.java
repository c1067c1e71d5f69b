/*
 * Names a group of PostOptionBean entries; the option list is stored and returned by reference and
 * is null until set.
 */
package com.wj.bean;

import java.util.ArrayList;

public class PostHouseBean {

	private String name;
	private ArrayList<PostOptionBean> optionList;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public ArrayList<PostOptionBean> getOptionList() {
		return optionList;
	}

	public void setOptionList(ArrayList<PostOptionBean> optionList) {
		this.optionList = optionList;
	}
}
