/*
 * Thirteen string fields describing one list entry, each with plain accessors and no logic.
 * digest, highlight, attachment and special are kept as raw strings, and their meaning is decided
 * by the code that reads them.
 */
package com.wj.bean;

public class PostsList {

	private String tid;
	private String fid;
	private String subject;
	private String author;
	private String authorid;
	/**
	 * views and replies are strings, so sorting by them as numbers requires parsing first;
	 * compared as text, "9" would sort after "10".
	 */
	private String views;
	private String replies;
	private String thumb;
	/**
	 * Spelled dateLine with a capital L, unlike the dateline fields elsewhere in this package, so
	 * the accessors are getDateLine and setDateLine.
	 */
	private String dateLine;
	private String digest;
	private String highlight;
	private String attachment;
	private String special;

	public String getTid() {
		return tid;
	}

	public void setTid(String tid) {
		this.tid = tid;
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

	public String getThumb() {
		return thumb;
	}

	public void setThumb(String thumb) {
		this.thumb = thumb;
	}

	public String getDateLine() {
		return dateLine;
	}

	public void setDateLine(String dateLine) {
		this.dateLine = dateLine;
	}

	public String getDigest() {
		return digest;
	}

	public void setDigest(String digest) {
		this.digest = digest;
	}

	public String getHighlight() {
		return highlight;
	}

	public void setHighlight(String highlight) {
		this.highlight = highlight;
	}

	public String getAttachment() {
		return attachment;
	}

	public void setAttachment(String attachment) {
		this.attachment = attachment;
	}

	public String getSpecial() {
		return special;
	}

	public void setSpecial(String special) {
		this.special = special;
	}
}
