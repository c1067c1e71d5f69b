/*
 * Holds subject, content, thumb, sharelink, address, phone, displayorder, dateline and
 * refresh_time, all as Strings stored as given with paired accessors.
 */
package com.wj.bean;

public class FoodBean {

	private String subject;
	private String content;
	private String thumb;
	private String sharelink;
	private String address;
	private String phone;
	/**
	 * Kept as a String, so sorting by it compares text: "10" sorts before "9" unless the caller
	 * parses it first.
	 */
	private String displayorder;
	private String dateline;
	/**
	 * Stored without any format check; null until set.
	 */
	private String refresh_time;

	public String getSubject() {
		return subject;
	}

	public void setSubject(String subject) {
		this.subject = subject;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getThumb() {
		return thumb;
	}

	public void setThumb(String thumb) {
		this.thumb = thumb;
	}

	public String getSharelink() {
		return sharelink;
	}

	public void setSharelink(String sharelink) {
		this.sharelink = sharelink;
	}

	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public String getPhone() {
		return phone;
	}

	public void setPhone(String phone) {
		this.phone = phone;
	}

	public String getDisplayorder() {
		return displayorder;
	}

	public void setDisplayorder(String displayorder) {
		this.displayorder = displayorder;
	}

	public String getDateline() {
		return dateline;
	}

	public void setDateline(String dateline) {
		this.dateline = dateline;
	}

	public String getRefresh_time() {
		return refresh_time;
	}

	public void setRefresh_time(String refresh_time) {
		this.refresh_time = refresh_time;
	}
}
