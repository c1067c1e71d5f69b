/*
 * Callback reporting which SpinnerBean was selected, in a single call.
 */
package com.wj.interfac;

import com.wj.bean.SpinnerBean;

public interface SpinnerSelectListener {
	void onSpinnerSelected(SpinnerBean spinnerBean);
}
