/*
 * Holds one video's videoId, url and thumb Strings with an int width and height;
 * VideoDynamicTopicBean nests it as its video.
 */
package com.wj.bean;

public class VideoTypeBean {

	private String videoId;
	private String url;
	private String thumb;
	/**
	 * width and height are 0 until set, so an int ratio computed as width / height throws
	 * ArithmeticException while height is still 0.
	 */
	private int width;
	private int height;

	public String getVideoId() {
		return videoId;
	}

	public void setVideoId(String videoId) {
		this.videoId = videoId;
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

	public int getWidth() {
		return width;
	}

	public void setWidth(int width) {
		this.width = width;
	}

	public int getHeight() {
		return height;
	}

	public void setHeight(int height) {
		this.height = height;
	}
}
