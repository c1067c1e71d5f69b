/*
 * Checks the web video player. One test shows that a video link inside a thread opens
 * WebPlayerActivity, which loads that URL. The other shows that finishing the player hands back
 * result code 1001 and lets it go through its full teardown.
 */
package com.wj.activity.web;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.WebView;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import res.R;
import testsupport.AppTest;
import testsupport.TestServer;
import testsupport.ThreadPages;
import testsupport.Ui;

@RunWith(RobolectricTestRunner.class)
public class WebPlayerActivityTest extends AppTest {

    @Test
    public void aVideoLinkInAThreadPlaysInThePlayerPage() throws Exception {
        consentGiven();
        String video = "https://video.example.org/watch/8";
        // The admin posts a thread whose message contains the video URL; the new tid comes from
        // Variables.tid in the server's JSON reply.
        String tid = new JSONObject(TestServer.get().actAs("admin", "module=newthread&fid=2&topicsubmit=yes",
                "subject", "手术演示视频", "message", "完整视频见 " + video)).getJSONObject("Variables").getString("tid");
        WebDetailActivity thread = ThreadPages.open(new Intent(RuntimeEnvironment.getApplication(), WebDetailActivity.class).putExtra("tid", tid));

        // ThreadPages.link finds the rendered link for the URL, and tapping it returns true
        // because the app takes over the navigation rather than loading the link in place.
        assertTrue(ThreadPages.tap(ThreadPages.webView(thread), ThreadPages.link(ThreadPages.webView(thread), video)));
        WebPlayerActivity player = Ui.next(thread, WebPlayerActivity.class);
        WebView web = player.findViewById(R.id.web_player);
        assertEquals(video, shadowOf(web).getLastLoadedUrl());
    }

    @Test
    public void leavingThePlayerHandsItsResultBackAndTheAppRunsOn() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), WebPlayerActivity.class)
                .putExtra("url", "https://video.example.org/watch/8");
        ActivityController<WebPlayerActivity> player = Robolectric.buildActivity(WebPlayerActivity.class, intent).setup();

        // finish() comes before the pause, stop and destroy steps, so the result set by the player
        // is kept and can be read after destruction.
        player.get().finish();
        player.pause().stop().destroy();
        assertTrue(player.get().isDestroyed());
        assertEquals(1001, shadowOf(player.get()).getResultCode());
    }
}
