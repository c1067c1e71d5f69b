/*
 * Delivers a SignBean together with a showSignDialog boolean flag.
 */
package com.wj.interfac;

import com.wj.bean.SignBean;

public interface SignListener {
	void onSign(SignBean signBean, boolean showSignDialog);
}
