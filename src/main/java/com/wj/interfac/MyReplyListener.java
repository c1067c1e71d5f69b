/*
 * Delivers a list of MyReplyBean items together with a scrollType value.
 */
package com.wj.interfac;

import com.wj.bean.MyReplyBean;

import java.util.List;

public interface MyReplyListener {
	void onMyReplies(List<MyReplyBean> list, int scrollType);
}
