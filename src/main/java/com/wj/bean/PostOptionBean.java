/*
 * Serializable description of one option: identifier, title, type, a required string and a list of
 * PostChoiceBean choices, which may in turn carry further PostOptionBean subs.
 */
package com.wj.bean;

import java.io.Serializable;
import java.util.ArrayList;

public class PostOptionBean implements Serializable {

	private String identifier;
	private String title;
	private String type;
	/**
	 * Starts as an empty string rather than null, so string methods can be called on it before any
	 * setter runs, unless it is later set to null.
	 */
	private String required = "";
	private ArrayList<PostChoiceBean> choices;

	public String getIdentifier() {
		return identifier;
	}

	public void setIdentifier(String identifier) {
		this.identifier = identifier;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getRequired() {
		return required;
	}

	public void setRequired(String required) {
		this.required = required;
	}

	public ArrayList<PostChoiceBean> getChoices() {
		return choices;
	}

	public void setChoices(ArrayList<PostChoiceBean> choices) {
		this.choices = choices;
	}
}
