/*
 * Serializable pair of picid and filaname strings; the accessor names follow the filaname spelling
 * exactly.
 */
package com.wj.bean;

import java.io.Serializable;

public class PostUpdatePicBean implements Serializable {

	private String picid;
	private String filaname;

	public String getPicid() {
		return picid;
	}

	public void setPicid(String picid) {
		this.picid = picid;
	}

	public String getFilaname() {
		return filaname;
	}

	public void setFilaname(String filaname) {
		this.filaname = filaname;
	}
}
