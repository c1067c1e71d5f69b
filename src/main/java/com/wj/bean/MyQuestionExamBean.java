/*
 * Data holder for one exam entry: seven string fields and one int, each with a plain getter and
 * setter. MyQuestionListBean holds an instance of it in its exam field.
 */
package com.wj.bean;

public class MyQuestionExamBean {

	private String title;
	private String status;
	private String authorId;
	/**
	 * creditNum and number are Strings, so any arithmetic on them needs parsing by the caller
	 * first.
	 */
	private String creditNum;
	private String number;
	private String description;
	/**
	 * The only primitive field, so unlike the strings it starts at 0 rather than null when never
	 * set.
	 */
	private int hide;
	private String medals_id;

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public String getAuthorId() {
		return authorId;
	}

	public void setAuthorId(String authorId) {
		this.authorId = authorId;
	}

	public String getCreditNum() {
		return creditNum;
	}

	public void setCreditNum(String creditNum) {
		this.creditNum = creditNum;
	}

	public String getNumber() {
		return number;
	}

	public void setNumber(String number) {
		this.number = number;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public int getHide() {
		return hide;
	}

	public void setHide(int hide) {
		this.hide = hide;
	}

	public String getMedals_id() {
		return medals_id;
	}

	public void setMedals_id(String medals_id) {
		this.medals_id = medals_id;
	}
}
