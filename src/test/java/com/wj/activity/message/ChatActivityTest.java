/*
 * A Robolectric test of ChatActivity, the older text chat, run as user test after admin has sent a
 * private message through the server. shows scans the list adapter for a reply bean with the given
 * text. The test waits for the incoming message, sends a reply, and checks that the reply is
 * listed at once, that a "发送成功" toast appears and that the server holds the message.
 */
package com.wj.activity.message;

import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.bramerel.util.UserSession;
import com.wj.bean.ZhanNeiMessageReplyBean;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import res.R;
import testsupport.AppTest;
import testsupport.Login;
import testsupport.TestServer;
import testsupport.Waits;

/** The older text chat, opened from a video-circle dynamic's "私信". */
@RunWith(RobolectricTestRunner.class)
public class ChatActivityTest extends AppTest {

    private static boolean shows(ListView list, String message) {
        ListAdapter adapter = list.getAdapter();
        // A null adapter ends the loop at once, so shows returns false until the list has an
        // adapter; items that are not reply beans are skipped.
        for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
            Object item = adapter.getItem(i);
            if (item instanceof ZhanNeiMessageReplyBean && message.equals(((ZhanNeiMessageReplyBean) item).getMessage())) return true;
        }
        return false;
    }

    @Test
    public void loadsTheConversationAndSends() throws Exception {
        String me = Login.as("test", "123456");
        String admin = NewChatActivityTest.uidOf("admin");
        TestServer.get().actAs("admin", "module=sendpm&touid=" + me, "message", "旧版聊天的消息");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ChatActivity.class)
                .putExtra("uName", "admin").putExtra("touid", admin).putExtra("formhash", UserSession.getFormhash());
        ChatActivity screen = Robolectric.buildActivity(ChatActivity.class, intent).setup().get();
        ListView list = screen.findViewById(R.id.chat_list);
        Waits.until(() -> shows(list, "旧版聊天的消息"));

        ((EditText) screen.findViewById(R.id.chat_input)).setText("旧版聊天的回复");
        screen.findViewById(R.id.chat_send).performClick();
        // Checked without waiting, so the reply must be added to the list when send is clicked,
        // before the server confirms.
        assertTrue(shows(list, "旧版聊天的回复"));
        Waits.until(() -> "发送成功".equals(ShadowToast.getTextOfLatestToast()));
        // The server's own copy of the conversation must contain the reply as well.
        assertTrue(NewChatActivityTest.serverMessages("admin", me).contains("旧版聊天的回复"));
    }
}
