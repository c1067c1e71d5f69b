/*
 * Shows an outside web page in a WebView whose title bar, progress bar and buttons follow the
 * page. setListeners finds the views, initViews reads the extras and hooks the WebView clients,
 * and initData wires the buttons; initViews uses the views found in setListeners, so that order
 * must hold. Page events drive the progress bar and the title, and the received title is kept in
 * pageTitle so the share button can send it. Back and the back key both step through the WebView's
 * history before leaving the screen, and onDestroy tears the WebView down.
 */
package com.wj.activity.web;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.wj.activity.base.BaseWebActivity;

import cn.dorvalio.app.util.DeepLinkRouter;
import cn.dorvalio.app.util.ShareUtils;
import res.R;

/**
 * Web page of a link that leads out of the forum (the "url" extra): a title bar with back (the
 * page's history first, then the screen), close and share, the page's title, and a loading bar.
 * With the "full" extra true the title bar is left out. App links clicked in the page open the
 * app's own screens; the page loads once the login cookies are synced (initPage).
 */
public class WebOutLinkActivity extends BaseWebActivity {

    private WebView webView;
    private TextView titleText;
    private ProgressBar progressBar;
    /**
     * The link from the "url" extra; initPage loads nothing while it is null or empty.
     */
    private String url;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_web_out_link);
    }

    @Override
    public void setListeners() {
        webView = (WebView) findViewById(R.id.web_view);
        titleText = (TextView) findViewById(R.id.web_title);
        progressBar = (ProgressBar) findViewById(R.id.web_progress);
    }

    @Override
    public void initViews() {
        Intent intent = getIntent();
        url = intent.getStringExtra("url");
        // A missing extra counts as false, so the title bar shows by default.
        if (intent.getBooleanExtra("full", false)) {
            findViewById(R.id.web_title_bar).setVisibility(View.GONE);
        }
        configureWebView(webView);
        webView.setWebViewClient(new WebViewClient() {
            // Returning false lets the WebView load the link itself, which happens for any link
            // without an app scheme and for app links the router does not handle.
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String link) {
                // App links open the app's screens instead of a page.
                return DeepLinkRouter.matchAppScheme(link) != null
                        && DeepLinkRouter.handleUrl(WebOutLinkActivity.this, link, null, false);
            }

            @Override
            public void onPageStarted(WebView view, String link, Bitmap favicon) {
                // Shown on every page start and hidden on every finish, so each redirect or new
                // page in the view shows it again.
                progressBar.setVisibility(View.VISIBLE);
            }

            @Override
            public void onPageFinished(WebView view, String link) {
                progressBar.setVisibility(View.GONE);
            }
        });
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                progressBar.setProgress(newProgress);
            }

            @Override
            public void onReceivedTitle(WebView view, String title) {
                // Kept for the share button, which sends the last title received; before any title
                // arrives pageTitle keeps whatever it held.
                pageTitle = title;
                titleText.setText(title);
            }
        });
    }

    @Override
    public void initData() {
        findViewById(R.id.back).setOnClickListener(this);
        findViewById(R.id.close).setOnClickListener(this);
        findViewById(R.id.share).setOnClickListener(this);
    }

    /**
     * Loads the link, again each time the login state is refreshed.
     */
    @Override
    protected void initPage() {
        if (!TextUtils.isEmpty(url)) {
            webView.loadUrl(url);
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.back) {
            if (webView.canGoBack()) {
                webView.goBack();
            } else {
                // With no history left, back leaves the screen just as close does.
                finish();
            }
        } else if (id == R.id.close) {
            finish();
        } else if (id == R.id.share) {
            ShareUtils.openShareBoard(this, ShareUtils.createWebMediaFromView(webView, null, pageTitle, null), null);
        } else {
            super.onClick(v);
        }
    }

    @Override
    public void onBackPressed() {
        // The null check covers a back press before setListeners has found the WebView.
        if (webView != null && webView.canGoBack()) {
            webView.goBack();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onDestroy() {
        if (webView != null) {
            // Loading is stopped before destroy, and both run before the base class's own
            // teardown.
            webView.stopLoading();
            webView.destroy();
        }
        super.onDestroy();
    }
}
