/*
 * Shows a SecondTabFragment under the title set in onCreate; setListeners adds the fragment into
 * the layout's container, and the other hooks are empty.
 */
package com.wj.activity.lecturehall;

import android.os.Bundle;

import com.wj.activity.base.BaseActivity;
import com.exam.fragment.SecondTabFragment;

import res.R;

public class OfflineActivity extends BaseActivity {
	
	@Override
	public void initViews() {
	}

	@Override
	public void initData() {

	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.setTitleBarSimple(true, "线下", false, false);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.s0);
	}
	
	@Override
    protected void initPage() {
       
    }

	@Override
	public void setListeners() {
        SecondTabFragment orders = new SecondTabFragment();
        // commitAllowingStateLoss does not throw if the activity's state was already saved; the
        // added fragment may then be lost.
        getSupportFragmentManager().beginTransaction().add(R.id.tk, orders).commitAllowingStateLoss();
	}
}
