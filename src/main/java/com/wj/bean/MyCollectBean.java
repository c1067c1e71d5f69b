/*
 * Eight independent string properties for one collected item, each with its own setter and getter.
 * No method depends on another, so they can be set in any order, and any that stay unset read back
 * as null.
 */
package com.wj.bean;

public class MyCollectBean {

	private String id;
	private String fid;
	private String favid;
	/**
	 * idType is returned exactly as set; this class does not interpret it, so any branching on its
	 * value happens in the callers.
	 */
	private String idType;
	private String title;
	private String author;
	private String dateline;
	private String replies;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getFid() {
		return fid;
	}

	public void setFid(String fid) {
		this.fid = fid;
	}

	public String getFavid() {
		return favid;
	}

	public void setFavid(String favid) {
		this.favid = favid;
	}

	public String getIdType() {
		return idType;
	}

	public void setIdType(String idType) {
		this.idType = idType;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public void setAuthor(String author) {
		this.author = author;
	}

	public void setDateline(String dateline) {
		this.dateline = dateline;
	}

	public void setReplies(String replies) {
		this.replies = replies;
	}

	public String getTitle() {
		return title;
	}

	public String getAuthor() {
		return author;
	}

	public String getDateline() {
		return dateline;
	}

	public String getReplies() {
		return replies;
	}
}
