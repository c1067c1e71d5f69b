/*
 * Wraps a response code and a nested Data holding TopicBean entries, reached as
 * getData().getList(); either step returns null if it was never filled.
 */
package com.wj.bean;

import java.util.List;

public class ResponseTopicBean {

	private int code;
	private Data data;

	public int getCode() {
		return code;
	}

	public Data getData() {
		return data;
	}

	public static class Data {

		private List<TopicBean> list;

		public List<TopicBean> getList() {
			return list;
		}
	}
}
