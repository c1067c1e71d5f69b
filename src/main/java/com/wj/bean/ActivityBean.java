/*
 * Plain holder whose fields are all Strings, stored exactly as given through setters, with no
 * validation or conversion. aid, authorid and forum have setters but no getters, so values stored
 * there cannot be read back through this class. Number-like fields such as views and replies stay
 * text, so arithmetic or sorting needs parsing by the caller. A null or non-numeric value is not
 * caught here.
 */
package com.wj.bean;

public class ActivityBean {

	private String tid;
	private String aid;
	private String fid;
	private String subject;
	private String author;
	private String authorid;
	private String views;
	private String replies;
	private String forum;
	private String thumb;
	private String dateline;
	private String highlight;
	/**
	 * Kept as raw text; no time format is imposed or checked.
	 */
	private String startTimeFrom;

	public String getTid() {
		return tid;
	}

	public void setTid(String tid) {
		this.tid = tid;
	}

	public void setAid(String aid) {
		this.aid = aid;
	}

	public String getFid() {
		return fid;
	}

	public void setFid(String fid) {
		this.fid = fid;
	}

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

	public void setAuthorid(String authorid) {
		this.authorid = authorid;
	}

	public String getViews() {
		return views;
	}

	public void setViews(String views) {
		this.views = views;
	}

	public String getReplies() {
		return replies;
	}

	public void setReplies(String replies) {
		this.replies = replies;
	}

	public void setForum(String forum) {
		this.forum = forum;
	}

	public String getThumb() {
		return thumb;
	}

	public void setThumb(String thumb) {
		this.thumb = thumb;
	}

	public String getDateline() {
		return dateline;
	}

	public void setDateline(String dateline) {
		this.dateline = dateline;
	}

	public String getHighlight() {
		return highlight;
	}

	public void setHighlight(String highlight) {
		this.highlight = highlight;
	}

	public String getStartTimeFrom() {
		return startTimeFrom;
	}

	public void setStartTimeFrom(String startTimeFrom) {
		this.startTimeFrom = startTimeFrom;
	}
}
