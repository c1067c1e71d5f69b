/*
 * Holds a userId, userName and pwd as plain Strings in a mutable record; the pwd setter stores its
 * argument unchanged.
 */
package com.wj.bean;

public class UserInfo {

	private String userId;
	private String userName;
	private String pwd;

	public String getUserId() {
		return userId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public String getPwd() {
		return pwd;
	}

	public void setPwd(String pwd) {
		this.pwd = pwd;
	}
}
