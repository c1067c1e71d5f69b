/*
 * Plain holder of four String fields with matching getters and setters. Nothing is validated, so
 * each field stays null until set and returns whatever was stored, unchanged.
 */
package com.wj.bean;

public class ActivityNotifyBean {

	private String tid;
	private String note;
	private String fresh;
	private String dateLine;

	public String getTid() {
		return tid;
	}

	public void setTid(String tid) {
		this.tid = tid;
	}

	public String getNote() {
		return note;
	}

	public void setNote(String note) {
		this.note = note;
	}

	public String getFresh() {
		return fresh;
	}

	public void setFresh(String fresh) {
		this.fresh = fresh;
	}

	public String getDateLine() {
		return dateLine;
	}

	public void setDateLine(String dateLine) {
		this.dateLine = dateLine;
	}
}
