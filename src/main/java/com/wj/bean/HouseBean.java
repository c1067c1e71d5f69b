/*
 * Holds tid, fid, subject, title, price, thumb, views, phone and address as Strings, plus int flag
 * and displayorder, with paired accessors and no checks.
 */
package com.wj.bean;

public class HouseBean {

	private String tid;
	private String fid;
	private String subject;
	private String title;
	/**
	 * price stays text, so a value with units or separators is kept intact, and any arithmetic
	 * needs parsing by the caller.
	 */
	private String price;
	private String thumb;
	private String views;
	private String phone;
	private String address;
	/**
	 * Both ints start at 0, so an unset flag or order cannot be told apart from an assigned 0.
	 */
	private int flag;
	private int displayorder;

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

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getPrice() {
		return price;
	}

	public void setPrice(String price) {
		this.price = price;
	}

	public String getThumb() {
		return thumb;
	}

	public void setThumb(String thumb) {
		this.thumb = thumb;
	}

	public String getViews() {
		return views;
	}

	public void setViews(String views) {
		this.views = views;
	}

	public String getPhone() {
		return phone;
	}

	public void setPhone(String phone) {
		this.phone = phone;
	}

	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public int getFlag() {
		return flag;
	}

	public void setFlag(int flag) {
		this.flag = flag;
	}

	public int getDisplayorder() {
		return displayorder;
	}

	public void setDisplayorder(int displayorder) {
		this.displayorder = displayorder;
	}
}
