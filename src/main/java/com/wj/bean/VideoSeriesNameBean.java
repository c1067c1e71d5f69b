/*
 * Holds one video series entry's tid, subject, thumb and views as Strings, plus an int price and
 * an int use_credit.
 */
package com.wj.bean;

public class VideoSeriesNameBean {

	private String tid;
	private String subject;
	private String thumb;
	private String views;
	/**
	 * price and use_credit are ints that read 0 until set. views, by contrast, is text and needs
	 * parsing before any arithmetic.
	 */
	private int price;
	private int use_credit;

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

	public int getPrice() {
		return price;
	}

	public void setPrice(int price) {
		this.price = price;
	}

	public int getUse_credit() {
		return use_credit;
	}

	public void setUse_credit(int use_credit) {
		this.use_credit = use_credit;
	}
}
