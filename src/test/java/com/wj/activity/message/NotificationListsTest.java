/*
 * Robolectric tests for the message centre's notice lists. Each test creates the notice on the
 * test server as one user, logs in as the receiver, opens the list through its route, waits for
 * the matching row and clicks it. Every click must start WebDetailActivity with the thread's tid,
 * or with an announcement's url. Opening a screen, unwrapping its list, waiting for a row by bean
 * type and predicate, and tapping it are done by static helpers that each test chains in that
 * order.
 */
package com.wj.activity.message;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.AbsListView;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.wj.activity.web.WebDetailActivity;
import com.wj.bean.AnnounceBean;
import com.wj.bean.HuiFuRemindBean;
import com.wj.bean.SubPostsBean;
import com.wj.bean.Support;
import com.wj.bean.SystemMessageBean;
import com.wj.service.NoticeService;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.function.Predicate;

import res.R;
import testsupport.AppTest;
import testsupport.Login;
import testsupport.Routes;
import testsupport.TestServer;
import testsupport.Waits;

/** The notice lists of the message centre: each shows what the server holds and its rows open the thread. */
@RunWith(RobolectricTestRunner.class)
public class NotificationListsTest extends AppTest {

    /** A new thread of the user's, by the server's answer; returns its tid. */
    public static String newThread(String user, String fid, String subject) throws Exception {
        // Posts as user with activity set to 1 and returns the tid from the reply's Variables
        // object; the message is the subject plus a fixed suffix.
        String reply = TestServer.get().actAs(user, "module=newthread&fid=" + fid + "&topicsubmit=yes",
                "subject", subject, "message", subject + "的内容", "activity", "1");
        return new JSONObject(reply).getJSONObject("Variables").getString("tid");
    }

    /** Opens a list by its route from the main screen; the likes list has none (the message centre's row opens it). */
    private static <T extends Activity> T open(Class<T> screen, String route) {
        // With a route, the intent comes from the router and must target the expected screen; with
        // null the activity is built without an intent.
        Intent intent = route == null ? null : Routes.open("message", route);
        if (intent != null) assertEquals(screen.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    private static ListView list(Activity screen, int id) {
        Object view = screen.findViewById(id);
        // A pull-to-refresh list wraps the real ListView, which holds the adapter and the header
        // rows.
        return view instanceof PullToRefreshListView ? ((PullToRefreshListView) view).getRefreshableView() : (ListView) view;
    }

    /** The list position (header rows counted) of the first item that matches, once the list shows it. */
    @SuppressWarnings("unchecked")
    private static <B> int position(ListView list, Class<B> type, Predicate<B> match) {
        // The search runs on the adapter, so header rows count: with one header, the first item is
        // at position 1.
        int[] found = {-1};
        Waits.until(() -> {
            ListAdapter adapter = list.getAdapter();
            for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
                Object item = adapter.getItem(i);
                // The adapter can be null or still empty right after setup, so the search is
                // retried until an item of the given type matches; the cast follows the isInstance
                // check.
                if (type.isInstance(item) && match.test((B) item)) {
                    found[0] = i;
                    return true;
                }
            }
            return false;
        });
        return found[0];
    }

    private static void tapItem(ListView list, int position) {
        // The clicked view is a freshly built row for that position, and the position is also
        // passed as the row id.
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
    }

    private static Intent detailOpened(Activity screen) {
        Intent next = shadowOf(screen).getNextStartedActivity();
        assertEquals(WebDetailActivity.class.getName(), next.getComponent().getClassName());
        return next;
    }

    @Test
    public void repliesLikesAndSystemNoticesOpenTheThread() throws Exception {
        String tid = newThread("admin", "2", "通知列表测试帖");
        String reply = TestServer.get().actAs("test", "module=sendreply&tid=" + tid + "&replysubmit=yes", "message", "回复通知测试");
        String pid = new JSONObject(reply).getJSONObject("Variables").getString("pid");
        // test replies to, likes and rewards admin's thread, then admin logs in to read the
        // notices these left.
        TestServer.get().actAs("test", "module=support&tid=" + tid);
        TestServer.get().actAs("test", "module=reward&tid=" + tid + "&amount=1");
        Login.as("admin", "admin123");

        HuifuRemindActivity replies = open(HuifuRemindActivity.class, "commentList");
        ListView list = list(replies, R.id.remind_list);
        tapItem(list, position(list, HuiFuRemindBean.class, b -> b.getTid().equals(tid)));
        Intent thread = detailOpened(replies);
        assertEquals(tid, thread.getStringExtra("tid"));
        // The reply notice must carry both the thread's tid and the reply's pid.
        assertEquals(pid, thread.getStringExtra("pid"));

        SupportActivity likes = open(SupportActivity.class, null);
        list = list(likes, R.id.support_list);
        tapItem(list, position(list, Support.class, b -> b.getSubject().equals("通知列表测试帖")));
        assertEquals(tid, detailOpened(likes).getStringExtra("tid"));

        SystemMessageActivity system = open(SystemMessageActivity.class, "systemList");
        list = list(system, R.id.system_message_list);
        int row = position(list, SystemMessageBean.class, b -> b.getTid().equals(tid));
        // The system notice reacts to a click on its inner layout rather than to an item click, so
        // the row is built and that view is clicked.
        list.getAdapter().getView(row, null, list).findViewById(R.id.system_message_layout).performClick();
        assertEquals(tid, detailOpened(system).getStringExtra("tid"));
    }

    @Test
    public void eventNoticesClearTheirCountAndOpenTheEvent() throws Exception {
        String tid = newThread("admin", "41", "通知列表测试活动");
        TestServer.get().actAs("test", "module=activityapply&tid=" + tid, "message", "报名");
        Login.as("admin", "admin123");
        // The count is set to 3 first, so a 0 afterwards shows that opening an event notice reset
        // it.
        NoticeService.setActivityCount(3);

        ActivityNotificationActivity events = open(ActivityNotificationActivity.class, "eventList");
        ListView list = list(events, R.id.notificationList);
        tapItem(list, position(list, SystemMessageBean.class, b -> b.getTid().equals(tid)));
        assertEquals(tid, detailOpened(events).getStringExtra("tid"));
        assertEquals(0, NoticeService.getActivityCount());
    }

    @Test
    public void announcementsLoadPageByPage() {
        // 21 plain announcements plus one linked announcement, so more than one 20-row page
        // exists.
        for (int i = 0; i < 21; i++) TestServer.get().announce("公告" + i, "公告内容" + i);
        int linked = TestServer.get().announce("链接公告", TestServer.get().baseUrl() + "/api/mobile/agreement.php");
        Login.as("test", "123456");

        AnnouncementActivity screen = open(AnnouncementActivity.class, "announcementList");
        PullToRefreshListView pull = screen.findViewById(R.id.announceList);
        ListView list = pull.getRefreshableView();
        int first = position(list, AnnounceBean.class, b -> b.getId().equals(String.valueOf(linked)));
        list.getAdapter().getView(first, null, list).performClick();
        assertEquals(TestServer.get().baseUrl() + "/api/mobile/agreement.php", detailOpened(screen).getStringExtra("url"));
        // The linked announcement was created last, so its id is taken as the number of
        // announcements the server holds.
        int total = Integer.parseInt(((AnnounceBean) list.getAdapter().getItem(first)).getId());
        assertEquals(20, list.getAdapter().getCount() - list.getHeaderViewsCount());

        // A visible range that ends at the last item, followed by an idle scroll state, makes the
        // pull list load the next page; the row count must then reach total, capped at 40 for two
        // pages, e.g. 22 announcements give 22 rows and 50 give 40.
        pull.onScroll(list, 0, list.getAdapter().getCount(), list.getAdapter().getCount());
        pull.onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
        Waits.until(() -> list.getAdapter().getCount() - list.getHeaderViewsCount() > 20);
        assertEquals(Math.min(total, 40), list.getAdapter().getCount() - list.getHeaderViewsCount());
    }

    @Test
    public void followedFeedOpensTheThread() throws Exception {
        Login.as("test", "123456");
        // test follows admin before admin posts, so the new thread must appear in test's followed
        // feed.
        TestServer.get().actAs("test", "module=follow&op=add&fuid=" + NewChatActivityTest.uidOf("admin"));
        String tid = newThread("admin", "2", "关注动态测试帖");

        MySubActivity screen = open(MySubActivity.class, "subscribeList");
        ListView list = list(screen, R.id.sub_list);
        int row = position(list, SubPostsBean.class, b -> b.getTid().equals(tid));
        list.getAdapter().getView(row, null, list).performClick();
        assertEquals(tid, detailOpened(screen).getStringExtra("tid"));
    }
}
