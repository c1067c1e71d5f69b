/*
 * Pairs a name and an ico with a list of PostOptionBean entries; the list is held by reference, so
 * edits made through getOptions change this object's contents.
 */
package com.wj.bean;

import java.util.ArrayList;

public class PostServiceBean {

	private String name;
	private String ico;
	private ArrayList<PostOptionBean> options;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getIco() {
		return ico;
	}

	public void setIco(String ico) {
		this.ico = ico;
	}

	public ArrayList<PostOptionBean> getOptions() {
		return options;
	}

	public void setOptions(ArrayList<PostOptionBean> options) {
		this.options = options;
	}
}
