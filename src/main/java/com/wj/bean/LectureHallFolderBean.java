/*
 * Four string fields with plain accessors; nothing here relates typeid to parentid, so any
 * grouping or matching by them is done by callers.
 */
package com.wj.bean;

public class LectureHallFolderBean {

	private String thumb;

	private String name;

	private String typeid;
	private String parentid;

	public String getTypeid() {
		return typeid;
	}

	public void setTypeid(String typeid) {
		this.typeid = typeid;
	}

	public String getParentid() {
		return parentid;
	}

	public void setParentid(String parentid) {
		this.parentid = parentid;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getThumb() {
		return thumb;
	}

	public void setThumb(String thumb) {
		this.thumb = thumb;
	}
}
