/*
 * Serializable record of ten string fields for one order, each mirrored by a getter and setter
 * with the same spelling. Nothing is computed or checked, so total_fee is never derived from
 * quantity here, and unset fields read back as null.
 */
package com.wj.bean;

import java.io.Serializable;

public class OrderBean implements Serializable {

	private String order_id;
	private String order_title;
	private String tid;
	private String thumb;
	/**
	 * Fee and quantity are strings; parsing them into numbers, and handling null or malformed
	 * text, is left to the caller.
	 */
	private String total_fee;
	private String quantity;
	/**
	 * state is kept as raw text, and nothing here limits it to a fixed set of values.
	 */
	private String state;
	private String dateline;
	private String paytime;
	private String account;

	public String getOrder_id() {
		return order_id;
	}

	public void setOrder_id(String order_id) {
		this.order_id = order_id;
	}

	public String getOrder_title() {
		return order_title;
	}

	public void setOrder_title(String order_title) {
		this.order_title = order_title;
	}

	public String getTid() {
		return tid;
	}

	public void setTid(String tid) {
		this.tid = tid;
	}

	public String getThumb() {
		return thumb;
	}

	public void setThumb(String thumb) {
		this.thumb = thumb;
	}

	public String getTotal_fee() {
		return total_fee;
	}

	public void setTotal_fee(String total_fee) {
		this.total_fee = total_fee;
	}

	public String getQuantity() {
		return quantity;
	}

	public void setQuantity(String quantity) {
		this.quantity = quantity;
	}

	public String getState() {
		return state;
	}

	public void setState(String state) {
		this.state = state;
	}

	public String getDateline() {
		return dateline;
	}

	public void setDateline(String dateline) {
		this.dateline = dateline;
	}

	public String getPaytime() {
		return paytime;
	}

	public void setPaytime(String paytime) {
		this.paytime = paytime;
	}

	public String getAccount() {
		return account;
	}

	public void setAccount(String account) {
		this.account = account;
	}
}
