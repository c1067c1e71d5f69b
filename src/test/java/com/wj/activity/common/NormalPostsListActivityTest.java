/*
 * Robolectric tests of the "my threads" list, NormalPostsListActivity on the "user"/"thread"
 * route, against the test server. One test covers paging, pull-to-refresh and opening a thread,
 * and the other switches the sort to 最多浏览 through the title filter popup. post creates threads on
 * the server and returns their tid. rows counts adapter items without header and footer views, and
 * rowsOf picks out the visible child views that are data rows.
 */
package com.wj.activity.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.wj.activity.web.WebDetailActivity;
import com.wj.bean.PostsList;
import com.wj.customview.PullListView;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import res.R;
import testsupport.AppTest;
import testsupport.Lists;
import testsupport.Login;
import testsupport.Routes;
import testsupport.Screens;
import testsupport.TestServer;
import testsupport.Ui;
import testsupport.Waits;

@RunWith(RobolectricTestRunner.class)
public class NormalPostsListActivityTest extends AppTest {

    /**
     * Posts a new thread in forum 2 as the given user straight to the server and reads its tid
     * from Variables; other test classes reuse it.
     */
    public static String post(String user, String subject) throws Exception {
        String reply = TestServer.get().actAs(user, "module=newthread&fid=2&topicsubmit=yes",
                "subject", subject, "message", subject + " 正文");
        return new JSONObject(reply).getJSONObject("Variables").getString("tid");
    }

    /**
     * Adapter count minus header and footer views: with one header, one footer and 20 posts the
     * adapter reports 22, and this returns 20.
     */
    private static int rows(ListView list) {
        return list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount();
    }

    private static NormalPostsListActivity openMyThreads() {
        Intent route = Routes.open("user", "thread");
        return Robolectric.buildActivity(NormalPostsListActivity.class, route).setup().get();
    }

    @Test
    public void myThreadsLoadPageByPageRefreshAndOpenTheThread() throws Exception {
        Login.as("test", "123456");
        // 21 posts are one more than the 20 rows the first page must hold, so 我的帖子1 can appear
        // only after loading more.
        for (int i = 1; i <= 21; i++) post("test", "我的帖子" + i);
        NormalPostsListActivity screen = openMyThreads();
        PullListView pull = screen.findViewById(R.id.pull_list_view);
        ListView list = pull.getRefreshableView();
        Waits.until(() -> Screens.visibleTexts(list).contains("我的帖子21"));
        assertEquals(20, rows(list));

        // Posted after the first load, so only the refresh can bring it in.
        String tid = post("test", "刚发的帖子");
        pull.setRefreshing();
        Waits.until(() -> Screens.visibleTexts(list).contains("刚发的帖子"));

        // Scrolling to the end loads the next page; subjects are read from the adapter because the
        // oldest thread need not be on screen.
        Lists.scrollToEnd(pull);
        Waits.until(() -> rows(list) > 20);
        java.util.List<String> subjects = new java.util.ArrayList<>();
        for (int i = list.getHeaderViewsCount(); i < list.getCount() - list.getFooterViewsCount(); i++) {
            subjects.add(((PostsList) list.getAdapter().getItem(i)).getSubject());
        }
        assertTrue(subjects.contains("我的帖子1"));

        // Back to the top, where the newly posted thread is rendered, before its row is tapped.
        list.setSelection(0);
        Waits.until(() -> Screens.visibleTexts(list).contains("刚发的帖子"));
        Ui.row(list, "刚发的帖子").performClick();
        // The tap must start WebDetailActivity carrying that thread's tid.
        Intent next = shadowOf(screen).getNextStartedActivity();
        assertEquals(WebDetailActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(tid, next.getStringExtra("tid"));
    }

    @Test
    public void sortingByMostViewedPutsTheMostReadThreadFirst() throws Exception {
        Login.as("test", "123456");
        String read = post("test", "被看过的帖子");
        post("test", "较新的帖子");
        // Thirty views by another account make the older thread the most read.
        for (int i = 0; i < 30; i++) TestServer.get().actAs("admin", "module=viewthread&tid=" + read);
        NormalPostsListActivity screen = openMyThreads();
        ListView list = ((PullListView) screen.findViewById(R.id.pull_list_view)).getRefreshableView();
        Waits.until(() -> Screens.visibleTexts(list).contains("被看过的帖子"));
        // Before sorting, the newer thread is the first data row.
        assertEquals("较新的帖子", Screens.visibleTexts(rowsOf(list).get(0)).get(0));

        ViewGroup filters = screen.findViewById(R.id.title_container);
        filters.getChildAt(0).performClick();
        // The filter popup's content view wraps the options in its first child; the option whose
        // texts include 最多浏览 is tapped.
        ViewGroup options = (ViewGroup) ((ViewGroup) shadowOf(RuntimeEnvironment.getApplication())
                .getLatestPopupWindow().getContentView()).getChildAt(0);
        for (int i = 0; i < options.getChildCount(); i++) {
            if (Screens.visibleTexts(options.getChildAt(i)).contains("最多浏览")) options.getChildAt(i).performClick();
        }
        Waits.until(() -> "被看过的帖子".equals(Screens.visibleTexts(rowsOf(list).get(0)).get(0)));
        // The chosen sort's label then shows among the title filters.
        assertTrue(Screens.visibleTexts(filters).contains("最多浏览"));
    }

    private static java.util.List<View> rowsOf(ListView list) {
        java.util.List<View> rows = new java.util.ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            // Visible children are numbered from getFirstVisiblePosition, and a child is kept only
            // when its adapter position lies between the headers and the footers; with the first
            // visible position 0 and one header, child 0 is skipped.
            int position = list.getFirstVisiblePosition() + i;
            if (position >= list.getHeaderViewsCount() && position < list.getCount() - list.getFooterViewsCount()) {
                rows.add(list.getChildAt(i));
            }
        }
        return rows;
    }
}
