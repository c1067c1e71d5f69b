/*
 * Tests the following list. Accounts are created through Accounts and linked by act calls that
 * follow another user's uid on the server; then the first user logs in and MyAttenationActivity is
 * opened by route. One test unfollows through the confirm dialog and checks both the button and
 * the server's follow list. The other follows 25 users and checks that paging after a
 * pull-to-refresh neither drops nor repeats anyone.
 */
package com.wj.activity.user;

import static com.wj.activity.user.MyFansActivityTest.act;
import static com.wj.activity.user.MyFansActivityTest.uid;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static testsupport.Ui.row;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.widget.Adapter;
import android.widget.Button;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;

import com.bramerel.util.HttpUtil;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.wj.bean.SubscriptionBean;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import app.net.ApiUrls;
import res.R;
import testsupport.Accounts;
import testsupport.AppTest;
import testsupport.Lists;
import testsupport.Login;
import testsupport.Routes;
import testsupport.Waits;

@RunWith(RobolectricTestRunner.class)
public class MyAttenationActivityTest extends AppTest {

    @Test
    public void followsListShowsWhomIFollowAndUnfollowsAfterConfirming() {
        String me = Accounts.withCoins(0);
        String followed = Accounts.withCoins(0);
        // The follow is made on the server before login, so the list's first load already contains
        // the followed user.
        act(me, "module=follow&op=add", "fuid", uid(followed));
        Login.as(me, Accounts.PASSWORD);

        MyAttenationActivity screen = Robolectric.buildActivity(MyAttenationActivity.class,
                Routes.open("user", "following")).setup().get();
        ListView list = ((PullToRefreshListView) screen.findViewById(R.id.attentionList)).getRefreshableView();
        Waits.until(() -> row(list, followed) != null);

        Button button = row(list, followed).findViewById(R.id.sub_follow);
        assertEquals("已关注", button.getText().toString());
        button.performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Waits.until(() -> "关注".equals(button.getText().toString()));
        assertEquals("已取消关注", ShadowToast.getTextOfLatestToast());
        String following = HttpUtil.getWithCookie(ApiUrls.myFollowUrl + 1, screen);
        assertFalse(following, following.contains("\"username\":\"" + followed + "\""));
    }

    @Test
    public void afterARefreshLoadingMoreShowsEveryFollowedUserOnce() {
        String me = Accounts.withCoins(0);
        List<String> followed = new ArrayList<>();
        // Each new account is followed right after it is created, so the followed list is in the
        // same order as the follows.
        for (int i = 0; i < 25; i++) {
            followed.add(Accounts.withCoins(0));
            act(me, "module=follow&op=add", "fuid", uid(followed.get(i)));
        }
        Login.as(me, Accounts.PASSWORD);
        MyAttenationActivity screen = Robolectric.buildActivity(MyAttenationActivity.class,
                Routes.open("user", "following")).setup().get();
        PullToRefreshListView pull = screen.findViewById(R.id.attentionList);
        ListView list = pull.getRefreshableView();
        Waits.until(() -> list.getAdapter() != null);
        // The ListView wraps the list's adapter in a HeaderViewListAdapter because of the
        // pull-to-refresh header, so the counts below read the wrapped adapter that holds the
        // SubscriptionBean rows.
        Adapter users = ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
        Lists.scrollToEnd(pull);
        // With 25 follows, scrolling to the end loads a second page. Because a refresh is then
        // expected to leave 20 rows, the first page holds 20 and the second holds the other 5.
        Waits.until(() -> users.getCount() == 25);

        pull.setRefreshing();
        // The refresh must replace the rows with the first page rather than append to them; the
        // next load then has to continue from page two, not repeat page one.
        Waits.until(() -> users.getCount() == 20);
        Lists.scrollToEnd(pull);
        // The load has come back: rows were added, or the page was empty and the empty view set.
        Waits.until(() -> users.getCount() > 20 || list.getEmptyView() != null);
        List<String> shown = new ArrayList<>();
        for (int i = 0; i < users.getCount(); i++) {
            shown.add(((SubscriptionBean) users.getItem(i)).getUsername());
        }
        // Comparing with the list in follow order checks the order as well as the content: exactly
        // 25 names, with none repeated from the refreshed first page.
        assertEquals(followed, shown);
    }
}
