/*
 * Holds a topic's tagName, synopsis and replies, and defines equality by tagName alone, so
 * collections treat topics that share a tagName as one.
 */
package com.wj.bean;

import java.io.Serializable;

public class TopicBean implements Serializable {

	private String tagName;
	private String synopsis;
	private String replies;

	public String getTagName() {
		return tagName;
	}

	public void setTagName(String tagName) {
		this.tagName = tagName;
	}

	public String getSynopsis() {
		return synopsis;
	}

	public String getReplies() {
		return replies;
	}

	@Override
	public boolean equals(Object o) {
		if (this == o) {
			return true;
		}
		if (!(o instanceof TopicBean)) {
			return false;
		}
		TopicBean other = (TopicBean) o;
		// Compares only tagName, and handles null. Two beans with tagName "a" but different
		// replies are equal, so a HashSet keeps just the first one added.
		return tagName == null ? other.tagName == null : tagName.equals(other.tagName);
	}

	@Override
	public int hashCode() {
		// Hashes only tagName, matching equals, so equal beans land in the same bucket; a null
		// tagName hashes to 0.
		return tagName == null ? 0 : tagName.hashCode();
	}
}
