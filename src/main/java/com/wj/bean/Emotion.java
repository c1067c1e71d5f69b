/*
 * Pairs one code string with a url string, using plain getters and setters.
 */
package com.wj.bean;

public class Emotion {

	private String code;
	private String url;

	public String getCode() {
		return code;
	}

	public void setCode(String code) {
		this.code = code;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}
}
