/*
 * Pairs a title with a thumb String in a mutable record; both start null.
 */
package com.wj.bean;

public class TaskBean {

	private String title;
	private String thumb;

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getThumb() {
		return thumb;
	}

	public void setThumb(String thumb) {
		this.thumb = thumb;
	}
}
