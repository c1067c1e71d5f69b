/*
 * Hosts InfosFragment in message_container; every other setup hook is left empty.
 */
package com.wj.activity.message;

import android.os.Bundle;

import com.exam.fragment.InfosFragment;
import com.wj.activity.base.BaseActivity;
import res.R;

public class MessageActivity extends BaseActivity {
	 public MessageActivity() {
		}
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_message);
	}

	@Override
	protected void initPage() {

	}



	@Override
	public void initData() {		
	}



	@Override
	public void setListeners() {	
	}


	@Override
	public void initViews() {
		InfosFragment f1=new InfosFragment();
		// Adds the fragment only when the container is empty, so a fragment restored after
		// recreation is not duplicated; commitAllowingStateLoss lets the commit go through even
		// after state has been saved.
		if (getSupportFragmentManager().findFragmentById(R.id.message_container) == null) {
			getSupportFragmentManager().beginTransaction().add(R.id.message_container, f1).commitAllowingStateLoss();
		}
	
	}




}
