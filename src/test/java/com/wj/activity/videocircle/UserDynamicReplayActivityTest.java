/*
 * Drives the video circle feed and its reply box to check comments, replies, draft keeping, a
 * resend after the session ends, and the likers list. reply() taps a view in a post's row, takes
 * the intent the feed started for a result, keeps it in the shared request field and builds the
 * box from it. send() taps send, waits for the box to finish, requires RESULT_OK and hands that
 * result back to the feed's activity with the same request. Because request is overwritten on each
 * reply(), send() must follow the reply() that opened the same box. Posts, comments and likes by
 * other accounts are made on the server through Dynamics before the feed opens.
 */
package com.wj.activity.videocircle;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;

import com.bramerel.util.CookieUtils;
import com.wj.bean.CommentBean;
import com.wj.customview.PullListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import app.net.ApiUrls;

import res.R;
import testsupport.Accounts;
import testsupport.AppTest;
import testsupport.Dynamics;
import testsupport.Login;
import testsupport.Screens;
import testsupport.Ui;
import testsupport.VodFeed;
import testsupport.Waits;

/** Commenting on a dynamic in the video circle and replying to a comment; who liked it. */
@RunWith(RobolectricTestRunner.class)
public class UserDynamicReplayActivityTest extends AppTest {

    @Test
    public void aCommentKeepsItsDraftAndShowsUnderThePost() {
        String author = Dynamics.newUser();
        // The returned tid is how the feed row and the server bean for this post are found.
        String tid = Dynamics.post(author, "今天的猫");
        Login.as(Dynamics.newUser(), Accounts.PASSWORD);
        VodFeed feed = VodFeed.open();

        // the reply box, closed by a tap outside it: the text is kept
        UserDynamicReplayActivity box = reply(feed, tid, R.id.one_picture_actions_layout);
        ((EditText) box.findViewById(R.id.reply_input)).setText("好可爱");
        // A tap on the root layout, outside the input, closes the box; isFinishing shows it closed
        // without sending.
        box.findViewById(R.id.root_layout).performClick();
        assertTrue(box.isFinishing());

        // opened again, it holds the draft; sending posts it and the post shows it
        box = reply(feed, tid, R.id.one_picture_actions_layout);
        // The second box comes from a fresh intent, so the text can only come from a kept draft.
        assertEquals("好可爱", ((EditText) box.findViewById(R.id.reply_input)).getText().toString());
        send(feed, box);
        // The feed row shows the comment from the returned result alone, before any refresh from
        // the server.
        assertTrue(Screens.visibleTexts(feed.row(tid)).toString().contains("好可爱"));
        // The post had no comments before, so index 0 is the one just sent.
        CommentBean onServer = feed.refresh().bean(tid).getComments().get(0);
        assertEquals("好可爱", onServer.getMessage());
    }

    @Test
    public void aReplyToACommentNamesWhoseItAnswers() {
        String author = Dynamics.newUser();
        String tid = Dynamics.post(author, "求推荐猫粮");
        String fan = Dynamics.newUser();
        Dynamics.comment(fan, tid, "这个牌子不错");
        Login.as(author, Accounts.PASSWORD);
        VodFeed feed = VodFeed.open();

        // a tap on the comment line answers that comment
        UserDynamicReplayActivity box = reply(feed, tid, R.id.comment_item_text);
        // A reply opened from a comment line names the comment's author in the input hint.
        assertEquals("回复：" + fan, ((EditText) box.findViewById(R.id.reply_input)).getHint().toString());
        ((EditText) box.findViewById(R.id.reply_input)).setText("谢谢");
        send(feed, box);

        // The row text joins the replier, the word for reply, the replied user and the message,
        // for example author + 回复 + fan + ：谢谢.
        assertTrue(Screens.visibleTexts(feed.row(tid)).contains(author + "回复" + fan + "：谢谢"));
        boolean found = false;
        // The post now holds both the fan's comment and the reply, so every comment is checked
        // rather than relying on their order.
        for (CommentBean c : feed.refresh().bean(tid).getComments()) {
            found |= "谢谢".equals(c.getMessage()) && fan.equals(c.getReplyUsername());
        }
        assertTrue(found);
    }

    @Test
    public void aReplyRefusedForAnEndedSessionIsSentAgainAfterLoggingIn() {
        String tid = Dynamics.post(Dynamics.newUser(), "猫砂怎么选");
        String user = Dynamics.newUser();
        Login.as(user, Accounts.PASSWORD);
        VodFeed feed = VodFeed.open();
        UserDynamicReplayActivity box = reply(feed, tid, R.id.one_picture_actions_layout);
        ((EditText) box.findViewById(R.id.reply_input)).setText("豆腐砂");
        // With the cookies gone, the server sees no session and refuses the reply.
        CookieUtils.clearCookies(ApiUrls.baseUrl);
        // The send button is tapped directly because send() would wait for the box to finish and
        // require RESULT_OK.
        box.findViewById(R.id.send_button).performClick();
        Waits.until(() -> ShadowToast.showedToast("抱歉，您尚未登录，没有权限在该版块回帖"));

        // After logging in again, the same box with its text still in place is sent, and this time
        // it must finish with RESULT_OK.
        Login.as(user, Accounts.PASSWORD);
        send(feed, box);
        // Only the resent reply should be stored, so it is the post's first comment.
        assertEquals("豆腐砂", feed.refresh().bean(tid).getComments().get(0).getMessage());
    }

    @Test
    public void theLikersListShowsWhoLikedThePost() {
        String tid = Dynamics.post(Dynamics.newUser(), "一起晒猫");
        String first = Dynamics.newUser(), second = Dynamics.newUser();
        Dynamics.like(first, tid);
        Dynamics.like(second, tid);
        Login.as(Dynamics.newUser(), Accounts.PASSWORD);
        VodFeed feed = VodFeed.open();

        feed.row(tid).findViewById(R.id.one_picture_support_avatars_layout).performClick();
        // The tap starts the likers screen; its intent must carry this post's tid.
        Intent likers = shadowOf(feed.tab.getActivity()).getNextStartedActivity();
        assertEquals(tid, likers.getStringExtra("tid"));
        UserDynamicSupportActivity screen = Robolectric.buildActivity(UserDynamicSupportActivity.class, likers).setup().get();
        ListView list = ((PullListView) screen.findViewById(R.id.pull_list_view)).getRefreshableView();

        // Both likers must appear; their order is not checked.
        Waits.until(() -> Ui.row(list, first) != null && Ui.row(list, second) != null);
    }

    // ---- the screen

    private Intent request;

    /** Taps the row's view that opens the reply box and returns the box. */
    private UserDynamicReplayActivity reply(VodFeed feed, String tid, int view) {
        feed.row(tid).findViewById(view).performClick();
        // The box is started for a result, so the intent is read from the started-for-result
        // record and kept for send().
        request = shadowOf(feed.tab.getActivity()).getNextStartedActivityForResult().intent;
        return Robolectric.buildActivity(UserDynamicReplayActivity.class, request).setup().get();
    }

    /** Taps 发送; the feed gets the box's result as the system hands it back. */
    private void send(VodFeed feed, UserDynamicReplayActivity box) {
        box.findViewById(R.id.send_button).performClick();
        Waits.until(box::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(box).getResultCode());
        // receiveResult hands the box's code and data back to the feed's activity, paired with the
        // request that started it.
        shadowOf(feed.tab.getActivity()).receiveResult(request, shadowOf(box).getResultCode(), shadowOf(box).getResultIntent());
    }
}
