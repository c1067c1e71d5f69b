/*
 * Delivers a list of ZhanNeiMessageReplyBean items together with an adIndex integer.
 */
package com.wj.interfac;

import com.wj.bean.ZhanNeiMessageReplyBean;

import java.util.List;

public interface ZhanNeiReplyListener {
	void onReplysLoaded(List<ZhanNeiMessageReplyBean> list, int adIndex);
}
