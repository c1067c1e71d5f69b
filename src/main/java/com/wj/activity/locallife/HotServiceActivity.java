/*
 * Shows a web page in a WebView, with the address and the title text taken from the launching
 * intent. An ad flag in the intent hides the header and bottom bars. setListeners must bind the
 * views before initViews configures the WebView and loads the page. initData installs a client
 * that keeps every followed link inside this WebView and swaps the loading view for the page once
 * a load finishes.
 */
package com.wj.activity.locallife;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.wj.activity.base.BaseActivity;
import res.R;

public class HotServiceActivity extends BaseActivity {

    private String url;
    private WebView webView;
    private RelativeLayout headerBar;
    private LinearLayout bottomBar;
    private String type;
    private TextView serviceTitleView;
    private RelativeLayout loadingView;
    private String isAd;

    @Override
    public void onClick(View v) {

    }

    @Override
    protected void initPage() {

    }

    @Override
    public void initViews() {
        Intent in = getIntent();
        url = in.getStringExtra("weburl");
        type = in.getStringExtra("type");
        isAd = in.getStringExtra("isAd");
        serviceTitleView.setText(type);
        // Only the exact extra value "isAd" hides both bars; the isEmpty check stops a null extra
        // from reaching equals, and any other value keeps the bars.
        if(!TextUtils.isEmpty(isAd) && isAd.equals("isAd")){
            headerBar.setVisibility(View.GONE);
            bottomBar.setVisibility(View.GONE);
        }
        WebSettings ws = webView.getSettings();
        ws.setJavaScriptEnabled(true);// 可用JS
        ws.setSupportZoom(true);//设置可否缩放
        ws.setAllowFileAccess(true);//是否可访问文件
        ws.setBuiltInZoomControls(true);//是否使用内置缩放
        ws.setJavaScriptCanOpenWindowsAutomatically(true);//js打开新窗口
        // With LOAD_CACHE_ELSE_NETWORK a cached copy is used even when stale, and the network is
        // used only when nothing is cached.
        ws.setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);//优先使用缓存
        ws.setDomStorageEnabled(true);
        ws.setDatabaseEnabled(true);
        webView.loadUrl(url);
        webView.setWebChromeClient(new WebChromeClient());
    }


    @Override
    public void initData() {
        webView.setWebViewClient(new WebViewClient() {
            // Loading the link here and returning true keeps navigation inside this WebView
            // instead of handing the URL to another app.
            public boolean shouldOverrideUrlLoading(
                    WebView view, String url) {
                view.loadUrl(url);
                return true;
            }

            @Override
            public void onPageFinished(WebView webView, String s) {
                // The loading view covers the screen until a page finishes; each finish hides it
                // and shows the WebView.
                loadingView.setVisibility(View.GONE);
                HotServiceActivity.this.webView.setVisibility(View.VISIBLE);
                super.onPageFinished(webView, s);
            }
        });
    }
    /**
     * Takes a View so it matches a click-handler signature; it only closes the screen.
     */
    public void hotServiceBack(View v){
       finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_hot_service);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Passing true also removes the cached files on disk, discarding what the cache-first mode
        // stored.
        webView.clearCache(true);
    }

    @Override
    public void setListeners() {
         webView = (WebView) findViewById(R.id.hot_service_webview);
         serviceTitleView = (TextView) findViewById(R.id.hot_service_title);
         headerBar = (RelativeLayout) findViewById(R.id.hot_service_header);
         bottomBar = (LinearLayout) findViewById(R.id.hot_service_bottom);
         loadingView = (RelativeLayout) findViewById(R.id.hot_service_loading);
    }
}
