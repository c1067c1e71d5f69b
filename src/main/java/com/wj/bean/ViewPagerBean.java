/*
 * Holds one pager item's placementId, title, thumb, tid and url, each set through setters without
 * checks.
 */
package com.wj.bean;

public class ViewPagerBean {

	/**
	 * placementId is a boxed Long, so it stays null when never set, where a primitive long would
	 * read 0.
	 */
	private Long placementId;
	private String title;
	private String thumb;
	private String tid;
	private String url;

	public void setPlacementId(Long placementId) {
		this.placementId = placementId;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getThumb() {
		return thumb;
	}

	public void setThumb(String thumb) {
		this.thumb = thumb;
	}

	public String getTid() {
		return tid;
	}

	public void setTid(String tid) {
		this.tid = tid;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}
}
