/*
 * Setup steps for a fragment; BaseFragment calls setListeners, initViews, then initData.
 */
package com.wj.interfac;

public interface FragmentView {
	void initViews();
	void initData();
	void setListeners();
}
