/*
 * Holds five strings passed to the constructor in the order fid, name, subject, tid, url; with no
 * setters, they cannot be changed afterwards through this class.
 */
package com.wj.bean;

public class Marquee {

	private String fid;
	private String name;
	private String subject;
	private String tid;
	private String url;

	public Marquee(String fid, String name, String subject, String tid, String url) {
		this.fid = fid;
		this.name = name;
		this.subject = subject;
		this.tid = tid;
		this.url = url;
	}

	public String getName() {
		return name;
	}

	public String getSubject() {
		return subject;
	}

	public String getTid() {
		return tid;
	}

	public String getUrl() {
		return url;
	}
}
