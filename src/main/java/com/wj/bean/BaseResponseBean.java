/*
 * Read-only code and message pair; nothing in this class assigns either field.
 */
package com.wj.bean;

public class BaseResponseBean {

	private int code;
	private String message;

	public int getCode() {
		return code;
	}

	public String getMessage() {
		return message;
	}
}
