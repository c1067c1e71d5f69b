/*
 * Holds a sortId, an idRequired String and a list of String-to-String maps, each set without
 * checks.
 */
package com.wj.bean;

import java.util.LinkedHashMap;
import java.util.List;

public class SecondHandBean {

	private String sortId;
	private String idRequired;
	/**
	 * LinkedHashMap keeps each map's keys in insertion order.
	 */
	private List<LinkedHashMap<String, String>> typesList;

	public void setSortId(String sortId) {
		this.sortId = sortId;
	}

	public void setIdRequired(String idRequired) {
		this.idRequired = idRequired;
	}

	public void setTypesList(List<LinkedHashMap<String, String>> typesList) {
		this.typesList = typesList;
	}
}
