/*
 * Holds a title and a credit, both as Strings, so credit must be parsed before it is used as a
 * number.
 */
package com.wj.bean;

public class RewardBean {

	private String title;
	private String credit;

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
}
