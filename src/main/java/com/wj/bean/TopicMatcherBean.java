/*
 * Wraps a single matcherStr String, which stays null until setMatcherStr is called.
 */
package com.wj.bean;

public class TopicMatcherBean {

	private String matcherStr;

	public String getMatcherStr() {
		return matcherStr;
	}

	public void setMatcherStr(String matcherStr) {
		this.matcherStr = matcherStr;
	}
}
