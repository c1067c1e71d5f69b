/*
 * Carries the three String values returned for one upload. Each is stored and returned unchanged
 * by its accessor pair, with no checks.
 */
package com.wj.bean;

/** The grant for one video upload: the id the video gets, where to send the file, and the upload's pass. */
public class VideoAuthBean {

	/**
	 * Each field starts null, so a bean on which only some setters were called reports null for
	 * the rest.
	 */
	private String videoId;
	private String uploadAddress;
	private String uploadAuth;

	public String getVideoId() {
		return videoId;
	}

	public void setVideoId(String videoId) {
		this.videoId = videoId;
	}

	public String getUploadAddress() {
		return uploadAddress;
	}

	public void setUploadAddress(String uploadAddress) {
		this.uploadAddress = uploadAddress;
	}

	public String getUploadAuth() {
		return uploadAuth;
	}

	public void setUploadAuth(String uploadAuth) {
		this.uploadAuth = uploadAuth;
	}
}
