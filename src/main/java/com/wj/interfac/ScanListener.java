/*
 * Callback that delivers a single ScanBean result to its receiver.
 */
package com.wj.interfac;

import com.wj.bean.ScanBean;

public interface ScanListener {
	void onScan(ScanBean scanBean);
}
