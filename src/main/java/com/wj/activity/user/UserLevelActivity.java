/*
 * Activity subclass whose four base-class hooks are all overridden with empty bodies.
 */
package com.wj.activity.user;

import com.wj.activity.base.BaseActivity;

public class UserLevelActivity extends BaseActivity {

	@Override
	protected void initPage() {
	}

	@Override
	public void initViews() {
	}

	@Override
	public void setListeners() {
	}

	@Override
	public void initData() {
	}
}
