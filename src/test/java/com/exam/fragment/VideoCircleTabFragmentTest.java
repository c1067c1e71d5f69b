/*
 * Exercises the video circle feeds through VodFeed, which opens a page of VideoCircleTabFragment,
 * exposes its rows as beans and tids and re-fetches them with refresh. Each test creates fresh
 * users with Dynamics, so posts and follows from other tests cannot show up. Where the action
 * targets someone else's post, the test logs in as a user other than the author. Every click is
 * followed by waits on both the visible reaction (toast, dialog, started intent) and the server
 * state after a refresh, since results arrive asynchronously.
 */
package com.exam.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import com.umeng.socialize.ShareAction;
import com.wj.activity.message.ChatActivity;
import com.wj.activity.web.JuBaoActivity;
import com.wj.bean.VideoDynamicTopicBean;
import com.wj.customview.PullListView;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import res.R;
import testsupport.Accounts;
import testsupport.AppTest;
import testsupport.Dynamics;
import testsupport.FragmentHost;
import testsupport.Lists;
import testsupport.Login;
import testsupport.Screens;
import testsupport.ThreadPages;
import testsupport.VodFeed;
import testsupport.Waits;

/** The video circle's feeds 最新动态 and 关注动态, and what a user does with a post there. */
@RunWith(RobolectricTestRunner.class)
public class VideoCircleTabFragmentTest extends AppTest {

    @Test
    public void scrollingToTheEndLoadsTheNextPage() {
        String author = Dynamics.newUser();
        List<String> tids = new ArrayList<>();
        // 21 posts are one more than the first page of 20 asserted below, so at least one post can
        // only arrive through the next page.
        for (int i = 0; i < 21; i++) {
            tids.add(Dynamics.post(author, "第" + i + "条动态"));
        }
        Login.as(Dynamics.newUser(), Accounts.PASSWORD);
        VodFeed feed = VodFeed.open();
        assertEquals(20, feed.rows().size());

        // The scroll is driven on the PullListView that is the list's parent, the view that loads
        // more.
        Lists.scrollToEnd((PullListView) feed.list.getParent());
        Waits.until(() -> feed.rows().size() > 20);
        // containsAll checks all 21 posted tids, so a missing second page fails here.
        assertTrue(feed.tids().containsAll(tids));
    }

    @Test
    public void likeFollowMessageShareFavouriteAndReportAnotherUsersPost() {
        String author = Dynamics.newUser();
        String tid = Dynamics.postWithPictures(author, "院里的猫", Dynamics.picture("cat.png"));
        Login.as(Dynamics.newUser(), Accounts.PASSWORD);
        VodFeed feed = VodFeed.open();

        // like, as the server now holds it (the feed pulled again), then unlike
        feed.row(tid).findViewById(R.id.one_picture_comment_layout).performClick();
        // refresh re-fetches the feed, so getIsSupport reflects what the server holds rather than
        // a locally toggled row. A second click on the same layout must toggle it back to 0.
        Waits.until(() -> feed.refresh().bean(tid).getIsSupport() == 1);
        assertEquals(1, feed.bean(tid).getSupports());
        feed.row(tid).findViewById(R.id.one_picture_comment_layout).performClick();
        Waits.until(() -> feed.refresh().bean(tid).getIsSupport() == 0);

        // follow: the post now shows on 关注动态; unfollow after confirming
        feed.menu(tid, "关注TA");
        Waits.until(() -> "关注成功".equals(ShadowToast.getTextOfLatestToast()));
        // Page 1 of the same tab is the 关注动态 feed. It is refreshed until the followed author's
        // post appears.
        VodFeed following = VodFeed.page(feed.tab, 1);
        Waits.until(() -> following.refresh().tids().contains(tid));
        // Once followed, the menu item reads 已关注, and choosing it opens a confirmation before
        // unfollowing.
        feed.menu(tid, "已关注");
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Waits.until(() -> "取消关注成功".equals(ShadowToast.getTextOfLatestToast()));

        // message the author
        feed.menu(tid, "发私信");
        Intent chat = shadowOf(feed.tab.getActivity()).getNextStartedActivity();
        assertEquals(ChatActivity.class.getName(), chat.getComponent().getClassName());
        // The chat intent carries two identifiers: touid is the post's open id, and uName is the
        // author name returned by Dynamics.newUser.
        assertEquals(feed.bean(tid).getOpenId(), chat.getStringExtra("touid"));
        assertEquals(author, chat.getStringExtra("uName"));

        // share to a platform: the post's link, its picture as the thumbnail
        feed.share(tid).platforms.performItemClick(null, 0, 0);
        List<ShareAction> shares = ShareAction.getShares();
        ShareAction shared = shares.get(shares.size() - 1);
        assertEquals(feed.bean(tid).getShareLink(), shared.getWeb().toUrl());
        assertEquals(feed.bean(tid).getThumbs().get(0), shared.getWeb().getThumbImage().getUrl());

        // favourite, as the server now holds it
        feed.share(tid).action("收藏");
        Waits.until(() -> "收藏成功".equals(ShadowToast.getTextOfLatestToast()));
        // Any nonzero getIsFavid counts as favourited.
        Waits.until(() -> feed.refresh().bean(tid).getIsFavid() != 0);

        // report this post on the report screen
        feed.share(tid).action("举报");
        Intent report = shadowOf(feed.tab.getActivity()).getNextStartedActivity();
        assertEquals(JuBaoActivity.class.getName(), report.getComponent().getClassName());
        assertEquals(tid, report.getStringExtra("tid"));
        // Robolectric only records a started intent and does not launch it, so the report screen
        // is built by hand from the captured intent.
        ThreadPages.bindSession();
        ActivityController<JuBaoActivity> reporting = Robolectric.buildActivity(JuBaoActivity.class, report).setup();
        reporting.get().findViewById(R.id.btn_report_submit).performClick();
        Waits.until(reporting.get()::isFinishing);
        assertEquals("举报成功", ShadowToast.getTextOfLatestToast());
        // destroy ends the hand-built report activity's lifecycle.
        reporting.destroy();
    }

    @Test
    public void blacklistingTheAuthorHidesTheirPosts() {
        String tid = Dynamics.post(Dynamics.newUser(), "拉黑前的动态");
        Login.as(Dynamics.newUser(), Accounts.PASSWORD);
        VodFeed feed = VodFeed.open();
        // The author's open id is read from the feed bean because Dynamics.post returns only the
        // tid.
        String author = feed.bean(tid).getOpenId();

        feed.share(tid).action("加入黑名单");
        AlertDialog confirm = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(Screens.visibleTexts(confirm.getWindow().getDecorView()).contains("加入黑名单"));
        confirm.getButton(AlertDialog.BUTTON_POSITIVE).performClick();

        Waits.until(() -> "加入黑名单成功".equals(ShadowToast.getTextOfLatestToast()));
        // Rows already on screen must lose the blacklisted author's posts without a reload. The
        // refreshed feed must not return the post either.
        for (VideoDynamicTopicBean row : feed.rows()) {
            assertFalse(author.equals(row.getOpenId()));
        }
        assertFalse(feed.refresh().tids().contains(tid));
    }

    @Test
    public void ownPostIsDeletedAfterConfirming() {
        String me = Dynamics.newUser();
        String tid = Dynamics.post(me, "要删除的动态");
        Login.as(me, Accounts.PASSWORD);
        VodFeed feed = VodFeed.open();

        feed.menu(tid, "删除");
        // The confirmation is a DialogFragment tagged deletedynamic in the page's child fragment
        // manager, and its second button confirms the delete.
        Waits.until(() -> feed.page.getChildFragmentManager().findFragmentByTag("deletedynamic") != null);
        DialogFragment confirm = (DialogFragment) feed.page.getChildFragmentManager().findFragmentByTag("deletedynamic");
        confirm.getDialog().findViewById(R.id.dialog_second_button).performClick();

        Waits.until(() -> "帖子删除成功".equals(ShadowToast.getTextOfLatestToast()));
        // The post must be gone both from the current rows and from a fresh fetch.
        assertFalse(feed.tids().contains(tid));
        assertFalse(feed.refresh().tids().contains(tid));
    }

    @Test
    public void theDeleteConfirmationClosesWhenTheScreenIsRecreated() {
        String me = Dynamics.newUser();
        String tid = Dynamics.post(me, "旋转屏幕时的动态");
        Login.as(me, Accounts.PASSWORD);
        // The host is built through an ActivityController so the screen can be recreated later.
        ActivityController<FragmentHost> host = Robolectric.buildActivity(FragmentHost.class).setup();
        VideoCircleTabFragment tab = new VideoCircleTabFragment();
        host.get().getSupportFragmentManager().beginTransaction().add(R.id.fragment_container, tab).commitNow();
        VodFeed feed = VodFeed.page(tab, 0);
        Waits.until(() -> feed.tids().contains(tid));
        feed.menu(tid, "删除");
        Waits.until(() -> feed.page.getChildFragmentManager().findFragmentByTag("deletedynamic") != null);

        // After recreate the fragment instances are new, so the tab is looked up again by
        // container id. The restored delete dialog must then be dismissed rather than shown again.
        host.recreate();
        VodFeed again = VodFeed.page((VideoCircleTabFragment) host.get().getSupportFragmentManager()
                .findFragmentById(R.id.fragment_container), 0);
        Waits.until(() -> again.page.getChildFragmentManager().findFragmentByTag("deletedynamic") == null);
    }
}
