/*
 * Serializable record with an int type, String typeid, typeName, info, thumb and num, a long
 * dateline and an int display.
 */
package com.wj.bean;

import java.io.Serializable;

/**
 * No serialVersionUID is declared, so changing the field list changes the derived one, and older
 * serialized copies no longer read back.
 */
public class CourseBean implements Serializable {

	/**
	 * The int fields start at 0 and dateline at 0L; nothing here tells an unset value from a real
	 * zero.
	 */
	private int type;
	private String typeid;
	private String typeName;
	private String info;
	private String thumb;
	private String num;
	private long dateline;
	private int display;

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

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

	public String getInfo() {
		return info;
	}

	public void setInfo(String info) {
		this.info = info;
	}

	public String getThumb() {
		return thumb;
	}

	public void setThumb(String thumb) {
		this.thumb = thumb;
	}

	public String getNum() {
		return num;
	}

	public void setNum(String num) {
		this.num = num;
	}

	public long getDateline() {
		return dateline;
	}

	public void setDateline(long dateline) {
		this.dateline = dateline;
	}

	public int getDisplay() {
		return display;
	}

	public void setDisplay(int display) {
		this.display = display;
	}
}
