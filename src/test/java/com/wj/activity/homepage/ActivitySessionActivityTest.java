/*
 * Robolectric tests for ActivitySessionActivity in two modes. Opened plainly, it lists event
 * threads, and tapping the newest starts WebDetailActivity with that tid. Opened by the
 * "user/event" route, it shows a login button to a logged-out user. For a user who signed up for
 * an event it lists the joined event and, on the third tab, a notice about it. newEvent seeds
 * events through the server, and texts reads every visible string on the window.
 */
package com.wj.activity.homepage;

import static com.wj.activity.user.MyFansActivityTest.act;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;
import static testsupport.Ui.row;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.wj.activity.common.LoginActivity;
import com.wj.activity.web.WebDetailActivity;

import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import res.R;
import testsupport.Accounts;
import testsupport.AppTest;
import testsupport.Login;
import testsupport.Routes;
import testsupport.Screens;
import testsupport.Waits;

@RunWith(RobolectricTestRunner.class)
public class ActivitySessionActivityTest extends AppTest {

    /** A new event thread by admin in the events board; returns its tid. */
    static String newEvent(String subject) {
        // Checked exceptions are wrapped in IllegalStateException so callers need no throws
        // clause.
        try {
            // The "activity" field set to "1" is sent with the thread so the server stores it as
            // an event.
            String reply = act("admin", "module=newthread&fid=41&topicsubmit=yes", "subject", subject,
                    "message", subject + "，欢迎报名", "activity", "1");
            return new JSONObject(reply).getJSONObject("Variables").getString("tid");
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private static List<String> texts(ActivitySessionActivity screen) {
        // Reading the decor view covers every tab and list on the screen at once.
        return Screens.visibleTexts(screen.getWindow().getDecorView());
    }

    @Test
    public void eventsListShowsTheEventsAndOpensOne() {
        // nanoTime modulo 100000 adds a suffix of up to five digits so subjects differ between
        // tests sharing one server.
        String tid = newEvent("周末义诊" + System.nanoTime() % 100000);
        consentGiven();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ActivitySessionActivity.class);
        ActivitySessionActivity screen = Robolectric.buildActivity(ActivitySessionActivity.class, intent).setup().get();
        ListView list = ((PullToRefreshListView) screen.findViewById(R.id.activity_list_view)).getRefreshableView();
        // The count must exceed one so there is a data row beyond the header, and the child count
        // must exceed one so that row is laid out.
        Waits.until(() -> list.getCount() > 1 && list.getChildCount() > 1);

        // The first child after the headers is the newest event, which must be the one just
        // posted.
        View newest = list.getChildAt(list.getHeaderViewsCount());
        // getPositionForView supplies the adapter position including headers, as the item listener
        // expects.
        list.performItemClick(newest, list.getPositionForView(newest), 0);
        Intent detail = shadowOf(screen).getNextStartedActivity();
        assertEquals(WebDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals(tid, detail.getStringExtra("tid"));
    }

    @Test
    public void myEventsNeedALogin() {
        ActivitySessionActivity screen = Robolectric.buildActivity(ActivitySessionActivity.class,
                Routes.open("user", "event")).setup().get();
        View login = screen.findViewById(R.id.login_button);
        // Login state is resolved asynchronously, so the test waits until the button is actually
        // shown.
        Waits.until(login::isShown);
        login.performClick();
        assertEquals(LoginActivity.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void myEventsListTheEventISignedUpForAndItsNotices() {
        String subject = "线下沙龙" + System.nanoTime() % 100000;
        String tid = newEvent(subject);
        // A fresh account signs up for the event on the server before the app logs in, so the
        // first load already includes the sign-up.
        String me = Accounts.withCoins(0);
        act(me, "module=activityapply&tid=" + tid, "activitysubmit", "YES", "message", "我来参加");
        Login.as(me, Accounts.PASSWORD);

        ActivitySessionActivity screen = Robolectric.buildActivity(ActivitySessionActivity.class,
                Routes.open("user", "event")).setup().get();
        ListView joined = ((PullToRefreshListView) screen.findViewById(R.id.join_list_view)).getRefreshableView();
        // row returns null until the subject appears in the joined list.
        Waits.until(() -> row(joined, subject) != null);

        screen.findViewById(R.id.discover_tab_3_tv).performClick();
        // The notice reads "你已报名：" followed by the event subject.
        Waits.until(() -> texts(screen).contains("你已报名：" + subject));
    }
}
