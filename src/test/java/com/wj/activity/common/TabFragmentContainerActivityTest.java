/*
 * Robolectric tests that open TabFragmentContainerActivity through a route intent or a "type"
 * extra, wait for its pull-to-refresh thread list to fill from the test server, and check that
 * tapping a row starts WebDetailActivity carrying the thread's tid. The helpers work as a chain:
 * open builds the screen, list unwraps the inner ListView of the PullListView with the given id,
 * and assertOpensThread takes the activity that the tap started. The weekly-question test also
 * checks the list order against the server. It seeds typed and untyped threads, reads the server's
 * own views-ordered list and compares it with the first row after the "最多浏览" tag reloads the list.
 */
package com.wj.activity.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.ViewGroup;
import android.widget.ListView;

import com.wj.activity.web.WebDetailActivity;
import com.wj.customview.PullListView;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import res.R;
import testsupport.AppTest;
import testsupport.Routes;
import testsupport.Screens;
import testsupport.TestServer;
import testsupport.Ui;
import testsupport.Waits;

@RunWith(RobolectricTestRunner.class)
public class TabFragmentContainerActivityTest extends AppTest {

    /**
     * setup() runs the full lifecycle up to a visible activity, so fragments and their list views
     * exist before the test looks them up.
     */
    private static TabFragmentContainerActivity open(Intent intent) {
        return Robolectric.buildActivity(TabFragmentContainerActivity.class, intent).setup().get();
    }

    private static ListView list(TabFragmentContainerActivity screen, int id) {
        // The cast fails if the id is not a PullListView; the returned ListView counts header rows
        // in its adapter positions.
        return ((PullListView) screen.findViewById(id)).getRefreshableView();
    }

    private static void assertOpensThread(TabFragmentContainerActivity screen, String tid) {
        // getNextStartedActivity removes the intent from the shadow's queue, so each call checks a
        // new start; if nothing was started it returns null and the next line throws.
        Intent next = shadowOf(screen).getNextStartedActivity();
        assertEquals(WebDetailActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(tid, next.getStringExtra("tid"));
    }

    @Test
    public void latestThreadsRouteListsTheNewestThreadAndOpensIt() throws Exception {
        String tid = NormalPostsListActivityTest.post("admin", "最新的讨论");
        TabFragmentContainerActivity screen = open(Routes.open("forum", "latestPostList"));
        ListView list = list(screen, R.id.latest_list_view);
        // The list fills asynchronously from the server, so the test waits for the row text before
        // clicking.
        Waits.until(() -> Screens.visibleTexts(list).contains("最新的讨论"));

        Ui.row(list, "最新的讨论").performClick();
        assertOpensThread(screen, tid);
    }

    /** A thread of 综合讨论 typed 提问 (typeid 2); returns its tid. */
    private static String question(String subject) throws Exception {
        String reply = TestServer.get().actAs("admin", "module=newthread&fid=2&topicsubmit=yes",
                "subject", subject, "message", subject + " 正文", "typeid", "2");
        // If the reply has no Variables object the JSONException propagates and fails the calling
        // test.
        return new JSONObject(reply).getJSONObject("Variables").getString("tid");
    }

    @Test
    public void weeklyQuestionTagsReloadTheListInTheirOrder() throws Exception {
        String read = question("本周问题：多看");
        question("本周问题：新发");
        // An untyped thread, used to check that the weekly list filters by type.
        NormalPostsListActivityTest.post("admin", "不是提问的帖子");
        // Fifty views by another account make the older question outrank the newer one when the
        // list is ordered by views.
        for (int i = 0; i < 50; i++) TestServer.get().actAs("test", "module=viewthread&tid=" + read);
        TabFragmentContainerActivity screen = open(Routes.open("tool", "weeklyqa"));
        ListView list = list(screen, R.id.forumPosts_pullLV);
        Waits.until(() -> Screens.visibleTexts(list).contains("本周问题：新发"));
        assertFalse(Screens.visibleTexts(list).contains("不是提问的帖子"));
        assertEquals("每周一问", screen.titleView.getText().toString());
        // The expected top subject comes from the server's own views-ordered question list,
        // element 0, so the test follows server ordering rather than a fixed title.
        String mostRead = new JSONObject(TestServer.get().actAs("test", "module=forumdisplay&fid=question&orderby=views"))
                .getJSONObject("Variables").getJSONArray("list").getJSONObject(0).getString("subject");

        ViewGroup tags = screen.findViewById(R.id.tab_flexboxLayout);
        // Clicks every tag whose texts include "最多浏览"; if none matches, nothing is clicked and the
        // wait below never succeeds.
        for (int i = 0; i < tags.getChildCount(); i++) {
            if (Screens.visibleTexts(tags.getChildAt(i)).contains("最多浏览")) tags.getChildAt(i).performClick();
        }
        // The first data row sits at position getHeaderViewsCount(); with one header that is
        // position 1, and getView with a null convertView inflates it fresh for reading.
        Waits.until(() -> list.getAdapter().getCount() > list.getHeaderViewsCount()
                && Screens.visibleTexts(list.getAdapter().getView(list.getHeaderViewsCount(), null, list)).contains(mostRead));
        // The reordered row may not be laid out yet when the adapter already holds it, so the test
        // waits again before tapping it.
        Waits.until(() -> Screens.visibleTexts(list).contains("本周问题：多看"));
        Ui.row(list, "本周问题：多看").performClick();
        assertOpensThread(screen, read);
    }

    @Test
    public void digestListShowsTheDigestThreadsAndOpensOne() {
        // Uses an explicit intent with type "digest" instead of a route, so the screen is chosen
        // by the extra alone.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), TabFragmentContainerActivity.class)
                .putExtra("type", "digest").putExtra("title", "精华");
        TabFragmentContainerActivity screen = open(intent);
        ListView list = list(screen, R.id.pull_list_view);
        Waits.until(() -> Screens.visibleTexts(list).contains("欢迎来到论坛"));

        Ui.row(list, "欢迎来到论坛").performClick();
        // The seeded thread "欢迎来到论坛" is expected to carry tid "1".
        assertOpensThread(screen, "1");
    }
}
