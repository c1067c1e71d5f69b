/*
 * Drives the thread page, WebDetailActivity, through paging, likes, favourites, rewards, its
 * overflow menu, page scripts and link taps. Each test calls consentGiven first, builds its thread
 * through the test server or the app's HTTP helpers, and opens the page through ThreadPages.open
 * with the intent from thread. Each effect is checked in the UI (text views, the latest dialog,
 * toasts, started intents) and again by querying the server as the relevant user. Asynchronous
 * results are polled with Waits.until before any assertion on them.
 */
package com.wj.activity.web;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.bramerel.util.HttpUtil;
import com.bramerel.util.RewardDialog;
import com.bramerel.util.UserSession;
import com.wj.activity.post.ImagePagerActivity;

import java.util.ArrayList;
import java.util.LinkedHashMap;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import app.net.ApiUrls;
import res.R;
import testsupport.Accounts;
import testsupport.AppTest;
import testsupport.Dynamics;
import testsupport.Login;
import testsupport.Screens;
import testsupport.TestServer;
import testsupport.ThreadPages;
import testsupport.Waits;

@RunWith(RobolectricTestRunner.class)
public class WebDetailActivityTest extends AppTest {

    /**
     * The page takes the thread id as the "tid" string extra.
     */
    private static Intent thread(String tid) {
        return new Intent(RuntimeEnvironment.getApplication(), WebDetailActivity.class).putExtra("tid", tid);
    }

    /**
     * Server replies carry the new thread's id at Variables.tid; a reply without it makes the JSON
     * calls throw.
     */
    private static String tid(String reply) throws Exception {
        return new JSONObject(reply).getJSONObject("Variables").getString("tid");
    }

    private static String newThread(String user, String subject) throws Exception {
        // The message is the subject plus a fixed suffix, so each thread's body differs whenever
        // its subject does.
        return tid(TestServer.get().actAs(user, "module=newthread&fid=2&topicsubmit=yes", "subject", subject, "message", subject + "的正文"));
    }

    private static String server(String user, String query) throws Exception {
        return TestServer.get().actAs(user, query);
    }

    /**
     * Gives an empty list when no dialog exists or the latest one is no longer showing, so a wait
     * on dialog text neither hits null nor matches a closed dialog.
     */
    private static java.util.List<String> dialogTexts() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        return dialog == null || !dialog.isShowing() ? new ArrayList<>() : Screens.visibleTexts(dialog.getWindow().getDecorView());
    }

    private static String clipboard() {
        ClipboardManager clipboard = (ClipboardManager) RuntimeEnvironment.getApplication().getSystemService(Context.CLIPBOARD_SERVICE);
        // Assumes a clip has been set; the first item's text is the copied string.
        return clipboard.getPrimaryClip().getItemAt(0).getText().toString();
    }

    /**
     * Opens the popup from the title bar's right button and clicks the ActionItem whose title
     * equals item exactly, failing with AssertionError when none matches.
     */
    private static void menu(WebDetailActivity screen, String item) {
        screen.findViewById(R.id.bar_right_btn).performClick();
        // The popup's content view is taken to be the ListView of ActionItems.
        ListView items = (ListView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        for (int i = 0; i < items.getAdapter().getCount(); i++) {
            if (String.valueOf(((com.wj.bean.ActionItem) items.getAdapter().getItem(i)).mTitle).equals(item)) {
                items.performItemClick(null, i, i);
                return;
            }
        }
        throw new AssertionError("no menu item " + item);
    }

    @Test
    public void aThreadPagesLikesAndIsFavouritedAndUnfavourited() throws Exception {
        consentGiven();
        String tid = newThread("admin", "两页的帖子");
        // Together with the opening post, 21 replies push the thread onto a second page, which the
        // "/2页" total below confirms.
        for (int i = 1; i <= 21; i++) {
            TestServer.get().actAs("admin", "module=sendreply&tid=" + tid + "&replysubmit=yes", "message", "第" + i + "楼的回复");
        }
        Login.as("test", "123456");
        WebDetailActivity screen = ThreadPages.open(thread(tid));
        WebView web = ThreadPages.webView(screen);
        Waits.until(() -> "/2页".equals(((TextView) screen.findViewById(R.id.total_page)).getText().toString()));
        // Reply 21 is absent from page one, so finding it after the jump proves page two was
        // loaded.
        assertFalse(ThreadPages.html(web).contains("第21楼的回复"));

        screen.findViewById(R.id.page_jump_layout).performClick();
        ((EditText) screen.findViewById(R.id.page_input)).setText("2");
        screen.findViewById(R.id.confirm_btn).performClick();
        // The page number comes from page_input; after confirm_btn the reloaded HTML must hold
        // reply 21 and current_page must read "2".
        assertTrue(ThreadPages.load(web).contains("第21楼的回复"));
        assertEquals("2", ((TextView) screen.findViewById(R.id.current_page)).getText().toString());

        screen.findViewById(R.id.support).performClick();
        // The like is finished by a script in the WebView, so it runs before the server is asked
        // whether test supports the thread.
        ThreadPages.runScript(web);
        assertTrue(server("test", "module=viewthread&tid=" + tid).contains("\"issupport\":\"1\""));

        screen.findViewById(R.id.collect).performClick();
        // collect toggles: the first press adds the favourite, shows "收藏成功" and relabels the
        // button "已收藏".
        Waits.until(() -> dialogTexts().contains("收藏成功"));
        // The trailing comma keeps a shorter tid from matching inside a longer one, e.g. tid 12
        // against "tid":123.
        assertTrue(server("test", "module=myfavthread").contains("\"tid\":" + tid + ","));
        assertEquals("已收藏", ((TextView) screen.findViewById(R.id.collect)).getText().toString());

        ShadowDialog.getLatestDialog().dismiss();
        // A second press on the same button removes the favourite, shown by "已取消收藏" and confirmed
        // on the server.
        screen.findViewById(R.id.collect).performClick();
        Waits.until(() -> dialogTexts().contains("已取消收藏"));
        assertFalse(server("test", "module=myfavthread").contains("\"tid\":" + tid + ","));
    }

    @Test
    public void rewardingTheAuthorPaysThemFromTheReadersCoins() throws Exception {
        consentGiven();
        String tid = newThread("admin", "值得打赏的帖子");
        // The author's balance is read first, so the check below compares a difference rather than
        // a fixed amount.
        int authorCoins = Accounts.coins("admin");
        String reader = Accounts.withCoins(10);
        Login.as(reader, Accounts.PASSWORD);
        WebDetailActivity screen = ThreadPages.open(thread(tid));
        WebView web = ThreadPages.webView(screen);

        assertTrue(ThreadPages.tap(web, ThreadPages.link(web, "app://reward?")));
        ThreadPages.runScript(web);
        Dialog reward = RewardDialog.dialog;
        assertTrue(Screens.visibleTexts(reward.getWindow().getDecorView()).contains("赏给:  admin"));
        // i_tv_three picks the amount, and the balances below show it is 3 coins: the reader goes
        // from 10 to 7 and the author gains 3.
        reward.findViewById(R.id.i_tv_three).performClick();
        reward.findViewById(R.id.reward_confirm).performClick();

        Waits.until(() -> dialogTexts().contains("打赏成功"));
        assertEquals(7, Accounts.coins(reader));
        assertEquals(authorCoins + 3, Accounts.coins("admin"));
    }

    @Test
    public void theMenuCopiesTheLinkReportsAndDeletesTheAuthorsOwnThread() throws Exception {
        consentGiven();
        // The user is logged in as the thread's author, whose menu offers "删除主题".
        Login.as("admin", "admin123");
        String tid = newThread("admin", "要删除的帖子");
        WebDetailActivity screen = ThreadPages.open(thread(tid));

        menu(screen, "复制链接");
        // The copied link ends with the viewthread query for this tid, and a "链接已复制" toast
        // confirms the copy.
        assertTrue(clipboard().endsWith("module=viewthread&tid=" + tid));
        assertEquals("链接已复制", ShadowToast.getTextOfLatestToast());

        menu(screen, "举报");
        // "举报" starts JuBaoActivity and passes the thread's tid as the "tid" extra.
        Intent report = shadowOf(screen).getNextStartedActivity();
        assertEquals(JuBaoActivity.class.getName(), report.getComponent().getClassName());
        assertEquals(tid, report.getStringExtra("tid"));

        menu(screen, "删除主题");
        // The delete reports back only through an asynchronous toast; afterwards the server says
        // the thread no longer exists.
        Waits.until(() -> "操作成功".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(server("admin", "module=viewthread&tid=" + tid).contains("指定的主题不存在或已被删除"));
    }

    @Test
    public void pageScriptsShowTheUserCopyTextAndPicturesOpenTheViewer() throws Exception {
        consentGiven();
        Login.as("test", "123456");
        // The upload reply is '|'-separated, and its third field is the attachment id used in the
        // attachnew[id] form key.
        String picture = HttpUtil.uploadFile(ApiUrls.forumUploadUrl + "2", RuntimeEnvironment.getApplication(), Dynamics.picture("p.png"));
        LinkedHashMap<String, String> form = new LinkedHashMap<>();
        form.put("subject", "带图的帖子");
        form.put("message", "看这张图");
        form.put("attachnew[" + picture.split("\\|")[2] + "]", "");
        // The session's form hash goes with the form, and the LinkedHashMap sends the fields in
        // insertion order.
        form.put("formhash", UserSession.getFormHash());
        String tid = tid(HttpUtil.postForm(ApiUrls.newThreadSubmitUrl + "2&topicsubmit=yes", form, RuntimeEnvironment.getApplication()));
        WebDetailActivity screen = ThreadPages.open(thread(tid));
        WebView web = ThreadPages.webView(screen);
        // A page script shows the logged-in user as "当前用户：test".
        assertEquals("当前用户：test", ThreadPages.shownUser(web));

        ThreadPages.copy(web, "看这张图");
        assertEquals("看这张图", clipboard());

        String pic = ThreadPages.link(web, "app://pic:");
        assertTrue(ThreadPages.tap(web, pic));
        Intent viewer = shadowOf(screen).getNextStartedActivity();
        assertEquals(ImagePagerActivity.class.getName(), viewer.getComponent().getClassName());
        assertEquals(pic.substring("app://pic:".length()), viewer.getStringArrayListExtra("image_urls").get(0));
        assertEquals(0, viewer.getIntExtra("image_index", -1));
    }

    @Test
    public void aForumLinkWithNoThreadIdAndALinkToAReplyOnPageTwoAreTappedWithoutACrash() throws Exception {
        consentGiven();
        // The forum link has no tid, and the reply link points at page 2 with a #pid5 anchor.
        String forum = ApiUrls.baseUrl + "/forum.html";
        String reply = ApiUrls.baseUrl + ApiUrls.viewThreadQuery + "&tid=1&page=2#pid5";
        String tid = tid(TestServer.get().actAs("admin", "module=newthread&fid=2&topicsubmit=yes",
                "subject", "带链接的帖子", "message", "论坛首页 " + forum + " 第二页的回复 " + reply));
        WebDetailActivity screen = ThreadPages.open(thread(tid));
        WebView web = ThreadPages.webView(screen);

        assertTrue(ThreadPages.tap(web, ThreadPages.link(web, forum)));
        // Tapping the forum link starts no activity and does not crash.
        assertNull(shadowOf(screen).getNextStartedActivity());

        ThreadPages.tap(web, ThreadPages.link(web, reply));
        // The reply link loads in the same WebView, with its page and anchor unchanged.
        assertEquals(reply, shadowOf(web).getLastLoadedUrl());
    }
}
