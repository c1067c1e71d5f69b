/*
 * Holds one list entry's subject, author, thumb and views as Strings in a mutable record.
 */
package com.wj.bean;

public class SignListBean {

	private String subject;
	private String author;
	private String thumb;
	/**
	 * views is text, so parse it before comparing counts; in string order "10" comes before "9".
	 */
	private String views;

	public String getSubject() {
		return subject;
	}

	public void setSubject(String subject) {
		this.subject = subject;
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

	public String getViews() {
		return views;
	}

	public void setViews(String views) {
		this.views = views;
	}
}
