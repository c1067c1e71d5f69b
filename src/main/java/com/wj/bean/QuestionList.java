/*
 * Describes one exam entry for a listing as a mutable, Serializable record; every field is set and
 * read directly through its accessor pair without checks. It shares most fields with
 * QuestionIntroduceBean and adds thumb, an int hide and medals_id.
 */
package com.wj.bean;

import java.io.Serializable;

public class QuestionList implements Serializable {

	private String examId;
	private String authorId;
	private String title;
	private String thumb;
	/**
	 * creditNum and number stay text, so parse them before doing arithmetic; a null or non-numeric
	 * value makes Integer.parseInt throw.
	 */
	private String creditNum;
	private String number;
	private String description;
	private String status;
	/**
	 * hide is an int that reads 0 when never set, so an unset value looks the same as an explicit
	 * 0.
	 */
	private int hide;
	private String medals_id;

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

	public String getThumb() {
		return thumb;
	}

	public void setThumb(String thumb) {
		this.thumb = thumb;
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
