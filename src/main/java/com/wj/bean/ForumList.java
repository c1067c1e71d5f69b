/*
 * Holds fid, name and an int displayorder; fid has a setter only.
 */
package com.wj.bean;

public class ForumList {

	private String fid;
	private String name;
	/**
	 * 0 until set, so entries that were never given an order all share order 0.
	 */
	private int displayorder;

	public void setFid(String fid) {
		this.fid = fid;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public int getDisplayorder() {
		return displayorder;
	}

	public void setDisplayorder(int displayorder) {
		this.displayorder = displayorder;
	}
}
