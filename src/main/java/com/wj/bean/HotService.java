/*
 * Holds a name, icon, url and info as Strings; url has a setter but no getter, so it cannot be
 * read back here.
 */
package com.wj.bean;

public class HotService {

	private String name;
	private String icon;
	private String url;
	private String info;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getIcon() {
		return icon;
	}

	public void setIcon(String icon) {
		this.icon = icon;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public String getInfo() {
		return info;
	}

	public void setInfo(String info) {
		this.info = info;
	}
}
