/*
 * Loads the "url" extra into a WebView and lets page content that asks for fullscreen take over
 * the window. The WebChromeClient sends show and hide requests to showCustomView and
 * hideCustomView, which share customView, customViewContainer and customViewCallback: showing puts
 * a black, touch-consuming FullscreenHolder over the decor view and sets the window's fullscreen
 * flag, and hiding removes it, clears the flag and reports back through the saved callback.
 * Lifecycle overrides pause, resume and destroy the WebView, and finish sets result code 1001 for
 * the caller.
 */
package com.wj.activity.web;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;

import com.elvishew.xlog.XLog;
import res.R;

public class WebPlayerActivity extends Activity {
    private WebView webView;
    private FrameLayout customViewContainer;
    private View customView;
    private WebChromeClient.CustomViewCallback customViewCallback;
    /**
     * One MATCH_PARENT params object sizes both the custom view inside its holder and the holder
     * inside the decor view.
     */
    protected static final FrameLayout.LayoutParams FULL_SCREEN_PARAMS = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);

    @Override
    public void finish() {
        // Any close through finish, the default back press included, returns 1001 to a caller that
        // used startActivityForResult.
        setResult(1001);
        super.finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_web_player);

        webView = (WebView) findViewById(R.id.web_player);
        WebSettings webSetting = webView.getSettings();
        webSetting.setJavaScriptEnabled(true);
        webSetting.setBuiltInZoomControls(false);
        webSetting.setPluginState(WebSettings.PluginState.ON);
        webSetting.setJavaScriptCanOpenWindowsAutomatically(true);
        webSetting.setAllowFileAccess(false);
        webSetting.setAllowFileAccessFromFileURLs(false);
        webSetting.setAllowUniversalAccessFromFileURLs(false);
        webSetting.setLoadWithOverviewMode(true);
        webSetting.setUseWideViewPort(true);
        webSetting.setDomStorageEnabled(true);
        webSetting.setUserAgentString(webSetting.getUserAgentString() + " DemoApp/85 " + "5.8.1");
        webSetting.setCacheMode(WebSettings.LOAD_DEFAULT);
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onShowCustomView(View view, WebChromeClient.CustomViewCallback callback) {
                showCustomView(view, callback);
            }

            @Override
            public void onHideCustomView() {
                hideCustomView();
            }
        });
        webView.setScrollBarStyle(WebView.SCROLLBARS_OUTSIDE_OVERLAY);

        Intent intent = getIntent();
        String url = intent.getStringExtra("url");
        webView.loadUrl(url);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                XLog.d("onPageFinished: " + url);
                // Makes the WebView visible after each finished page, whatever visibility it had
                // before.
                webView.setVisibility(View.VISIBLE);
            }
        });
    }

    /**
     * onTouchEvent returning true consumes touches the fullscreen view leaves unhandled, so they
     * stop here instead of reaching views beneath it in the decor.
     */
    static class FullscreenHolder extends FrameLayout {
        public FullscreenHolder(Context ctx) {
            super(ctx);
            setBackgroundColor(ctx.getResources().getColor(android.R.color.black));
        }

        @Override
        public boolean onTouchEvent(MotionEvent evt) {
            return true;
        }
    }

    @Override
    protected void onDestroy() {
        // The WebView is destroyed and the field released before the activity's own teardown.
        webView.destroy();
        webView = null;
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        // Pauses the page's extra processing, such as JavaScript and plugins, while the activity
        // is in the background; onResume resumes it after super.
        webView.onPause();
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        webView.onResume();
    }

    private void hideCustomView() {
        // Nothing to hide when no custom view is up, which also stops a repeated hide from
        // reaching the callback again.
        if (customView == null) {
            return;
        }
        // Clears the fullscreen flag before the holder leaves the decor view.
        setFullscreen(true);
        FrameLayout decor = (FrameLayout) this.getWindow().getDecorView();
        decor.removeView(customViewContainer);
        customViewContainer = null;
        customView = null;
        // Tells the WebView through the callback saved in showCustomView, then shows the WebView
        // again.
        customViewCallback.onCustomViewHidden();
        webView.setVisibility(View.VISIBLE);
    }

    // true clears the fullscreen flag, false sets it
    private void setFullscreen(boolean enabled) {
        final int bits = WindowManager.LayoutParams.FLAG_FULLSCREEN;
        int flags = enabled ? 0 : bits;
        // setFlags(flags, mask) touches only the fullscreen bit: flags 0 clears it, flags equal to
        // the mask sets it.
        getWindow().setFlags(flags, bits);
    }

    private void showCustomView(View view, WebChromeClient.CustomViewCallback callback) {
        // One custom view at a time: a second request is turned down at once by telling its own
        // callback the view is hidden.
        if (customView != null) {
            callback.onCustomViewHidden();
            return;
        }
        FrameLayout decor = (FrameLayout) getWindow().getDecorView();
        customViewContainer = new FullscreenHolder(this);
        customViewContainer.addView(view, FULL_SCREEN_PARAMS);
        decor.addView(customViewContainer, FULL_SCREEN_PARAMS);
        customView = view;
        // false sets FLAG_FULLSCREEN, per the meaning given above setFullscreen; the callback is
        // kept for hideCustomView.
        setFullscreen(false);
        customViewCallback = callback;
    }
}
