/*
 * Holds one credit entry's display fields and exchange settings. Only title, ratio, exchangetype
 * and creditid have getters. img, unit, showinthread and the two allowexchange ints can be set but
 * not read back through this class.
 */
package com.wj.bean;

public class ExchangeCreditBean {

	private String img;
	private String title;
	private String unit;
	/**
	 * A double, so a ratio such as 0.1 is stored only approximately; it is 0.0 until set.
	 */
	private double ratio;
	private String showinthread;
	private String exchangetype;
	private String creditid;
	private int allowexchangein;
	private int allowexchangeout;

	public void setImg(String img) {
		this.img = img;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public void setUnit(String unit) {
		this.unit = unit;
	}

	public double getRatio() {
		return ratio;
	}

	public void setRatio(double ratio) {
		this.ratio = ratio;
	}

	public void setShowinthread(String showinthread) {
		this.showinthread = showinthread;
	}

	public String getExchangetype() {
		return exchangetype;
	}

	public void setExchangetype(String exchangetype) {
		this.exchangetype = exchangetype;
	}

	public String getCreditid() {
		return creditid;
	}

	public void setCreditid(String creditid) {
		this.creditid = creditid;
	}

	public void setAllowexchangein(int allowexchangein) {
		this.allowexchangein = allowexchangein;
	}

	public void setAllowexchangeout(int allowexchangeout) {
		this.allowexchangeout = allowexchangeout;
	}
}
