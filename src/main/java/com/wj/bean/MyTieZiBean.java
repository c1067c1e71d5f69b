/*
 * Four string fields, tid, title, time and comment, stored and returned unchanged; a new instance
 * has every field null until its setter runs.
 */
package com.wj.bean;

public class MyTieZiBean {

	private String tid;
	private String title;
	private String time;
	private String comment;

	public void setTid(String tid) {
		this.tid = tid;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getTime() {
		return time;
	}

	public void setTime(String time) {
		this.time = time;
	}

	public String getComment() {
		return comment;
	}

	public void setComment(String comment) {
		this.comment = comment;
	}
}
