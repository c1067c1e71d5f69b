/*
 * Carries one exam's introductory details as a mutable record of String fields, each written and
 * read through a setter and getter with no validation. Unlike QuestionBean it is not Serializable,
 * so it can't be passed where Java serialization is required.
 */
package com.wj.bean;

public class QuestionIntroduceBean {

	private String examId;
	private String authorId;
	private String title;
	/**
	 * creditNum and number are text, not ints, so callers must parse them before any arithmetic;
	 * Integer.parseInt throws on null or non-numeric text.
	 */
	private String creditNum;
	private String number;
	private String description;
	private String status;
	private String userExamId;
	/**
	 * pwd is kept as a plain String, and this class applies no transformation to it.
	 */
	private String pwd;
	private String tagid;

	public String getExamId() {
		return examId;
	}

	public void setExamId(String examId) {
		this.examId = examId;
	}

	public String getAuthorId() {
		return authorId;
	}

	public void setAuthorId(String authorId) {
		this.authorId = authorId;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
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

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public String getUserExamId() {
		return userExamId;
	}

	public void setUserExamId(String userExamId) {
		this.userExamId = userExamId;
	}

	public String getPwd() {
		return pwd;
	}

	public void setPwd(String pwd) {
		this.pwd = pwd;
	}

	public String getTagid() {
		return tagid;
	}

	public void setTagid(String tagid) {
		this.tagid = tagid;
	}
}
