/*
 * Plain data holder of seven string fields for one activity entry, each exposed through a getter
 * and setter pair with no logic. A new instance starts with every field null.
 */
package com.wj.bean;

public class JoinActivity {

	private String tid;
	private String author;
	private String ico;
	private String dateline;
	private String subject;
	/**
	 * highlight and status are kept as raw strings; any decoding of them is done by the code that
	 * reads this object.
	 */
	private String highlight;
	private String status;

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

	public String getIco() {
		return ico;
	}

	public void setIco(String ico) {
		this.ico = ico;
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

	public String getHighlight() {
		return highlight;
	}

	public void setHighlight(String highlight) {
		this.highlight = highlight;
	}

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}
}
