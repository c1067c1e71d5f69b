/*
 * Mutable record of eight string fields for one reminder entry, each stored and read through plain
 * accessors with no validation or defaults. Nothing links one field to another, so they can be set
 * in any order, and a field stays null until its setter runs.
 */
package com.wj.bean;

public class HuiFuRemindBean {

	private String tid;
	private String pid;
	private String author;
	private String authorid;
	/**
	 * Kept as a String exactly as set; nothing here parses or formats it, so any date conversion
	 * happens in the calling code.
	 */
	private String dateline;
	private String subject;
	private String avatar;
	private String type;

	public String getTid() {
		return tid;
	}

	public void setTid(String tid) {
		this.tid = tid;
	}

	public String getPid() {
		return pid;
	}

	public void setPid(String pid) {
		this.pid = pid;
	}

	public String getAuthor() {
		return author;
	}

	public void setAuthor(String author) {
		this.author = author;
	}

	public void setAuthorid(String authorid) {
		this.authorid = authorid;
	}

	public String getDateline() {
		return dateline;
	}

	public void setDateline(String dateline) {
		this.dateline = dateline;
	}

	public String getSubject() {
		return subject;
	}

	public void setSubject(String subject) {
		this.subject = subject;
	}

	public String getAvatar() {
		return avatar;
	}

	public void setAvatar(String avatar) {
		this.avatar = avatar;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}
}
