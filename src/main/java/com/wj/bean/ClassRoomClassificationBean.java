/*
 * Pairs typeid with typeName, both Strings stored as given, with plain getters and setters.
 */
package com.wj.bean;

public class ClassRoomClassificationBean {

	private String typeid;
	private String typeName;

	public String getTypeid() {
		return typeid;
	}

	public void setTypeid(String typeid) {
		this.typeid = typeid;
	}

	public String getTypeName() {
		return typeName;
	}

	public void setTypeName(String typeName) {
		this.typeName = typeName;
	}
}
