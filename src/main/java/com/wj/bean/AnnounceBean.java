/*
 * Plain holder for an id, subject, message, type and start time, all Strings with paired accessors
 * and no checking.
 */
package com.wj.bean;

public class AnnounceBean {

	private String id;
	private String subject;
	private String message;
	private String type;
	/**
	 * Kept as text with no parsing, so whoever reads it decides what format it has.
	 */
	private String starttime;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getSubject() {
		return subject;
	}

	public void setSubject(String subject) {
		this.subject = subject;
	}

	public String getMessage() {
		return message;
	}

	public void setMessage(String message) {
		this.message = message;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getStarttime() {
		return starttime;
	}

	public void setStarttime(String starttime) {
		this.starttime = starttime;
	}
}
