/*
 * Groups fid and sname with a list of PostOptionBean entries; the list is stored and returned by
 * reference, so callers share it with this bean.
 */
package com.wj.bean;

import java.util.ArrayList;

public class PostBean {

	private String fid;
	private String sname;
	private ArrayList<PostOptionBean> options;

	public String getFid() {
		return fid;
	}

	public void setFid(String fid) {
		this.fid = fid;
	}

	public String getSname() {
		return sname;
	}

	public void setSname(String sname) {
		this.sname = sname;
	}

	public ArrayList<PostOptionBean> getOptions() {
		return options;
	}

	public void setOptions(ArrayList<PostOptionBean> options) {
		this.options = options;
	}
}
