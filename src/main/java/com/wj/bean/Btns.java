/*
 * Holds name, info, fid, ico, status, url and tid as Strings. name, info and status have setters
 * only, so they cannot be read back through this class.
 */
package com.wj.bean;

public class Btns {

	private String name;
	private String info;
	private String fid;
	private String ico;
	private String status;
	private String url;
	private String tid;

	public void setName(String name) {
		this.name = name;
	}

	public void setInfo(String info) {
		this.info = info;
	}

	public String getFid() {
		return fid;
	}

	public void setFid(String fid) {
		this.fid = fid;
	}

	public String getIco() {
		return ico;
	}

	public void setIco(String ico) {
		this.ico = ico;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public String getTid() {
		return tid;
	}

	public void setTid(String tid) {
		this.tid = tid;
	}
}
