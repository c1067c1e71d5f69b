/*
 * Shows the web page at ApiUrls.shareUrl in a WebView, with a back button that closes the
 * activity.
 */
package com.wj.activity.user;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageButton;

import app.net.ApiUrls;

import com.wj.activity.base.BaseActivity;

import res.R;

public class UserAgreementActivity extends BaseActivity implements android.view.View.OnClickListener  {
	private WebView agreementView;
	private ImageButton backButton;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_user_agreement);
	}

	@Override
	public void setListeners() {
		agreementView = (WebView)findViewById(R.id.webview_agreement);
		backButton = (ImageButton)findViewById(R.id.ib_back);
	}

	@Override
	protected void initPage() {
		// Uses the WebView found in setListeners, so that lookup must run before initPage.
		agreementView.loadUrl(ApiUrls.shareUrl);
	}

	@Override
	public void initViews() {
		
	}

	@Override
	public void initData() {
		backButton.setOnClickListener(this);
	}
	
	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.ib_back) {
			finish();
		}
	}

}
