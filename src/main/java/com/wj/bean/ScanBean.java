/*
 * Holds a type and a param as Strings, each assigned only through its setter.
 */
package com.wj.bean;

public class ScanBean {

	private String type;
	private String param;

	public void setType(String type) {
		this.type = type;
	}

	public void setParam(String param) {
		this.param = param;
	}
}
