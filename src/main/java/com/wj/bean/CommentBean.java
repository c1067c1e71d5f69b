/*
 * Holds pid, openId, author and message, plus replyOpenId and replyUsername, all Strings stored as
 * given with paired accessors.
 */
package com.wj.bean;

public class CommentBean {

	private String pid;
	private String openId;
	private String author;
	private String message;
	/**
	 * Null until set. The class itself does not tie these reply fields to openId or author.
	 */
	private String replyOpenId;
	private String replyUsername;

	public String getPid() {
		return pid;
	}

	public void setPid(String pid) {
		this.pid = pid;
	}

	public String getOpenId() {
		return openId;
	}

	public void setOpenId(String openId) {
		this.openId = openId;
	}

	public String getAuthor() {
		return author;
	}

	public void setAuthor(String author) {
		this.author = author;
	}

	public String getMessage() {
		return message;
	}

	public void setMessage(String message) {
		this.message = message;
	}

	public String getReplyOpenId() {
		return replyOpenId;
	}

	public void setReplyOpenId(String replyOpenId) {
		this.replyOpenId = replyOpenId;
	}

	public String getReplyUsername() {
		return replyUsername;
	}

	public void setReplyUsername(String replyUsername) {
		this.replyUsername = replyUsername;
	}
}
