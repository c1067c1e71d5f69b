/*
 * Holds a title, a credit kept as a String, and a long dateline that stays 0 until set.
 */
package com.wj.bean;

public class CreditHistoryBean {

	private String title;
	private String credit;
	private long dateline;

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getCredit() {
		return credit;
	}

	public void setCredit(String credit) {
		this.credit = credit;
	}

	public long getDateline() {
		return dateline;
	}

	public void setDateline(long dateline) {
		this.dateline = dateline;
	}
}
