/*
 * A Robolectric test of HotServiceActivity. The screen is given a "weburl" and a "type", and the
 * test checks that the WebView loads that URL, that the title shows the type, that the header is
 * visible and that JavaScript is on. It then drives the WebViewClient by hand: onPageFinished must
 * hide the loading view and show the WebView, and a followed link must load in the same WebView.
 */
package com.wj.activity.locallife;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.net.ApiUrls;
import res.R;
import testsupport.AppTest;
import testsupport.Ui;

@RunWith(RobolectricTestRunner.class)
public class HotServiceActivityTest extends AppTest {

    @Test
    public void servicePageLoadsWithItsTitleAndFollowsLinksInPlace() {
        // Builds a thread page URL from the app's base URL and view-thread query with tid 1.
        String page = ApiUrls.baseUrl + ApiUrls.viewThreadQuery + "&tid=1";
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), HotServiceActivity.class)
                .putExtra("weburl", page).putExtra("type", "热门服务");
        HotServiceActivity screen = Robolectric.buildActivity(HotServiceActivity.class, intent).setup().get();
        WebView web = screen.findViewById(R.id.hot_service_webview);
        assertEquals(page, shadowOf(web).getLastLoadedUrl());
        assertEquals("热门服务", Ui.text(screen, R.id.hot_service_title));
        assertEquals(View.VISIBLE, screen.findViewById(R.id.hot_service_header).getVisibility());
        assertTrue(web.getSettings().getJavaScriptEnabled());

        assertEquals(View.VISIBLE, screen.findViewById(R.id.hot_service_loading).getVisibility());
        // Robolectric does not render pages, so the test invokes the client's callbacks itself.
        WebViewClient client = shadowOf(web).getWebViewClient();
        client.onPageFinished(web, page);
        assertEquals(View.GONE, screen.findViewById(R.id.hot_service_loading).getVisibility());
        assertEquals(View.VISIBLE, web.getVisibility());
        String link = ApiUrls.baseUrl + ApiUrls.viewThreadQuery + "&tid=2";
        // A true return means the client handled the link, and the last loaded URL shows it loaded
        // in this WebView rather than opening another screen.
        assertTrue(client.shouldOverrideUrlLoading(web, link));
        assertEquals(link, shadowOf(web).getLastLoadedUrl());
    }
}
