/*
 * Holds a placementId, url, thumb and downloaded flag; tid has a setter but no getter.
 */
package com.wj.bean;

public class AdvertBean {

	/**
	 * Boxed Long, so it is null until set, and unboxing it into a long before then throws
	 * NullPointerException.
	 */
	private Long placementId;
	private String tid;
	private String url;
	private String thumb;
	/**
	 * false until setDownloaded(true) is called.
	 */
	private boolean downloaded;

	public Long getPlacementId() {
		return placementId;
	}

	public void setPlacementId(Long placementId) {
		this.placementId = placementId;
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

	public String getThumb() {
		return thumb;
	}

	public void setThumb(String thumb) {
		this.thumb = thumb;
	}

	public boolean isDownloaded() {
		return downloaded;
	}

	public void setDownloaded(boolean downloaded) {
		this.downloaded = downloaded;
	}
}
