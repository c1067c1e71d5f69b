/*
 * Serializable description of one media item with mixed types: fileId and photoPath are strings,
 * fileType and videoTime are ints that default to 0, and dateTime is a long that defaults to 0.
 */
package com.wj.bean;

import java.io.Serializable;

public class PhotoVideoBean implements Serializable {

	private String fileId;
	/**
	 * fileType is a plain int; this class defines no constants for its values.
	 */
	private int fileType;
	private String photoPath;
	private long dateTime;
	private int videoTime;

	public String getFileId() {
		return fileId;
	}

	public void setFileId(String fileId) {
		this.fileId = fileId;
	}

	public int getFileType() {
		return fileType;
	}

	public void setFileType(int fileType) {
		this.fileType = fileType;
	}

	public String getPhotoPath() {
		return photoPath;
	}

	public void setPhotoPath(String photoPath) {
		this.photoPath = photoPath;
	}

	public long getDateTime() {
		return dateTime;
	}

	public void setDateTime(long dateTime) {
		this.dateTime = dateTime;
	}

	public int getVideoTime() {
		return videoTime;
	}

	public void setVideoTime(int videoTime) {
		this.videoTime = videoTime;
	}
}
