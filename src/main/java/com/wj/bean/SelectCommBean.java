/*
 * Wraps a single name String, which stays null until setName is called.
 */
package com.wj.bean;

public class SelectCommBean {

	private String name;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}
}
