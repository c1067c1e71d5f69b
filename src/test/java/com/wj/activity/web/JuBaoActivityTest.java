/*
 * Tests reporting a thread, one of its posts, and a user from a chat, plus a report whose request
 * fails. Each path starts JuBaoActivity. report builds that screen from the started intent, picks
 * a reason and submits. The report recorded by the test server is then matched against an expected
 * line naming target, thread, user, reporter and reason. A chat opened by a test is kept in a
 * field so the @After method can tear it down.
 */
package com.wj.activity.web;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.webkit.WebView;
import android.widget.GridView;
import android.widget.ListView;

import com.wj.activity.message.NewChatActivity;
import com.wj.bean.ActionItem;
import com.wj.service.PollMessageService;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import app.net.ApiUrls;
import cn.dorvalio.app.activity.main.MainActivity;
import cn.dorvalio.app.util.DeepLinkRouter;
import res.R;
import testsupport.AppTest;
import testsupport.Login;
import testsupport.TestServer;
import testsupport.ThreadPages;
import testsupport.Waits;

@RunWith(RobolectricTestRunner.class)
public class JuBaoActivityTest extends AppTest {
    /**
     * Set only by the chat test; stays null elsewhere.
     */
    private ActivityController<NewChatActivity> chat;

    @After
    public void leaveChat() {
        // The chat is paused, stopped and destroyed in order, so its activity does not outlive the
        // test.
        if (chat != null) chat.pause().stop().destroy();
    }

    private static String tid(String reply) throws Exception {
        return new JSONObject(reply).getJSONObject("Variables").getString("tid");
    }

    /**
     * Posts a thread and a reply as admin and opens the thread page. It writes the thread id to
     * ids[0] and the reply's pid to ids[1], so callers must pass an array of at least two.
     */
    private static WebDetailActivity threadWithAReply(String[] ids) throws Exception {
        String tid = tid(TestServer.get().actAs("admin", "module=newthread&fid=2&topicsubmit=yes", "subject", "有争议的帖子", "message", "内容"));
        String reply = TestServer.get().actAs("admin", "module=sendreply&tid=" + tid + "&replysubmit=yes", "message", "不当回复");
        ids[0] = tid;
        ids[1] = new JSONObject(reply).getJSONObject("Variables").getString("pid");
        return ThreadPages.open(new Intent(RuntimeEnvironment.getApplication(), WebDetailActivity.class).putExtra("tid", tid));
    }

    /** The report screen the activity started: a reason picked, 提交; it closes with a toast. */
    private static JuBaoActivity report(Activity from, int reason) {
        // The next activity started from the screen must be the report screen. The reason argument
        // is the id of the radio button to pick.
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(JuBaoActivity.class.getName(), intent.getComponent().getClassName());
        JuBaoActivity screen = Robolectric.buildActivity(JuBaoActivity.class, intent).setup().get();
        screen.findViewById(reason).performClick();
        screen.findViewById(R.id.btn_report_submit).performClick();
        Waits.until(screen::isFinishing);
        return screen;
    }

    /**
     * Returns the newest recorded report. With no reports, get(-1) throws.
     */
    private static String lastReport() {
        List<String> reports = TestServer.get().reports();
        return reports.get(reports.size() - 1);
    }

    @Test
    public void aThreadAndOneOfItsPostsAreReportedWithTheChosenReason() throws Exception {
        consentGiven();
        Login.as("test", "123456");
        String[] ids = new String[2];
        WebDetailActivity thread = threadWithAReply(ids);

        thread.findViewById(R.id.bar_right_btn).performClick();
        // The menu is a ListView of ActionItem. Every item titled "举报" is clicked.
        ListView menu = (ListView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        for (int i = 0; i < menu.getAdapter().getCount(); i++) {
            if ("举报".equals(String.valueOf(((ActionItem) menu.getAdapter().getItem(i)).mTitle))) menu.performItemClick(null, i, i);
        }
        report(thread, R.id.rb_reason_2);
        assertEquals("举报成功", ShadowToast.getTextOfLatestToast());
        // A thread report carries the thread id, uid 0 and reason 2, the choice made with
        // rb_reason_2. The report text is the failure message if it does not match.
        assertTrue(lastReport(), lastReport().matches("thread rid=\\d+ tid=" + ids[0] + " uid=0 by=test: 2"));

        WebView web = ThreadPages.webView(thread);
        assertTrue(ThreadPages.tap(web, ThreadPages.link(web, "app://report:")));
        report(thread, R.id.rb_reason_4);
        assertEquals("举报成功", ShadowToast.getTextOfLatestToast());
        assertEquals("post rid=" + ids[1] + " tid=" + ids[0] + " uid=0 by=test: 4", lastReport());
    }

    @Test
    public void aUserIsReportedFromTheChatWithThem() {
        consentGiven();
        Login.as("test", "123456");
        ThreadPages.bindSession();
        Application app = RuntimeEnvironment.getApplication();
        Intent bind = new Intent(app, PollMessageService.class).putExtra("toUid", "2");
        PollMessageService poll = Robolectric.buildService(PollMessageService.class, bind).create().get();
        // The chat screen's bindService is answered with this service instance's binder.
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(bind, new ComponentName(app, PollMessageService.class), poll.onBind(bind));
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        Map<String, Object> params = new HashMap<>();
        params.put("targetMemberId", 2L);
        params.put("targetUsername", "admin");
        params.put("targetAvatar", "");
        // Opens the chat with member 2, "admin", through the app's deep-link router.
        DeepLinkRouter.navigateResource(main, "message", 0, "personal", params);
        chat = Robolectric.buildActivity(NewChatActivity.class, shadowOf(main).getNextStartedActivity()).setup();

        ((GridView) chat.get().findViewById(R.id.gv_chat_pic_add)).performItemClick(null, 2, 2);
        report(chat.get(), R.id.rb_reason_1);
        assertEquals("举报成功", ShadowToast.getTextOfLatestToast());
        // A user report has rid and tid of 0 and names the user as uid 2.
        assertTrue(lastReport(), lastReport().matches("thread rid=0 tid=0 uid=2 by=test: 1"));
    }

    @Test
    public void aReportThatNeverReachesTheServerIsNotCalledASuccess() throws Exception {
        consentGiven();
        Login.as("test", "123456");
        String[] ids = new String[2];
        WebDetailActivity thread = threadWithAReply(ids);
        WebView web = ThreadPages.webView(thread);
        int before = TestServer.get().reports().size();
        String reportPostUrl = ApiUrls.reportPostUrl;
        // The post-report URL is pointed at a port on the local machine where nothing serves the
        // API, so the request cannot complete.
        ApiUrls.reportPostUrl = "http://127.0.0.1:1/api/mobile/index.php?module=report&rtype=post&rid=";
        try {
            ThreadPages.tap(web, ThreadPages.link(web, "app://report:"));
            report(thread, R.id.rb_reason_0);
        } finally {
            // The static URL is restored even if the report fails, so later tests reach the
            // server.
            ApiUrls.reportPostUrl = reportPostUrl;
        }
        assertEquals("举报失败", ShadowToast.getTextOfLatestToast());
        // No report was recorded on the server.
        assertEquals(before, TestServer.get().reports().size());
    }
}
