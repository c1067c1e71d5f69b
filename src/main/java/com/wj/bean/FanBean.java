/*
 * Write-only holder of a title, type, identifier, a required value kept as a String, and a
 * choicesList.
 */
package com.wj.bean;

import java.util.LinkedHashMap;

public class FanBean {

	private String title;
	private String type;
	private String identifier;
	private String required;
	/**
	 * A LinkedHashMap, so iterating it returns choices in the order they were put in.
	 */
	private LinkedHashMap<String, String> choicesList;

	public void setTitle(String title) {
		this.title = title;
	}

	public void setType(String type) {
		this.type = type;
	}

	public void setIdentifier(String identifier) {
		this.identifier = identifier;
	}

	public void setRequired(String required) {
		this.required = required;
	}

	public void setChoicesList(LinkedHashMap<String, String> choicesList) {
		this.choicesList = choicesList;
	}
}
