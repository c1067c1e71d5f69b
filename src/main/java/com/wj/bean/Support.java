/*
 * Holds one support record as text fields: title, subject, susername, ico, dateline and isThread.
 */
package com.wj.bean;

public class Support {

	private String title;
	private String subject;
	private String susername;
	private String ico;
	private String dateline;
	/**
	 * isThread is a String rather than a boolean, so callers compare its text. A null from an
	 * unset field must be handled before calling equals on it.
	 */
	private String isThread;

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getSubject() {
		return subject;
	}

	public void setSubject(String subject) {
		this.subject = subject;
	}

	public String getSusername() {
		return susername;
	}

	public void setSusername(String susername) {
		this.susername = susername;
	}

	public String getIco() {
		return ico;
	}

	public void setIco(String ico) {
		this.ico = ico;
	}

	public String getDateline() {
		return dateline;
	}

	public void setDateline(String dateline) {
		this.dateline = dateline;
	}

	public String getIsThread() {
		return isThread;
	}

	public void setIsThread(String isThread) {
		this.isThread = isThread;
	}
}
