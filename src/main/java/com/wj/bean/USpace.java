/*
 * Holds one user-space profile as a mutable record of Strings: name, formHash, guanzhu, regdate,
 * two avatar fields, groupname and several counters. Every setter stores its argument as given, so
 * null or malformed text is kept and the getter returns it unchanged.
 */
package com.wj.bean;

public class USpace {

	private String username;
	private String formHash;
	private String guanzhu;
	/**
	 * regdate is stored as given; nothing here parses it into a date.
	 */
	private String regdate;
	private String avatarSmall;
	private String avatarBig;
	private String groupname;
	/**
	 * fan_num, follow_num, threads, posts and wealth are all text, so parse them before
	 * arithmetic. As strings, "9" sorts after "10", and Integer.parseInt throws on null or
	 * non-numeric input.
	 */
	private String fan_num;
	private String follow_num;
	private String threads;
	private String posts;
	private String wealth;

	public String getUsername() {
		return username;
	}

	public void setUsername(String username) {
		this.username = username;
	}

	public String getFormHash() {
		return formHash;
	}

	public void setFormHash(String formHash) {
		this.formHash = formHash;
	}

	public String getGuanzhu() {
		return guanzhu;
	}

	public void setGuanzhu(String guanzhu) {
		this.guanzhu = guanzhu;
	}

	public String getRegdate() {
		return regdate;
	}

	public void setRegdate(String regdate) {
		this.regdate = regdate;
	}

	public String getAvatarSmall() {
		return avatarSmall;
	}

	public void setAvatarSmall(String avatarSmall) {
		this.avatarSmall = avatarSmall;
	}

	public String getAvatarBig() {
		return avatarBig;
	}

	public void setAvatarBig(String avatarBig) {
		this.avatarBig = avatarBig;
	}

	public String getGroupname() {
		return groupname;
	}

	public void setGroupname(String groupname) {
		this.groupname = groupname;
	}

	public String getFan_num() {
		return fan_num;
	}

	public void setFan_num(String fan_num) {
		this.fan_num = fan_num;
	}

	public String getFollow_num() {
		return follow_num;
	}

	public void setFollow_num(String follow_num) {
		this.follow_num = follow_num;
	}

	public String getThreads() {
		return threads;
	}

	public void setThreads(String threads) {
		this.threads = threads;
	}

	public String getPosts() {
		return posts;
	}

	public void setPosts(String posts) {
		this.posts = posts;
	}

	public String getWealth() {
		return wealth;
	}

	public void setWealth(String wealth) {
		this.wealth = wealth;
	}
}
