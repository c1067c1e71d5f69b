/*
 * Tags an untyped payload with an int eventTag; readers must cast content themselves.
 */
package com.wj.bean;

public class EventData {

	private int eventTag;
	private Object content;

	public int getEventTag() {
		return eventTag;
	}

	public void setEventTag(int eventTag) {
		this.eventTag = eventTag;
	}

	public Object getContent() {
		return content;
	}

	public void setContent(Object content) {
		this.content = content;
	}
}
