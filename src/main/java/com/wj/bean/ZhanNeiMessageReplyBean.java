/*
 * Holds one message reply's fields as Strings: identifiers such as pmid, authorid and touid,
 * author details, the message text and paging values. Every setter stores its argument unchanged.
 */
package com.wj.bean;

public class ZhanNeiMessageReplyBean {

	/**
	 * formhash is stored as given, with no check on its format.
	 */
	private String formhash;
	private String authorid;
	private String dateline;
	private String pmid;
	/**
	 * page, count and perpage are text, so they must be parsed before any paging arithmetic;
	 * Integer.parseInt throws on null or non-numeric input.
	 */
	private String page;
	private String count;
	private String perpage;
	private String author;
	private String touid;
	private String avatar;
	private String message;

	public void setFormhash(String formhash) {
		this.formhash = formhash;
	}

	public String getAuthorid() {
		return authorid;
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

	public String getPmid() {
		return pmid;
	}

	public void setPmid(String pmid) {
		this.pmid = pmid;
	}

	public String getPage() {
		return page;
	}

	public void setPage(String page) {
		this.page = page;
	}

	public void setCount(String count) {
		this.count = count;
	}

	public void setPerpage(String perpage) {
		this.perpage = perpage;
	}

	public String getAuthor() {
		return author;
	}

	public void setAuthor(String author) {
		this.author = author;
	}

	public void setTouid(String touid) {
		this.touid = touid;
	}

	public String getAvatar() {
		return avatar;
	}

	public void setAvatar(String avatar) {
		this.avatar = avatar;
	}

	public String getMessage() {
		return message;
	}

	public void setMessage(String message) {
		this.message = message;
	}
}
