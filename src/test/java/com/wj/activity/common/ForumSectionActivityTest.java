/*
 * Checks the forum board screen. The community grid starts ForumSectionActivity, which lists a
 * board's threads in a PullListView, filters them by thread type through tabs in tab_flexbox, and
 * opens a tapped thread in WebDetailActivity by tid. A second test feeds TabAdapter a parsed page
 * directly, to check that a recycled row view resets its digest icon. Threads are created on the
 * server before the screen loads, so the first fetch already holds them.
 */
package com.wj.activity.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.bramerel.util.JsonParser2;
import com.wj.activity.web.WebDetailActivity;
import com.wj.adapter.TabAdapter;
import com.wj.customview.PullListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import res.R;
import testsupport.AppTest;
import testsupport.Community;
import testsupport.Screens;
import testsupport.TestServer;
import testsupport.Ui;
import testsupport.Waits;

@RunWith(RobolectricTestRunner.class)
public class ForumSectionActivityTest extends AppTest {

    /**
     * Depth-first search for the first TextView whose text equals text exactly. It returns null
     * when none matches, so a caller chaining performClick gets a NullPointerException if the
     * label is missing.
     */
    private static TextView textView(View root, String text) {
        if (root instanceof TextView && text.equals(((TextView) root).getText().toString())) return (TextView) root;
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                TextView found = textView(((ViewGroup) root).getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }

    @Test
    public void boardFromTheCommunityGridListsItsThreadsFiltersByTypeAndOpensOne() throws Exception {
        consentGiven();
        // The thread is posted with typeid 2, and it must still be listed after the 提问 filter
        // below.
        String asked = TestServer.get().actAs("test", "module=newthread&fid=2&topicsubmit=yes",
                "subject", "一个提问", "message", "请教一个问题", "typeid", "2");
        TabFragmentContainerActivity community = Community.open();
        Community.board(community, "综合讨论").performClick();
        Intent intent = shadowOf(community).getNextStartedActivity();
        assertEquals(ForumSectionActivity.class.getName(), intent.getComponent().getClassName());

        ForumSectionActivity screen = Robolectric.buildActivity(ForumSectionActivity.class, intent).setup().get();
        ListView list = ((PullListView) screen.findViewById(R.id.post_list_view)).getRefreshableView();
        Waits.until(() -> Screens.visibleTexts(list).contains("一个提问"));
        assertEquals("综合讨论", screen.titleView.getText().toString());
        assertTrue(Screens.visibleTexts(list).contains("欢迎来到论坛"));

        // This thread has no typeid, so the 提问 filter must leave it out.
        NormalPostsListActivityTest.post("admin", "一条经验");
        ViewGroup tabs = screen.findViewById(R.id.tab_flexbox);
        textView(tabs, "提问").performClick();
        // The filter counts as applied once the welcome thread drops out of the list.
        Waits.until(() -> !Screens.visibleTexts(list).contains("欢迎来到论坛"));
        assertFalse(Screens.visibleTexts(list).contains("一条经验"));

        Ui.row(list, "一个提问").performClick();
        Intent next = shadowOf(screen).getNextStartedActivity();
        assertEquals(WebDetailActivity.class.getName(), next.getComponent().getClassName());
        // The expected tid is read from the server's reply under Variables.tid.
        assertEquals(new org.json.JSONObject(asked).getJSONObject("Variables").getString("tid"), next.getStringExtra("tid"));
    }

    @Test
    public void aRowRecycledFromADigestPostHidesTheDigestIconForAPostWithoutDigest() throws Exception {
        consentGiven();
        TabFragmentContainerActivity community = Community.open();
        Community.board(community, "综合讨论").performClick();
        ForumSectionActivity screen = Ui.next(community, ForumSectionActivity.class);
        ListView list = ((PullListView) screen.findViewById(R.id.post_list_view)).getRefreshableView();
        Waits.until(() -> Screens.visibleTexts(list).contains("欢迎来到论坛"));
        // The pull list wraps its adapter in a HeaderViewListAdapter, so the inner TabAdapter is
        // unwrapped to feed it data directly.
        TabAdapter adapter = (TabAdapter) ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
        // A page whose second post, like the first a text-only row, comes without a digest field.
        adapter.setData(JsonParser2.parsePostList("{\"Variables\":{\"list\":["
                + "{\"tid\":\"101\",\"fid\":\"2\",\"subject\":\"精华帖\",\"digest\":\"1\"},"
                + "{\"tid\":\"102\",\"fid\":\"2\",\"subject\":\"普通帖\"}]}}"));

        // Row 0 is created fresh and shows the digest icon. That same view is then passed as
        // convertView for row 1, which has no digest field. The icon must be set to GONE rather
        // than stay visible from the previous post.
        View row = adapter.getView(0, null, list);
        assertEquals(View.VISIBLE, row.findViewById(R.id.tab_text_digest).getVisibility());
        View recycled = adapter.getView(1, row, list);
        assertTrue(Screens.visibleTexts(recycled).contains("普通帖"));
        assertEquals(View.GONE, recycled.findViewById(R.id.tab_text_digest).getVisibility());
    }
}
