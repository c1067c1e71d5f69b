/*
 * Checks the my-replies screen, with replies posted through act before login so the list loads
 * them on its first fetch. One test finds the row by its message, checks the date format, and
 * checks that tapping it opens WebDetailActivity with the thread id and the pid the server
 * returned. The other posts eleven replies and checks that tapping the extra footer row opens
 * nothing.
 */
package com.wj.activity.user;

import static com.wj.activity.user.MyFansActivityTest.act;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static testsupport.Ui.row;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.wj.activity.web.WebDetailActivity;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import res.R;
import testsupport.Accounts;
import testsupport.AppTest;
import testsupport.Login;
import testsupport.Routes;
import testsupport.Waits;

@RunWith(RobolectricTestRunner.class)
public class MyReplyActivityTest extends AppTest {

    @Test
    public void myRepliesListMyReplyAndOpenItsPost() throws Exception {
        String me = Accounts.withCoins(0);
        String message = me + "的回复";
        String sent = act(me, "module=sendreply&tid=1&replysubmit=yes", "message", message);
        // The pid comes from the send response; the detail intent must carry this same pid for the
        // tap to open this reply.
        String pid = new JSONObject(sent).getJSONObject("Variables").getString("pid");
        Login.as(me, Accounts.PASSWORD);

        MyReplyActivity screen = Robolectric.buildActivity(MyReplyActivity.class, Routes.open("user", "reply")).setup().get();
        ListView list = ((PullToRefreshListView) screen.findViewById(R.id.lv_reply_mine)).getRefreshableView();
        Waits.until(() -> row(list, message) != null);

        View mine = row(list, message);
        String shown = ((android.widget.TextView) mine.findViewById(R.id.tv_reply_date)).getText().toString();
        // The date must be formatted as a four-digit year, then two-digit month, day, hour and
        // minute, so a raw timestamp in the row would fail.
        assertTrue(shown, shown.matches("\\d{4}-\\d{2}-\\d{2} \\d{2}:\\d{2}"));
        // performItemClick takes the adapter position, which counts the header row, and
        // getPositionForView supplies it.
        list.performItemClick(mine, list.getPositionForView(mine), 0);
        Intent detail = shadowOf(screen).getNextStartedActivity();
        assertEquals(WebDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals("1", detail.getStringExtra("tid"));
        assertEquals(pid, detail.getStringExtra("pid"));
    }

    @Test
    public void tappingTheLoadMoreRowUnderElevenRepliesOpensNothing() throws Exception {
        String me = Accounts.withCoins(0);
        // Each reply goes to its own thread, newly posted as admin, so the eleven replies become
        // eleven separate rows.
        for (int i = 1; i <= 11; i++) {
            String tid = new JSONObject(act("admin", "module=newthread&fid=2&topicsubmit=yes", "subject", "第" + i + "个帖子",
                    "message", "正文")).getJSONObject("Variables").getString("tid");
            act(me, "module=sendreply&tid=" + tid + "&replysubmit=yes", "message", me + "的第" + i + "条回复");
        }
        Login.as(me, Accounts.PASSWORD);

        MyReplyActivity screen = Robolectric.buildActivity(MyReplyActivity.class, Routes.open("user", "reply")).setup().get();
        ListView list = ((PullToRefreshListView) screen.findViewById(R.id.lv_reply_mine)).getRefreshableView();
        // Waiting for exactly one footer view tells the test that the load-more row is in place.
        Waits.until(() -> list.getFooterViewsCount() == 1);
        // One header, 11 replies and one footer give 13 rows, so the last position, 12, is the
        // load-more row.
        assertEquals(1 + 11 + 1, list.getCount());

        // A null view is passed; a click on the footer position must start no activity at all.
        list.performItemClick(null, list.getCount() - 1, 0);
        assertNull(shadowOf(screen).getNextStartedActivity());
    }
}
