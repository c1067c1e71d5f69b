/*
 * Shows the HTML passed in the "rule" intent extra, in a WebView that is created in code and used
 * as the whole content view.
 */
package com.wj.activity.homepage;

import android.os.Bundle;
import android.webkit.WebView;

import com.wj.activity.base.BaseActivity;

/**
 * 显示传入的规则内容
 *
 */
public class SignRuleActivity extends BaseActivity {

	private WebView webView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setTitleBarSimple(true,"查看规则",false,false);
		// Creating the WebView before super.onCreate means it already exists if the base class
		// runs initViews from there.
		webView = new WebView(this);
		setContentView(webView);
		super.onCreate(savedInstanceState);
	}

	@Override
	protected void initPage() {

	}

	@Override
	public void initData() {

	}

	@Override
	public void initViews() {
		String rule = getIntent().getStringExtra("rule");
		webView.loadDataWithBaseURL(null, rule,
				"text/html", "utf-8", null);
	}

	@Override
	public void setListeners() {

	}

}
