/*
 * Pairs a title and a String value with an int total in a mutable record; total is 0 until
 * setTotal runs.
 */
package com.wj.bean;

public class RangeBean {

	private String title;
	private String value;
	private int total;

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getValue() {
		return value;
	}

	public void setValue(String value) {
		this.value = value;
	}

	public int getTotal() {
		return total;
	}

	public void setTotal(int total) {
		this.total = total;
	}
}
