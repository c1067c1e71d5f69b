/*
 * Holds one post entry as String fields, including tid, uid, dateline, isNew and avatar, all
 * filled through setters without checks.
 */
package com.wj.bean;

public class SubPostsBean {

	private String tid;
	private String subject;
	private String uid;
	private String username;
	private String views;
	/**
	 * dateline is kept exactly as set; nothing here parses or formats it.
	 */
	private String dateline;
	/**
	 * isNew is text rather than a boolean, so callers must compare its content instead of testing
	 * it directly, and must handle null first.
	 */
	private String isNew;
	private String avatar;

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

	public void setUid(String uid) {
		this.uid = uid;
	}

	public String getUsername() {
		return username;
	}

	public void setUsername(String username) {
		this.username = username;
	}

	public void setViews(String views) {
		this.views = views;
	}

	public String getDateline() {
		return dateline;
	}

	public void setDateline(String dateline) {
		this.dateline = dateline;
	}

	public String getIsNew() {
		return isNew;
	}

	public void setIsNew(String isNew) {
		this.isNew = isNew;
	}

	public String getAvatar() {
		return avatar;
	}

	public void setAvatar(String avatar) {
		this.avatar = avatar;
	}
}
