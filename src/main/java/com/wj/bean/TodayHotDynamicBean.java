/*
 * Holds one entry's tid, author and thumb as Strings, plus an int isSupport, all filled through
 * setters.
 */
package com.wj.bean;

public class TodayHotDynamicBean {

	private String tid;
	private String author;
	private String thumb;
	/**
	 * isSupport is 0 until it is set, so an unset value reads the same as an explicit 0.
	 */
	private int isSupport;

	public String getTid() {
		return tid;
	}

	public void setTid(String tid) {
		this.tid = tid;
	}

	public String getAuthor() {
		return author;
	}

	public void setAuthor(String author) {
		this.author = author;
	}

	public String getThumb() {
		return thumb;
	}

	public void setThumb(String thumb) {
		this.thumb = thumb;
	}

	public int getIsSupport() {
		return isSupport;
	}

	public void setIsSupport(int isSupport) {
		this.isSupport = isSupport;
	}
}
