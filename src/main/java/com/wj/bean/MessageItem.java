/*
 * Public-field record filled by one constructor call; iconRes is an int while title, msg and time
 * are strings.
 */
package com.wj.bean;

public class MessageItem {

	public int iconRes;
	public String title;
	public String msg;
	public String time;

	public MessageItem(int iconRes, String title, String msg, String time) {
		this.iconRes = iconRes;
		this.title = title;
		this.msg = msg;
		this.time = time;
	}
}
