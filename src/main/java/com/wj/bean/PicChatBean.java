/*
 * Pair of an int icon and a name, both fixed by the constructor and exposed only through getters.
 */
package com.wj.bean;

public class PicChatBean {

	private int icon;
	private String name;

	public PicChatBean(int icon, String name) {
		this.icon = icon;
		this.name = name;
	}

	public int getIcon() {
		return icon;
	}

	public String getName() {
		return name;
	}
}
