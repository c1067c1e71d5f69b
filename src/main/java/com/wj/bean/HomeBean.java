/*
 * Holds one item's tid, fid, url, subject, author, dateline, replies, views, thumb and thumbs,
 * plus style, highlight and digest. Every accessor stores and returns values exactly as given,
 * with no checks.
 */
package com.wj.bean;

import java.util.List;

public class HomeBean {

	private String tid;
	private String fid;
	private String url;
	private String subject;
	private String author;
	private String dateline;
	/**
	 * replies and views are Strings, so comparing them as text puts "100" before "99"; parse them
	 * before sorting or summing.
	 */
	private String replies;
	private String views;
	private String thumb;
	/**
	 * The caller's list is stored by reference, so later changes to it show through getThumbs. It
	 * is null rather than empty until set.
	 */
	private List<String> thumbs;
	private String style;
	private String highlight;
	private String digest;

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

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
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

	public String getDateline() {
		return dateline;
	}

	public void setDateline(String dateline) {
		this.dateline = dateline;
	}

	public String getReplies() {
		return replies;
	}

	public void setReplies(String replies) {
		this.replies = replies;
	}

	public String getViews() {
		return views;
	}

	public void setViews(String views) {
		this.views = views;
	}

	public String getThumb() {
		return thumb;
	}

	public void setThumb(String thumb) {
		this.thumb = thumb;
	}

	public List<String> getThumbs() {
		return thumbs;
	}

	public void setThumbs(List<String> thumbs) {
		this.thumbs = thumbs;
	}

	public String getStyle() {
		return style;
	}

	public void setStyle(String style) {
		this.style = style;
	}

	public String getHighlight() {
		return highlight;
	}

	public void setHighlight(String highlight) {
		this.highlight = highlight;
	}

	public String getDigest() {
		return digest;
	}

	public void setDigest(String digest) {
		this.digest = digest;
	}
}
