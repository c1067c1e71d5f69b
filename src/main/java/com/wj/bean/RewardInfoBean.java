/*
 * Collects String details for one reward entry in a mutable record filled through setters. All
 * fields, including level and rank, are text. No setter checks its argument, so a null passes
 * straight through and the matching getter then returns null.
 */
package com.wj.bean;

public class RewardInfoBean {

	private String gift;
	private String cashier;
	private String thumb;
	private String tid;
	private String url;
	private String subject;
	private String type;
	private String level;
	private String name;
	/**
	 * rank is text, so sorting by it compares characters: "10" sorts before "9" unless callers
	 * parse it first.
	 */
	private String rank;

	public void setGift(String gift) {
		this.gift = gift;
	}

	public void setCashier(String cashier) {
		this.cashier = cashier;
	}

	public void setThumb(String thumb) {
		this.thumb = thumb;
	}

	public void setTid(String tid) {
		this.tid = tid;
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

	public void setType(String type) {
		this.type = type;
	}

	public String getLevel() {
		return level;
	}

	public void setLevel(String level) {
		this.level = level;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getRank() {
		return rank;
	}

	public void setRank(String rank) {
		this.rank = rank;
	}
}
