/*
 * Describes one sign-up form entry: a name, title, value and formtype String, plus a list of
 * ChoiceBean choices, all mutable through accessor pairs.
 */
package com.wj.bean;

import java.io.Serializable;
import java.util.ArrayList;

public class SignUpViewBean implements Serializable {

	private String name;
	private String title;
	private String value;
	private String formtype;
	/**
	 * Because the class is Serializable, serializing an instance with a non-null list requires
	 * every ChoiceBean in it to be serializable. The getter returns this same list, not a copy.
	 */
	private ArrayList<ChoiceBean> choices;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getValue() {
		return value;
	}

	public void setValue(String value) {
		this.value = value;
	}

	public String getFormtype() {
		return formtype;
	}

	public void setFormtype(String formtype) {
		this.formtype = formtype;
	}

	public ArrayList<ChoiceBean> getChoices() {
		return choices;
	}

	public void setChoices(ArrayList<ChoiceBean> choices) {
		this.choices = choices;
	}
}
