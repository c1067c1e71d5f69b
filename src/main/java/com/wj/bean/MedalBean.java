/*
 * Three-string holder for an image, description and name, each with a plain getter and setter and
 * no checks, so unset values read as null.
 */
package com.wj.bean;

public class MedalBean {

	private String image;

	private String description;

	private String name;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public String getImage() {
		return image;
	}

	public void setImage(String image) {
		this.image = image;
	}
}
