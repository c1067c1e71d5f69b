/*
 * Callback that delivers a single loaded FallDetailBean to its receiver.
 */
package com.wj.interfac;

import com.wj.bean.FallDetailBean;

public interface FallDetailListener {
	void onFallDetailLoaded(FallDetailBean fallDetailBean);
}
