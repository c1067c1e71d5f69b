/*
 * Holds two strings, fid and name, written only through setters.
 */
package com.wj.bean;

public class HouseInputType {

	private String fid;
	private String name;

	public void setFid(String fid) {
		this.fid = fid;
	}

	public void setName(String name) {
		this.name = name;
	}
}
