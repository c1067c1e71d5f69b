/*
 * Serializable name/value pair of Strings; with no serialVersionUID declared, the JVM derives one
 * from the class shape.
 */
package com.wj.bean;

import java.io.Serializable;

public class ChoiceBean implements Serializable {

	private String name;
	private String value;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getValue() {
		return value;
	}

	public void setValue(String value) {
		this.value = value;
	}
}
