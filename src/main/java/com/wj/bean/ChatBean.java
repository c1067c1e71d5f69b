/*
 * Holds one chat entry: ids, msgtoid, dateLine, msgState, a text value or media src with width,
 * height and duration, and a Spannable. Primitive fields start at 0 until set, so an unset pmId or
 * dateLine cannot be told apart from an assigned 0.
 */
package com.wj.bean;

import android.text.Spannable;

public class ChatBean {

	/**
	 * Separate from pmId; the two are set and read independently, and nothing here keeps them in
	 * step.
	 */
	private long _id;
	private long pmId;
	private String msgtoid;
	private long dateLine;
	private int msgState;
	private String value;
	private String src;
	private int width;
	private int height;
	private int duration;
	/**
	 * Stored by reference; Spannable is mutable, so spans added through any other holder of the
	 * same object show up here too.
	 */
	private Spannable spannable;

	public long get_id() {
		return _id;
	}

	public void set_id(long _id) {
		this._id = _id;
	}

	public long getPmId() {
		return pmId;
	}

	public void setPmId(long pmId) {
		this.pmId = pmId;
	}

	public String getMsgtoid() {
		return msgtoid;
	}

	public void setMsgtoid(String msgtoid) {
		this.msgtoid = msgtoid;
	}

	public long getDateLine() {
		return dateLine;
	}

	public void setDateLine(long dateLine) {
		this.dateLine = dateLine;
	}

	public int getMsgState() {
		return msgState;
	}

	public void setMsgState(int msgState) {
		this.msgState = msgState;
	}

	public String getValue() {
		return value;
	}

	public void setValue(String value) {
		this.value = value;
	}

	public String getSrc() {
		return src;
	}

	public void setSrc(String src) {
		this.src = src;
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

	public int getDuration() {
		return duration;
	}

	public void setDuration(int duration) {
		this.duration = duration;
	}

	public Spannable getSpannable() {
		return spannable;
	}

	public void setSpannable(Spannable spannable) {
		this.spannable = spannable;
	}
}
