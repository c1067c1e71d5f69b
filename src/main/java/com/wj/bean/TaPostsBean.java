/*
 * Holds one post entry's tid, subject, thumb, views, dateLine and name as Strings in a mutable
 * record.
 */
package com.wj.bean;

public class TaPostsBean {

	private String tid;
	private String subject;
	private String thumb;
	/**
	 * views is text, so sorting by it compares characters: "100" comes before "20" unless callers
	 * parse it first.
	 */
	private String views;
	private String dateLine;
	private String name;

	public String getTid() {
		return tid;
	}

	public void setTid(String tid) {
		this.tid = tid;
	}

	public String getSubject() {
		return subject;
	}

	public void setSubject(String subject) {
		this.subject = subject;
	}

	public String getThumb() {
		return thumb;
	}

	public void setThumb(String thumb) {
		this.thumb = thumb;
	}

	public String getViews() {
		return views;
	}

	public void setViews(String views) {
		this.views = views;
	}

	public String getDateLine() {
		return dateLine;
	}

	public void setDateLine(String dateLine) {
		this.dateLine = dateLine;
	}

	public void setName(String name) {
		this.name = name;
	}
}
