/*
 * Holds one system message's tid, message, urltitle, dateline and news as Strings, set through
 * setters with no validation.
 */
package com.wj.bean;

public class SystemMessageBean {

	private String tid;
	private String message;
	private String urltitle;
	/**
	 * dateline stays as the text that was set; nothing here converts it to a time value.
	 */
	private String dateline;
	private String news;

	public String getTid() {
		return tid;
	}

	public void setTid(String tid) {
		this.tid = tid;
	}

	public String getMessage() {
		return message;
	}

	public void setMessage(String message) {
		this.message = message;
	}

	public String getUrltitle() {
		return urltitle;
	}

	public void setUrltitle(String urltitle) {
		this.urltitle = urltitle;
	}

	public String getDateline() {
		return dateline;
	}

	public void setDateline(String dateline) {
		this.dateline = dateline;
	}

	public void setNews(String news) {
		this.news = news;
	}
}
