/*
 * Describes one share option by a name, an int ico and an int type, and is Serializable.
 */
package com.wj.bean;

import java.io.Serializable;

public class ShareBean implements Serializable {

	private String name;
	private int ico;
	private int type;

	/**
	 * Leaves name null and both ints at 0; type can then only come from the three-argument
	 * constructor, because the class has no setter for it.
	 */
	public ShareBean() {
	}

	public ShareBean(String name, int ico, int type) {
		this.name = name;
		this.ico = ico;
		this.type = type;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public int getIco() {
		return ico;
	}

	public void setIco(int ico) {
		this.ico = ico;
	}

	public int getType() {
		return type;
	}
}
