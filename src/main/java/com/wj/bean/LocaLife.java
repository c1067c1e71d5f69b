/*
 * Collects seven string fields and a list of KeyAndValue pairs. Every member is written through
 * its own setter, and none has a getter in this class.
 */
package com.wj.bean;

import java.util.List;

public class LocaLife {

	private String name;
	private String fid;
	private String ico;
	private String sortId;
	private String status;
	private String type;
	private String identifier;
	/**
	 * Holds the list reference as given; later changes the caller makes to that list show through
	 * this field.
	 */
	private List<KeyAndValue> list;

	public void setName(String name) {
		this.name = name;
	}

	public void setFid(String fid) {
		this.fid = fid;
	}

	public void setIco(String ico) {
		this.ico = ico;
	}

	public void setSortId(String sortId) {
		this.sortId = sortId;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public void setType(String type) {
		this.type = type;
	}

	public void setIdentifier(String identifier) {
		this.identifier = identifier;
	}

	public void setList(List<KeyAndValue> list) {
		this.list = list;
	}
}
