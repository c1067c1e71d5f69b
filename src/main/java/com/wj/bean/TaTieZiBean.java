/*
 * Holds one entry's tid, subject, dateline, authorid and message as Strings, each stored exactly
 * as passed to its setter.
 */
package com.wj.bean;

public class TaTieZiBean {

	private String tid;
	private String subject;
	private String dateline;
	private String authorid;
	/**
	 * message is kept verbatim; no trimming or escaping is applied here.
	 */
	private String message;

	public void setTid(String tid) {
		this.tid = tid;
	}

	public String getSubject() {
		return subject;
	}

	public void setSubject(String subject) {
		this.subject = subject;
	}

	public String getDateline() {
		return dateline;
	}

	public void setDateline(String dateline) {
		this.dateline = dateline;
	}

	public void setAuthorid(String authorid) {
		this.authorid = authorid;
	}

	public String getMessage() {
		return message;
	}

	public void setMessage(String message) {
		this.message = message;
	}
}
