/*
 * Single-string holder with one result field and its getter and setter.
 */
package com.wj.bean;

public class NoticeBean {

	private String result;

	public String getResult() {
		return result;
	}

	public void setResult(String result) {
		this.result = result;
	}
}
