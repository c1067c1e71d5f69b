/*
 * Holds one answer option of a question: its text and two int markers. It is Serializable so that
 * QuestionBean lists of it can be serialized.
 */
package com.wj.bean;

import java.io.Serializable;

public class QuestionItem implements Serializable {

	private String id;
	private String title;
	/**
	 * isRight and checked read 0 until their setters run, so an unset marker looks the same as an
	 * explicit 0.
	 */
	private int isRight;
	private int checked;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public int getIsRight() {
		return isRight;
	}

	public void setIsRight(int isRight) {
		this.isRight = isRight;
	}

	public int getChecked() {
		return checked;
	}

	public void setChecked(int checked) {
		this.checked = checked;
	}
}
