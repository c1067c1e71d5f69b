/*
 * Carries nine string fields for one entry between the code that fills it and the code that reads
 * it. Every field is an independent property with a getter and setter, none checked, so unset
 * fields read back as null.
 */
package com.wj.bean;

public class InfosBean {

	private String type;
	private String uid;
	private String touId;
	private String title;
	private String message;
	private String ico;
	/**
	 * num is a String, not a number; callers that count or compare with it must parse it and
	 * handle null or non-numeric text.
	 */
	private String num;
	private String dateline;
	/**
	 * Stored and returned unchanged; this class neither creates nor checks the value.
	 */
	private String formhash;

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getUid() {
		return uid;
	}

	public void setUid(String uid) {
		this.uid = uid;
	}

	public String getTouId() {
		return touId;
	}

	public void setTouId(String touId) {
		this.touId = touId;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getMessage() {
		return message;
	}

	public void setMessage(String message) {
		this.message = message;
	}

	public String getIco() {
		return ico;
	}

	public void setIco(String ico) {
		this.ico = ico;
	}

	public String getNum() {
		return num;
	}

	public void setNum(String num) {
		this.num = num;
	}

	public String getDateline() {
		return dateline;
	}

	public void setDateline(String dateline) {
		this.dateline = dateline;
	}

	public String getFormhash() {
		return formhash;
	}

	public void setFormhash(String formhash) {
		this.formhash = formhash;
	}
}
