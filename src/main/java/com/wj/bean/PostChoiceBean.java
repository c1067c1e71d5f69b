/*
 * Builds a tree of choices: each PostChoiceBean adds identifier and type to what it inherits from
 * ChoiceBean. It can also hold nested PostChoiceBean choices and PostOptionBean subs, which in
 * turn hold further PostChoiceBean lists.
 */
package com.wj.bean;

import java.util.ArrayList;

public class PostChoiceBean extends ChoiceBean {

	private String identifier;
	private String type;
	private ArrayList<PostChoiceBean> choices;
	private ArrayList<PostOptionBean> subs;

	public String getIdentifier() {
		return identifier;
	}

	public void setIdentifier(String identifier) {
		this.identifier = identifier;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public ArrayList<PostChoiceBean> getChoices() {
		return choices;
	}

	public void setChoices(ArrayList<PostChoiceBean> choices) {
		this.choices = choices;
	}

	public ArrayList<PostOptionBean> getSubs() {
		return subs;
	}

	public void setSubs(ArrayList<PostOptionBean> subs) {
		this.subs = subs;
	}
}
