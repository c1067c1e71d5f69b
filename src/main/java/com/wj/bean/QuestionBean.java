/*
 * Holds one question as a plain mutable record of text fields, an int type and a list of
 * QuestionItem answers. Each field is set and read through an accessor pair with no checks. It
 * implements Serializable, and QuestionItem does too, so a whole question can go through Java
 * serialization together with its items.
 */
package com.wj.bean;

import java.io.Serializable;
import java.util.ArrayList;

public class QuestionBean implements Serializable {

	private String questionId;
	private String title;
	private String thumb;
	private int type;
	private String video_url;
	private String backup;
	/**
	 * Null until setItems is called. The getter hands back this same list rather than a copy, so
	 * edits made through it change the bean.
	 */
	private ArrayList<QuestionItem> items;

	public String getQuestionId() {
		return questionId;
	}

	public void setQuestionId(String questionId) {
		this.questionId = questionId;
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

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public String getVideo_url() {
		return video_url;
	}

	public void setVideo_url(String video_url) {
		this.video_url = video_url;
	}

	public String getBackup() {
		return backup;
	}

	public void setBackup(String backup) {
		this.backup = backup;
	}

	public ArrayList<QuestionItem> getItems() {
		return items;
	}

	public void setItems(ArrayList<QuestionItem> items) {
		this.items = items;
	}
}
