/*
 * Tests another user's space in PeopleInfoActivity, built by hand with the uid and name extras.
 * author makes a fresh user with one thread through MyFansActivityTest.act. openSpace waits for
 * that thread's subject, so the space has loaded before any check. One test toggles follow and
 * opens a chat; the other sets up a reply and a follow beforehand and checks the fans and replies
 * tabs.
 */
package com.wj.activity.common;

import static com.wj.activity.user.MyFansActivityTest.act;
import static com.wj.activity.user.MyFansActivityTest.uid;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.Button;

import com.wj.activity.message.NewChatActivity;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import res.R;
import testsupport.Accounts;
import testsupport.AppTest;
import testsupport.Login;
import testsupport.Screens;
import testsupport.Waits;

/** Another user's space. Nothing in the app starts it (user rows open the Flutter dashboard), so it is opened with the extras it reads. */
@RunWith(RobolectricTestRunner.class)
public class PeopleInfoActivityTest extends AppTest {

    /** A new user with one thread; returns the name. */
    private static String author() {
        // An account with no coins is enough here, since nothing is paid.
        String name = Accounts.withCoins(0);
        act(name, "module=newthread&fid=2&topicsubmit=yes", "subject", name + "的帖子", "message", "正文");
        return name;
    }

    private static PeopleInfoActivity openSpace(String name) {
        // The uid is looked up from the name, so both extras name the same account.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PeopleInfoActivity.class)
                .putExtra("uid", uid(name)).putExtra("name", name);
        PeopleInfoActivity screen = Robolectric.buildActivity(PeopleInfoActivity.class, intent).setup().get();
        Waits.until(() -> texts(screen).contains(name + "的帖子"));
        return screen;
    }

    private static List<String> texts(PeopleInfoActivity screen) {
        return Screens.visibleTexts(screen.getWindow().getDecorView());
    }

    @Test
    public void spaceShowsProfileAndThreadsFollowsUnfollowsAndMessages() {
        String other = author();
        Login.as(Accounts.withCoins(0), Accounts.PASSWORD);

        PeopleInfoActivity screen = openSpace(other);
        // A new account must show Lv1| as its level label.
        assertTrue(texts(screen).contains("Lv1|"));
        Button followButton = screen.findViewById(R.id.bottom_follow);
        assertEquals("关注", followButton.getText().toString());
        followButton.performClick();
        Waits.until(() -> "已关注".equals(followButton.getText().toString()));
        // Unfollowing asks for confirmation, so the positive button must be clicked before the
        // label returns to 关注.
        followButton.performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Waits.until(() -> "关注".equals(followButton.getText().toString()));

        screen.findViewById(R.id.message_ta).performClick();
        Intent chat = shadowOf(screen).getNextStartedActivity();
        assertEquals(NewChatActivity.class.getName(), chat.getComponent().getClassName());
        // The chat intent must carry the space owner's uid as touid.
        assertEquals(uid(other), chat.getStringExtra("touid"));
    }

    @Test
    public void fansAndRepliesTabsListThem() {
        String other = author();
        // The author replies to thread 1, so the replies tab has an entry to list.
        act(other, "module=sendreply&tid=1&replysubmit=yes", "message", other + "的回复");
        String me = Accounts.withCoins(0);
        // me follows other on the server before logging in, so me must appear in other's fans tab.
        act(me, "module=follow&op=add", "fuid", uid(other));
        Login.as(me, Accounts.PASSWORD);

        PeopleInfoActivity screen = openSpace(other);
        screen.findViewById(R.id.space_fans_tab).performClick();
        Waits.until(() -> texts(screen).contains(me));
        screen.findViewById(R.id.space_reply_tab).performClick();
        Waits.until(() -> texts(screen).contains(other + "的回复"));
    }
}
