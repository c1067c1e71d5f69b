/*
 * Five string fields, with the setters declared first and the getters after; each getter returns
 * what its setter last stored, or null before any set.
 */
package com.wj.bean;

public class MyFansBean {

	private String uid;
	private String username;
	/**
	 * mutual is a string, not a boolean; the reading code decides how its text is interpreted.
	 */
	private String mutual;
	private String avatar;
	private String formHash;

	public void setUid(String uid) {
		this.uid = uid;
	}

	public void setUsername(String username) {
		this.username = username;
	}

	public void setMutual(String mutual) {
		this.mutual = mutual;
	}

	public void setAvatar(String avatar) {
		this.avatar = avatar;
	}

	public void setFormHash(String formHash) {
		this.formHash = formHash;
	}

	public String getUid() {
		return uid;
	}

	public String getUsername() {
		return username;
	}

	public String getMutual() {
		return mutual;
	}

	public String getAvatar() {
		return avatar;
	}

	public String getFormHash() {
		return formHash;
	}
}
