/*
 * Holds a user's openId, username and avatar, plus an int isAttention.
 */
package com.wj.bean;

public class DynamicSupportBean {

	private String openId;
	private String username;
	private String avatar;
	/**
	 * An int rather than a boolean: it is 0 until set and any value is accepted, so callers decide
	 * what nonzero values mean.
	 */
	private int isAttention;

	public String getOpenId() {
		return openId;
	}

	public void setOpenId(String openId) {
		this.openId = openId;
	}

	public String getUsername() {
		return username;
	}

	public void setUsername(String username) {
		this.username = username;
	}

	public String getAvatar() {
		return avatar;
	}

	public void setAvatar(String avatar) {
		this.avatar = avatar;
	}

	public int getIsAttention() {
		return isAttention;
	}

	public void setIsAttention(int isAttention) {
		this.isAttention = isAttention;
	}
}
