/*
 * Holds the data of one user-center view as a mutable record. It has identity fields, two avatar
 * variants, contact fields, an invite url and text, and a long groupexpiry. Each setter stores its
 * argument unchanged, with no check for null or format.
 */
package com.wj.bean;

public class UserCenterBean {

	private String uid;
	private String name;
	private String gender;
	private String mobile;
	private String avatar_small;
	private String avatar_big;
	private String weixinId;
	/**
	 * touid is a separate field from uid; setting one leaves the other unchanged.
	 */
	private String touid;
	private String message;
	private String inviteUrl;
	private String inviteText;
	/**
	 * groupexpiry is a primitive long, so it reads 0 when never set and can't be null; an unset
	 * value and an explicit 0 look the same.
	 */
	private long groupexpiry;

	public String getUid() {
		return uid;
	}

	public void setUid(String uid) {
		this.uid = uid;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getGender() {
		return gender;
	}

	public void setGender(String gender) {
		this.gender = gender;
	}

	public String getMobile() {
		return mobile;
	}

	public void setMobile(String mobile) {
		this.mobile = mobile;
	}

	public String getAvatar_small() {
		return avatar_small;
	}

	public void setAvatar_small(String avatar_small) {
		this.avatar_small = avatar_small;
	}

	public String getAvatar_big() {
		return avatar_big;
	}

	public void setAvatar_big(String avatar_big) {
		this.avatar_big = avatar_big;
	}

	public String getWeixinId() {
		return weixinId;
	}

	public void setWeixinId(String weixinId) {
		this.weixinId = weixinId;
	}

	public String getTouid() {
		return touid;
	}

	public void setTouid(String touid) {
		this.touid = touid;
	}

	public String getMessage() {
		return message;
	}

	public void setMessage(String message) {
		this.message = message;
	}

	public String getInviteUrl() {
		return inviteUrl;
	}

	public void setInviteUrl(String inviteUrl) {
		this.inviteUrl = inviteUrl;
	}

	public String getInviteText() {
		return inviteText;
	}

	public void setInviteText(String inviteText) {
		this.inviteText = inviteText;
	}

	public long getGroupexpiry() {
		return groupexpiry;
	}

	public void setGroupexpiry(long groupexpiry) {
		this.groupexpiry = groupexpiry;
	}
}
