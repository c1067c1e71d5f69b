/*
 * Two-string pair where k can only be set and v can be set and read.
 */
package com.wj.bean;

public class KeyAndValue {

	private String k;
	private String v;

	public void setK(String k) {
		this.k = k;
	}

	public String getV() {
		return v;
	}

	public void setV(String v) {
		this.v = v;
	}
}
