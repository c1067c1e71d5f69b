/*
 * Callback that delivers a list of LoginBean items through onLoginLoaded.
 */
package com.wj.interfac;

import com.wj.bean.LoginBean;

import java.util.List;

public interface LoginListener {
	void onLoginLoaded(List<LoginBean> list);
}
