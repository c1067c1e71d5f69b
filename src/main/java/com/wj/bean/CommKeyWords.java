/*
 * Write-only holder: title, type and params have setters but no getters, and params keeps the
 * caller's map reference.
 */
package com.wj.bean;

import java.util.Map;

public class CommKeyWords {

	private String title;
	private String type;
	private Map<String, String> params;

	public void setTitle(String title) {
		this.title = title;
	}

	public void setType(String type) {
		this.type = type;
	}

	public void setParams(Map<String, String> params) {
		this.params = params;
	}
}
