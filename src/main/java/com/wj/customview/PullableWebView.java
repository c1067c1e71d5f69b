/*
 * WebView subclass whose only added behavior is release(); both constructors pass straight to
 * WebView, so the view can be built in code or inflated from layout XML.
 */
package com.wj.customview;

import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebView;

/**
 * The web page of a thread inside a PullToRefreshLayout, which pulls it once it is scrolled to its
 * top or bottom.
 */
public class PullableWebView extends WebView {

    public PullableWebView(Context context) {
        super(context);
    }

    public PullableWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Lets go of the page before the view is destroyed: its clients are dropped, so no callback
     * reaches the closing screen, and a blank page replaces it.
     */
    public void release() {
        setWebChromeClient(null);
        setWebViewClient(null);
        // The blank page loads only after both clients are cleared, so the events of this last
        // load reach no client.
        loadUrl("about:blank");
    }
}
