/*
 * Holds one subscription entry's uid, username, mutual, avatar and formHash as Strings in a
 * mutable record. Every field stays null until its setter is called.
 */
package com.wj.bean;

public class SubscriptionBean {

	private String uid;
	private String username;
	/**
	 * mutual is text, so any test on it has to compare its content.
	 */
	private String mutual;
	private String avatar;
	private String formHash;

	public String getUid() {
		return uid;
	}

	public void setUid(String uid) {
		this.uid = uid;
	}

	public String getUsername() {
		return username;
	}

	public void setUsername(String username) {
		this.username = username;
	}

	public void setMutual(String mutual) {
		this.mutual = mutual;
	}

	public String getAvatar() {
		return avatar;
	}

	public void setAvatar(String avatar) {
		this.avatar = avatar;
	}

	public String getFormHash() {
		return formHash;
	}

	public void setFormHash(String formHash) {
		this.formHash = formHash;
	}
}
