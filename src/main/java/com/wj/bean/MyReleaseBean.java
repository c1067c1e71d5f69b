/*
 * Four string fields, title, time, views and imgUrl, each with a plain getter and setter; views is
 * text, so counting with it needs parsing first.
 */
package com.wj.bean;

public class MyReleaseBean {

	private String title;
	private String time;
	private String views;
	private String imgUrl;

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

	public String getViews() {
		return views;
	}

	public void setViews(String views) {
		this.views = views;
	}

	public String getImgUrl() {
		return imgUrl;
	}

	public void setImgUrl(String imgUrl) {
		this.imgUrl = imgUrl;
	}
}
