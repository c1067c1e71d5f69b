/*
 * Holds the string results of a login exchange, thirteen fields in all, each written and read
 * through a matching setter and getter. No method checks or derives anything, so a field reads
 * back null until set, and whatever string is set is returned unchanged.
 */
package com.wj.bean;

public class LoginBean {

	private String messagestr;
	private String auth;
	private String saltkey;
	private String cookiepre;
	/**
	 * The field and accessor names keep the memeber_ spelling, so callers use getMemeber_uid and
	 * getMemeber_username; renaming the fields alone would not change the method names they rely
	 * on.
	 */
	private String memeber_uid;
	private String memeber_username;
	private String groupid;
	private String formhash;
	private String thirdLoginError;
	private String idNew;
	private String avatarSmall;
	private String avatarBig;
	/**
	 * loginResult is a plain string like every other field here; any test of success or failure on
	 * it is made by the reading code.
	 */
	private String loginResult;

	public String getMessagestr() {
		return messagestr;
	}

	public void setMessagestr(String messagestr) {
		this.messagestr = messagestr;
	}

	public String getAuth() {
		return auth;
	}

	public void setAuth(String auth) {
		this.auth = auth;
	}

	public String getSaltkey() {
		return saltkey;
	}

	public void setSaltkey(String saltkey) {
		this.saltkey = saltkey;
	}

	public String getCookiepre() {
		return cookiepre;
	}

	public void setCookiepre(String cookiepre) {
		this.cookiepre = cookiepre;
	}

	public String getMemeber_uid() {
		return memeber_uid;
	}

	public void setMemeber_uid(String memeber_uid) {
		this.memeber_uid = memeber_uid;
	}

	public String getMemeber_username() {
		return memeber_username;
	}

	public void setMemeber_username(String memeber_username) {
		this.memeber_username = memeber_username;
	}

	public String getGroupid() {
		return groupid;
	}

	public void setGroupid(String groupid) {
		this.groupid = groupid;
	}

	public String getFormhash() {
		return formhash;
	}

	public void setFormhash(String formhash) {
		this.formhash = formhash;
	}

	public String getThirdLoginError() {
		return thirdLoginError;
	}

	public void setThirdLoginError(String thirdLoginError) {
		this.thirdLoginError = thirdLoginError;
	}

	public String getIdNew() {
		return idNew;
	}

	public void setIdNew(String idNew) {
		this.idNew = idNew;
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

	public String getLoginResult() {
		return loginResult;
	}

	public void setLoginResult(String loginResult) {
		this.loginResult = loginResult;
	}
}
