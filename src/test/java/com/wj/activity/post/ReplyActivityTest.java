/*
 * Robolectric tests of replying to a thread. A thread is created on the test server as admin and
 * opened in WebDetailActivity as "test", and the reply button starts ReplyActivity for a result.
 * One test replies with two gallery pictures and checks that the reply appears in the page once
 * the result is handed back. The other replies with a recorded video and checks the thread on the
 * server. Both expect ReplyActivity to finish with result code 1003.
 */
package com.wj.activity.post;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.webkit.WebView;
import android.widget.EditText;

import com.wj.activity.common.NormalPostsListActivityTest;
import com.wj.activity.web.WebDetailActivity;

import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import res.R;
import testsupport.AppTest;
import testsupport.Dynamics;
import testsupport.Gallery;
import testsupport.Login;
import testsupport.TestServer;
import testsupport.ThreadPages;
import testsupport.Waits;

@RunWith(RobolectricTestRunner.class)
public class ReplyActivityTest extends AppTest {

    @Test
    public void aReplyWithPicturesIsPostedAndShowsInTheThread() throws Exception {
        consentGiven();
        // The thread is posted by another account, so "test" replies to someone else's thread.
        String tid = new JSONObject(TestServer.get().actAs("admin", "module=newthread&fid=2&topicsubmit=yes",
                "subject", "求回复", "message", "大家怎么看")).getJSONObject("Variables").getString("tid");
        Login.as("test", "123456");
        List<String> photos = Gallery.photos(2);
        WebDetailActivity thread = ThreadPages.open(new Intent(RuntimeEnvironment.getApplication(), WebDetailActivity.class)
                .putExtra("tid", tid));
        WebView web = ThreadPages.webView(thread);

        thread.findViewById(R.id.reply_layout).performClick();
        // The reply button must start ReplyActivity for a result, and the reply screen is built
        // from that same intent.
        ShadowActivity.IntentForResult started = shadowOf(thread).getNextStartedActivityForResult();
        assertEquals(ReplyActivity.class.getName(), started.intent.getComponent().getClassName());
        ReplyActivity reply = Robolectric.buildActivity(ReplyActivity.class, started.intent).setup().get();
        ((EditText) reply.findViewById(R.id.post_message_hint)).setText("我来回复一下");
        reply.findViewById(R.id.iv_image).performClick();
        Gallery.pick(reply, photos);
        reply.findViewById(R.id.reply_sent).performClick();

        Waits.until(reply::isFinishing);
        assertEquals(1003, shadowOf(reply).getResultCode());
        // The reply's result goes back to the thread screen; the page's script is then run and its
        // HTML read.
        shadowOf(thread).receiveResult(started.intent, shadowOf(reply).getResultCode(), shadowOf(reply).getResultIntent());
        ThreadPages.runScript(web);
        String page = ThreadPages.html(web);
        assertTrue(page.contains("我来回复一下"));
        // Only the HTML from the reply text onward is searched, so images earlier in the page
        // aren't counted; two pictures give two "<img " tags.
        String replyHtml = page.substring(page.indexOf("我来回复一下"));
        assertEquals(2, replyHtml.split("<img ").length - 1);
    }

    @Test
    public void aReplyWithARecordedVideoUploadsItAndIsPosted() throws Exception {
        consentGiven();
        // The helper from the list tests creates the thread as admin.
        String tid = NormalPostsListActivityTest.post("admin", "求视频");
        Login.as("test", "123456");
        // Camera and audio are granted, so the video button reaches the recorder.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO);
        WebDetailActivity thread = ThreadPages.open(new Intent(RuntimeEnvironment.getApplication(), WebDetailActivity.class)
                .putExtra("tid", tid));
        thread.findViewById(R.id.reply_layout).performClick();
        ReplyActivity reply = Robolectric.buildActivity(ReplyActivity.class, shadowOf(thread).getNextStartedActivityForResult().intent).setup().get();
        ((EditText) reply.findViewById(R.id.post_message_hint)).setText("这是我拍的视频");
        // the video button opens the recorder, which hands back the recorded file
        reply.findViewById(R.id.iv_video).performClick();
        // The recorder's result is simulated with code 2002 and the clip's path as "videopath".
        shadowOf(reply).receiveResult(shadowOf(reply).getNextStartedActivityForResult().intent, 2002,
                new Intent().putExtra("videopath", Dynamics.picture("clip.mp4")));
        reply.findViewById(R.id.reply_sent).performClick();

        Waits.until(reply::isFinishing);
        assertEquals(1003, shadowOf(reply).getResultCode());
        // The thread page fetched from the server must contain the reply text.
        assertTrue(TestServer.get().actAs("test", "module=viewthread&tid=" + tid).contains("这是我拍的视频"));
    }
}
