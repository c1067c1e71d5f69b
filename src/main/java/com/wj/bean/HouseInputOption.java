/*
 * Describes one input option as Strings, plus nested lists of the same type that form a tree.
 * Every field has a setter but none has a getter.
 */
package com.wj.bean;

import java.util.ArrayList;

public class HouseInputOption {

	private String id;
	private String identifier;
	private String required;
	private String title;
	private String value;
	private String type;
	private String name;
	private String unit;
	private String dataType;
	/**
	 * subs and choices store the caller's lists by reference and are null until set. Each element
	 * can hold its own subs and choices, so the nesting has no fixed depth.
	 */
	private ArrayList<HouseInputOption> subs;
	private ArrayList<HouseInputOption> choices;

	public void setId(String id) {
		this.id = id;
	}

	public void setIdentifier(String identifier) {
		this.identifier = identifier;
	}

	public void setRequired(String required) {
		this.required = required;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public void setValue(String value) {
		this.value = value;
	}

	public void setType(String type) {
		this.type = type;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setUnit(String unit) {
		this.unit = unit;
	}

	public void setDataType(String dataType) {
		this.dataType = dataType;
	}

	public void setSubs(ArrayList<HouseInputOption> subs) {
		this.subs = subs;
	}

	public void setChoices(ArrayList<HouseInputOption> choices) {
		this.choices = choices;
	}
}
