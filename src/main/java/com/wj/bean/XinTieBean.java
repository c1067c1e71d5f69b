/*
 * Holds one post entry's subject, author, dateline, views, special and attachment, all as Strings,
 * in a mutable record filled through setters.
 */
package com.wj.bean;

public class XinTieBean {

	private String subject;
	private String author;
	private String dateline;
	private String views;
	/**
	 * special and attachment are text, so any check on them compares content; a null from an unset
	 * field must be handled first.
	 */
	private String special;
	private String attachment;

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

	public String getDateline() {
		return dateline;
	}

	public void setDateline(String dateline) {
		this.dateline = dateline;
	}

	public String getViews() {
		return views;
	}

	public void setViews(String views) {
		this.views = views;
	}

	public String getSpecial() {
		return special;
	}

	public void setSpecial(String special) {
		this.special = special;
	}

	public String getAttachment() {
		return attachment;
	}

	public void setAttachment(String attachment) {
		this.attachment = attachment;
	}
}
