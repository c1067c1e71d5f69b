/*
 * Checks the polling NoticeService against the stub server. An unread event notice must make the
 * event screen's badge dot visible and set the static activity count to 1. A session the server
 * has dropped must end with an offline toast and the service stopping itself. The service is built
 * by Robolectric from the screen's start intent or directly, and each test destroys it in finally
 * so it does not poll into the next test.
 */
package com.wj.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;

import com.bramerel.util.CookieUtils;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.wj.activity.homepage.ActivitySessionActivity;
import com.wj.activity.message.NotificationListsTest;
import com.wj.activity.user.MyFansActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowToast;

import app.net.ApiUrls;

import res.R;
import testsupport.AppTest;
import testsupport.Login;
import testsupport.Routes;
import testsupport.TestServer;
import testsupport.Waits;

/** The notice poll: the server's unread counts reach the screens that show badges. */
@RunWith(RobolectricTestRunner.class)
public class NoticeServiceTest extends AppTest {

    @Test
    public void anUnreadEventNoticeLightsTheEventBadge() throws Exception {
        // The thread is made in forum 41 as admin so that the logged-in user can apply to it.
        String tid = NotificationListsTest.newThread("admin", "41", "轮询提醒测试活动");
        Login.as("test", "123456");
        // The count is static, so it is reset to keep a value from an earlier poll out of the
        // check.
        NoticeService.setActivityCount(0);
        ActivitySessionActivity events = Robolectric.buildActivity(ActivitySessionActivity.class, Routes.open("user", "event")).setup().get();
        View dot = events.findViewById(R.id.message_tip_dot_imageview);
        assertEquals(View.GONE, dot.getVisibility());
        // the screen's own notices tab has read the notices so far; a new one comes after
        PullToRefreshListView notices = events.findViewById(R.id.notify_list_view);
        // The notices tab has finished its first load once it has an adapter or shows its empty
        // view.
        Waits.until(() -> notices.getRefreshableView().getAdapter() != null || events.findViewById(R.id.empty_view).getVisibility() == View.VISIBLE);
        // A further 500 ms passes before the new notice is created, so it comes after what the tab
        // has read.
        long settled = System.currentTimeMillis() + 500;
        Waits.until(() -> System.currentTimeMillis() > settled);
        TestServer.get().actAs("test", "module=activityapply&tid=" + tid, "message", "报名");

        events.startNoticeService();
        // the system runs the service the screen started
        Intent start;
        // Services the screen started before NoticeService are skipped until its intent comes up.
        do {
            start = shadowOf(events).getNextStartedService();
        } while (!NoticeService.class.getName().equals(start.getComponent().getClassName()));
        // Robolectric does not run started services itself, so this one is created and started by
        // hand with flags 0 and start id 1.
        ServiceController<NoticeService> service = Robolectric.buildService(NoticeService.class, start).create().startCommand(0, 1);
        try {
            Waits.until(() -> dot.getVisibility() == View.VISIBLE);
            assertEquals(1, NoticeService.getActivityCount());
        } finally {
            service.destroy();
        }
    }

    @Test
    public void aSessionTheServerHasDroppedStopsThePoll() {
        Login.as("test", "123456");
        ServiceController<NoticeService> service = Robolectric.buildService(NoticeService.class).create().startCommand(0, 1);
        try {
            // Clearing the cookies after the service starts makes the server see no session on the
            // later requests.
            CookieUtils.clearCookies(ApiUrls.baseUrl);
            // The fans screen is opened while there is no session; the test then waits for the
            // offline toast and checks that the service stopped itself.
            Robolectric.buildActivity(MyFansActivity.class, Routes.open("user", "follower")).setup();
            Waits.until(() -> ShadowToast.showedToast("您离线啦~!"));
            assertTrue(shadowOf(service.get()).isStoppedBySelf());
        } finally {
            service.destroy();
        }
    }
}
