/*
 * Shows a grid of service entries read from PostBeanStore. If cached data is already available,
 * the grid fills at once. Otherwise a resource check starts, and onResourceReady fills the grid
 * when it completes.
 */
package com.wj.activity.user;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.wj.activity.base.BaseSourceCheckActivity;
import com.wj.adapter.FuWuAdapter;
import com.wj.bean.PostServiceBean;
import com.wj.customview.OtherGridView;

import res.R;
import data.PostBeanStore;

import java.util.ArrayList;

public class FuWuFabuActivity extends BaseSourceCheckActivity {

	private OtherGridView mGvFabu;
	private ImageView backImageView;
	// 适配器
	private FuWuAdapter adapter;

	@Override
	public void initViews() {
		super.initData();
		if (hasCachedData()) {
			loadServices();
		} else {
			startResourceCheck();
		}
	}

	@Override
	protected void initPage() {

	}

	@Override
	public void initData() {
		backImageView.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.back_iv) {
			finish();
		}

	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_fuwufabu);
	}

	@Override
	public void setListeners() {
		backImageView = (ImageView) this.findViewById(R.id.back_iv);

		mGvFabu = (OtherGridView) this.findViewById(R.id.gv_fabu);

	}

	/**
	 * Each call reads the store again and replaces the grid's adapter with a new one, so calling
	 * it twice is harmless.
	 */
	public void loadServices() {
		ArrayList<PostServiceBean> items = PostBeanStore.getPostServices(activityContext);
		adapter = new FuWuAdapter(activityContext, items);
		mGvFabu.setAdapter(adapter);
	}

	@Override
	protected void onResourceReady(Intent data) {
        loadServices();
	}
}
