/*
 * Three string fields, reward_uid, reward_username and avatar, with plain getters and setters and
 * no checks, so unset fields read back as null.
 */
package com.wj.bean;

public class PlayBean {

	private String reward_uid;
	private String reward_username;
	private String avatar;

	public String getReward_uid() {
		return reward_uid;
	}

	public void setReward_uid(String reward_uid) {
		this.reward_uid = reward_uid;
	}

	public String getReward_username() {
		return reward_username;
	}

	public void setReward_username(String reward_username) {
		this.reward_username = reward_username;
	}

	public String getAvatar() {
		return avatar;
	}

	public void setAvatar(String avatar) {
		this.avatar = avatar;
	}
}
