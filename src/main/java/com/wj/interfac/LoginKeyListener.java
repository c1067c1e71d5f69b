/*
 * Delivers a list of LoginBean items together with a key string.
 */
package com.wj.interfac;

import com.wj.bean.LoginBean;

import java.util.List;

public interface LoginKeyListener {
	void onLoginsWithKey(List<LoginBean> list, String key);
}
