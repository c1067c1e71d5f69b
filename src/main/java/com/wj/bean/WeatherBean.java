/*
 * Holds four values written through setters: dataList and data24List as lists of string maps,
 * dataNow as one string map, and pm2Dot5 as text.
 */
package com.wj.bean;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class WeatherBean {

	private List<HashMap<String, String>> dataList;
	/**
	 * Typed as Map rather than HashMap, so its setter takes any Map implementation.
	 */
	private List<Map<String, String>> data24List;
	private HashMap<String, String> dataNow;
	private String pm2Dot5;

	public void setDataList(List<HashMap<String, String>> dataList) {
		this.dataList = dataList;
	}

	public void setData24List(List<Map<String, String>> data24List) {
		this.data24List = data24List;
	}

	public void setDataNow(HashMap<String, String> dataNow) {
		this.dataNow = dataNow;
	}

	public void setPm2Dot5(String pm2Dot5) {
		this.pm2Dot5 = pm2Dot5;
	}
}
