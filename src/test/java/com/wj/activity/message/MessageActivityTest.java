/*
 * Robolectric tests for MessageActivity, whose list lives in the static field
 * InfosFragment.infosList. open waits until that field and its adapter are set, list reads it, and
 * row finds the adapter row for a bean type and optional title. One test checks the unread badges,
 * the screen each row type opens and deleting a conversation. The other recreates the screen and
 * checks that it keeps one list fragment.
 */
package com.wj.activity.message;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.exam.fragment.InfosFragment;
import com.wj.bean.InfosBean;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.LinkedHashMap;
import java.util.Map;

import res.R;
import testsupport.AppTest;
import testsupport.Login;
import testsupport.Screens;
import testsupport.TestServer;
import testsupport.Waits;

@RunWith(RobolectricTestRunner.class)
public class MessageActivityTest extends AppTest {

    private static MessageActivity open() {
        MessageActivity screen = Robolectric.buildActivity(MessageActivity.class).setup().get();
        // The static field is shared by every instance, so the wait can pass on a list left by an
        // earlier screen unless the field is cleared first.
        Waits.until(() -> InfosFragment.infosList != null && InfosFragment.infosList.getRefreshableView().getAdapter() != null);
        return screen;
    }

    private static ListView list() {
        return InfosFragment.infosList.getRefreshableView();
    }

    /** The row whose bean has this type (and, for conversations, this title). */
    private static View row(String type, String title) {
        ListAdapter adapter = list().getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            InfosBean bean = (InfosBean) adapter.getItem(i);
            // A null title matches any row of the type, and null beans are skipped; the first
            // matching row wins.
            if (bean != null && bean.getType().equals(type) && (title == null || title.equals(bean.getTitle()))) {
                // getView with a null convertView inflates a new row for reading and clicking,
                // separate from the row on screen.
                return adapter.getView(i, null, list());
            }
        }
        return null;
    }

    @Test
    public void showsUnreadCountsOpensEachListAndDeletesAConversation() throws Exception {
        String uid = Login.as("test", "123456");
        TestServer.get().actAs("admin", "module=sendpm&touid=" + uid, "message", "消息中心的私信");
        // Both the message and the follow happen before the screen opens, so they arrive in its
        // first load.
        TestServer.get().actAs("admin", "module=follow&op=add&fuid=" + uid);
        MessageActivity screen = open();

        View pm = row("pm", "admin");
        assertTrue(Screens.visibleTexts(pm).contains("消息中心的私信"));
        // The badge on the conversation row must show a count other than "0".
        assertFalse("0".equals(((TextView) pm.findViewById(R.id.ir_smallBadage)).getText().toString()));
        assertEquals(View.VISIBLE, row("system", null).findViewById(R.id.ir_smallBadage).getVisibility());

        // LinkedHashMap keeps the order of insertion, so rows are clicked and started activities
        // checked in this order, with pm last.
        Map<String, Class<?>> opens = new LinkedHashMap<>();
        opens.put("subscribe", MySubActivity.class);
        opens.put("comment", HuifuRemindActivity.class);
        opens.put("system", SystemMessageActivity.class);
        opens.put("activity", ActivityNotificationActivity.class);
        opens.put("announce", AnnouncementActivity.class);
        opens.put("support", SupportActivity.class);
        opens.put("pm", NewChatActivity.class);
        for (Map.Entry<String, Class<?>> e : opens.entrySet()) {
            row(e.getKey(), null).performClick();
            Intent next = shadowOf(screen).getNextStartedActivity();
            // The type key is the assertion message, so a failure names the row that opened the
            // wrong screen.
            assertEquals(e.getKey(), e.getValue().getName(), next.getComponent().getClassName());
        }
        Intent chat = shadowOf(screen).getNextStartedActivity();

        row("pm", "admin").performLongClick();
        // Deleting is offered in the dialog that the long press opens.
        ShadowDialog.getLatestDialog().findViewById(R.id.pm_delete).performClick();
        Waits.until(() -> "删除成功".equals(ShadowToast.getTextOfLatestToast()));

        // Clearing the static field makes open wait for the new fragment's list instead of
        // returning on the stale one.
        InfosFragment.infosList = null;
        open();
        // After reopening, no conversation row with admin may remain.
        assertEquals(null, row("pm", "admin"));
    }

    @Test
    public void recreatingTheScreenKeepsASingleMessageList() {
        Login.as("test", "123456");
        ActivityController<MessageActivity> screen = Robolectric.buildActivity(MessageActivity.class).setup();
        // recreate destroys and rebuilds the activity, and the fragment manager restores its
        // fragments, so the count below is 2 if the activity adds an InfosFragment on top of the
        // restored one.
        screen.recreate();

        int lists = 0;
        for (Fragment f : screen.get().getSupportFragmentManager().getFragments()) {
            if (f instanceof InfosFragment) {
                lists++;
            }
        }
        assertEquals(1, lists);
    }
}
