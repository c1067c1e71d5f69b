/*
 * Robolectric tests drive the one-to-one chat screen end to end against the test server. Each test
 * logs in, opens the chat with admin through the main screen's deep-link route, acts on the views
 * and runs the send service by hand. It then checks both the list the screen shows and the
 * conversation the server returns. The static helpers read the server side (uidOf, serverMessages)
 * and the screen side (shown, shownText, rowOf); uidOf is also used by the notification list
 * tests. The field chat holds the one activity a test opens so that leaveChat can tear it down, so
 * openChat is meant to be called at most once per test.
 */
package com.wj.activity.message;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.MediaRecorder;
import android.net.Uri;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import androidx.viewpager.widget.ViewPager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.wj.activity.post.ImagePagerActivity;
import com.wj.bean.ChatBean;
import com.wj.adapter.GridPagerAdapter;
import com.wj.service.EmotionDownLoadService;
import com.wj.service.PollMessageService;
import com.wj.service.SendMessageService;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowMediaRecorder;
import org.robolectric.shadows.ShadowDialog;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import cn.dorvalio.app.activity.main.MainActivity;
import cn.dorvalio.app.util.DeepLinkRouter;
import res.R;
import testsupport.AppTest;
import testsupport.Login;
import testsupport.Screens;
import testsupport.TestServer;
import testsupport.Waits;

@RunWith(RobolectricTestRunner.class)
public class NewChatActivityTest extends AppTest {
    /**
     * Set only by openChat; stays null when a test never opens a chat, which leaveChat checks.
     */
    private ActivityController<NewChatActivity> chat;

    @After
    public void leaveChat() {
        // Pausing, stopping and destroying in that order runs the screen's teardown callbacks
        // before the next test starts.
        if (chat != null) chat.pause().stop().destroy();
    }

    /**
     * Fetches the profile while acting as that user and returns member_uid from its Variables
     * object; for admin this is the id that the chat and the sent messages address.
     */
    static String uidOf(String user) throws Exception {
        return new JSONObject(TestServer.get().actAs(user, "module=profile")).getJSONObject("Variables").getString("member_uid");
    }

    /** The messages of a conversation as the server holds them for user. */
    static List<String> serverMessages(String user, String withUid) throws Exception {
        // Reads the conversation through the mypm view as user, so a message shows up here only
        // once the server has stored it; the result keeps the server's order and only the message
        // text.
        JSONArray list = new JSONObject(TestServer.get().actAs(user, "module=mypm&subop=view&touid=" + withUid))
                .getJSONObject("Variables").getJSONArray("list");
        List<String> out = new ArrayList<>();
        for (int i = 0; i < list.length(); i++) out.add(list.getJSONObject(i).getString("message"));
        return out;
    }

    /** Opens the chat with another user as the Flutter page's "message/personal" route does; the system binds its poll service. */
    private NewChatActivity openChat(String toUid, String name) {
        // The poll service is built first and its binder registered for this intent, so the
        // screen's bindService call connects to this instance; without it the bind would find no
        // service and no polling would run.
        Application app = RuntimeEnvironment.getApplication();
        Intent bind = new Intent(app, PollMessageService.class).putExtra("toUid", toUid);
        PollMessageService poll = Robolectric.buildService(PollMessageService.class, bind).create().get();
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(bind, new ComponentName(app, PollMessageService.class), poll.onBind(bind));

        // The chat is not started directly: the main screen routes the personal-message resource
        // with the target's id, name and an empty avatar, and the intent that route starts is what
        // builds NewChatActivity.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        Map<String, Object> params = new HashMap<>();
        // The id is passed as a long, so toUid must be numeric; Long.parseLong throws on anything
        // else.
        params.put("targetMemberId", Long.parseLong(toUid));
        params.put("targetUsername", name);
        params.put("targetAvatar", "");
        DeepLinkRouter.navigateResource(main, "message", 0, "personal", params);
        chat = Robolectric.buildActivity(NewChatActivity.class, shadowOf(main).getNextStartedActivity()).setup();
        return chat.get();
    }

    /** The messages the chat list shows. */
    static List<ChatBean> shown(NewChatActivity screen) {
        ListAdapter adapter = ((ListView) screen.findViewById(R.id.lv_chat_content)).getAdapter();
        List<ChatBean> out = new ArrayList<>();
        // Items that are not ChatBean are skipped, so the result holds only messages, in list
        // order.
        for (int i = 0; i < adapter.getCount(); i++) if (adapter.getItem(i) instanceof ChatBean) out.add((ChatBean) adapter.getItem(i));
        return out;
    }

    static ChatBean shownText(NewChatActivity screen, String text) {
        // Returns the first shown message whose value equals text, or null while none does;
        // callers poll it inside Waits.until.
        for (ChatBean b : shown(screen)) if (text.equals(b.getValue())) return b;
        return null;
    }

    /** The system runs the send service the screen started. */
    static void runSendService() {
        // A one-element array, because the lambda may only capture effectively final locals but
        // must hand the found intent out.
        Intent[] send = new Intent[1];
        Waits.until(() -> {
            // Each getNextStartedService call removes one started intent, so this loop drains
            // other services' intents until it meets SendMessageService's or the queue is empty;
            // Waits.until retries until the screen has started one.
            do {
                send[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
            } while (send[0] != null && !SendMessageService.class.getName().equals(send[0].getComponent().getClassName()));
            return send[0] != null;
        });
        // The intent service is created and handled synchronously, so the server round-trip of the
        // send ends before this returns; callers still wait for the screen's list to show the
        // outcome.
        Robolectric.buildIntentService(SendMessageService.class, send[0]).create().handleIntent();
    }

    static View rowOf(NewChatActivity screen, ChatBean bean) {
        ListView list = screen.findViewById(R.id.lv_chat_content);
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // Matches by identity, not equality, and builds a fresh row for that position so its
            // child views can be clicked without the list laying it out.
            if (list.getAdapter().getItem(i) == bean) return list.getAdapter().getView(i, null, list);
        }
        return null;
    }

    static void tapText(View root, String text) {
        // Depth-first walk that clicks every TextView whose text equals text, not just the first
        // one.
        if (root instanceof TextView && text.equals(((TextView) root).getText().toString())) {
            root.performClick();
        } else if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) tapText(((ViewGroup) root).getChildAt(i), text);
        }
    }

    /**
     * Fills the input box and clicks send; the message reaches the server only when runSendService
     * runs afterwards.
     */
    private static void type(NewChatActivity screen, String text) {
        ((EditText) screen.findViewById(R.id.et_chat_send)).setText(text);
        screen.findViewById(R.id.btn_chat_send).performClick();
    }

    @Test
    public void sendsAnEmotion() throws Exception {
        String me = Login.as("test", "123456");
        // the app's resource check fetches the emotion set (its version is newer than the stored one)
        Intent smiley = new Intent(RuntimeEnvironment.getApplication(), EmotionDownLoadService.class).putExtra("smiley", "1");
        Robolectric.buildIntentService(EmotionDownLoadService.class, smiley).create().handleIntent();
        NewChatActivity screen = openChat(uidOf("admin"), "admin");

        screen.findViewById(R.id.btn_chat_emoji).performClick();
        ViewPager pager = screen.findViewById(R.id.pager_emoji);
        assertEquals(View.VISIBLE, pager.getVisibility());
        // instantiateItem is called directly to get page 0's grid, since the pager builds no pages
        // without a layout pass; the first cell's item is the text the click must put into the
        // input box.
        GridView grid = (GridView) ((GridPagerAdapter) pager.getAdapter()).instantiateItem(pager, 0);
        String emotion = (String) grid.getAdapter().getItem(0);
        grid.performItemClick(grid.getAdapter().getView(0, null, grid), 0, 0);
        assertEquals(emotion, ((EditText) screen.findViewById(R.id.et_chat_send)).getText().toString());
        screen.findViewById(R.id.btn_chat_send).performClick();
        runSendService();
        // State 0 is what a message reaches once the send service succeeded; the wait covers that
        // update, and the server list confirms the text was stored.
        Waits.until(() -> shownText(screen, emotion) != null && shownText(screen, emotion).getMsgState() == 0);
        assertTrue(serverMessages("admin", me).contains(emotion));
    }

    @Test
    public void sendsAPictureFromTheAlbum() throws Exception {
        String me = Login.as("test", "123456");
        NewChatActivity screen = openChat(uidOf("admin"), "admin");

        screen.findViewById(R.id.btn_chat_more).performClick();
        GridView grid = screen.findViewById(R.id.gv_chat_pic_add);
        // Cell 0 of the more-panel grid is the album entry: clicking it must start an ACTION_PICK
        // activity for result.
        grid.performItemClick(grid.getAdapter().getView(0, null, grid), 0, 0);
        Intent pick = shadowOf(screen).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        // A real 60 by 40 PNG is registered under a media content uri, so the screen can open and
        // decode the picked picture as if the gallery had returned it.
        Bitmap.createBitmap(60, 40, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, png);
        Uri picked = Uri.parse("content://media/external/images/media/7");
        shadowOf(screen.getContentResolver()).registerInputStream(picked, new ByteArrayInputStream(png.toByteArray()));
        // Delivering RESULT_OK with that uri is what starts the upload and the send.
        shadowOf(screen).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(picked));
        runSendService();

        Waits.until(() -> !shown(screen).isEmpty() && shown(screen).get(shown(screen).size() - 1).getMsgState() == 0);
        String sent = serverMessages("admin", me).get(serverMessages("admin", me).size() - 1);
        // The server stores the picture as an image tag whose source lies on the test server,
        // which shows the file was uploaded there.
        assertTrue(sent, sent.startsWith("[image src=" + TestServer.get().baseUrl()));
        ChatBean picture = shown(screen).get(shown(screen).size() - 1);
        rowOf(screen, picture).findViewById(R.id.chat_image).performClick();
        Intent viewer = shadowOf(screen).getNextStartedActivity();
        assertEquals(ImagePagerActivity.class.getName(), viewer.getComponent().getClassName());
        // The viewer gets a list of image urls plus an index, and the url at that index must be
        // the shown picture's src.
        assertEquals(picture.getSrc(), viewer.getStringArrayListExtra("image_urls").get(viewer.getIntExtra("image_index", -1)));
    }

    /** The device's microphone: Robolectric's media recorder, writing the recording into its output file. */
    @Implements(MediaRecorder.class)
    public static class Microphone extends ShadowMediaRecorder {
        /**
         * After the real prepare, the header line is written; write appends, so the header always
         * comes before the frames.
         */
        @Implementation
        @Override
        protected void prepare() {
            super.prepare();
            write("#!AMR\n");
        }

        @Implementation
        @Override
        protected void stop() {
            // The frames are appended before super.stop so the file is complete by the time the
            // recorder reports stopped.
            write("recorded voice frames");
            super.stop();
        }

        private void write(String data) {
            // Opened in append mode at the recorder's output path; an IOException fails the test
            // at once as an IllegalStateException.
            try (FileOutputStream out = new FileOutputStream(getOutputPath(), true)) {
                out.write(data.getBytes(StandardCharsets.US_ASCII));
            } catch (IOException e) {
                throw new IllegalStateException(e);
            }
        }
    }

    @Test
    @Config(shadows = Microphone.class)
    public void sendsAVoiceMessageHeldForASecond() throws Exception {
        String me = Login.as("test", "123456");
        // RECORD_AUDIO is granted up front so the press on the talk button can record without a
        // permission request.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
        NewChatActivity screen = openChat(uidOf("admin"), "admin");

        screen.findViewById(R.id.btn_chat_voice).performClick();
        Button talk = screen.findViewById(R.id.btn_chat_press_to_talk);
        assertEquals(View.VISIBLE, talk.getVisibility());
        // Down and up events at times 0 and 1300 with a real 1300 ms sleep between, so the screen
        // measures a hold of over one second; the label must change while the button is held.
        talk.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0));
        assertEquals("松开\t结束", talk.getText().toString());
        Thread.sleep(1300);
        talk.dispatchTouchEvent(MotionEvent.obtain(0, 1300, MotionEvent.ACTION_UP, 10, 10, 0));
        runSendService();

        Waits.until(() -> !shown(screen).isEmpty() && shown(screen).get(shown(screen).size() - 1).getMsgState() == 0);
        String sent = serverMessages("admin", me).get(serverMessages("admin", me).size() - 1);
        // A hold of 1300 ms must be sent as duration=1, and the sound's source on the test server
        // shows the recording was uploaded.
        assertTrue(sent, sent.startsWith("[sound src=" + TestServer.get().baseUrl()) && sent.endsWith(" duration=1]"));
    }

    @Test
    public void pollingPicksUpANewMessage() throws Exception {
        String me = Login.as("test", "123456");
        String admin = uidOf("admin");
        // Sent as admin before the chat opens, so this message must arrive with the first load,
        // not through polling.
        TestServer.get().actAs("admin", "module=sendpm&touid=" + me, "message", "轮询前的消息");
        NewChatActivity screen = openChat(admin, "admin");
        Waits.until(() -> shownText(screen, "轮询前的消息") != null);

        // Sent after the screen is open, so only the poll service can bring this one in.
        TestServer.get().actAs("admin", "module=sendpm&touid=" + me, "message", "轮询到的新消息");
        // the poll runs every 10 s
        try {
            Waits.until(() -> shownText(screen, "轮询到的新消息") != null);
        } catch (AssertionError notYet) {
            Waits.until(() -> shownText(screen, "轮询到的新消息") != null);
        }
        // The polled message must be addressed to me, the logged-in user.
        assertEquals(me, shownText(screen, "轮询到的新消息").getMsgtoid());
    }

    @Test
    public void showsHistorySendsTextAndResendsAFailedMessage() throws Exception {
        String me = Login.as("test", "123456");
        String admin = uidOf("admin");
        TestServer.get().actAs("admin", "module=sendpm&touid=" + me, "message", "私信历史消息");
        NewChatActivity screen = openChat(admin, "admin");
        Waits.until(() -> shownText(screen, "私信历史消息") != null);

        type(screen, "你好，admin");
        runSendService();
        Waits.until(() -> shownText(screen, "你好，admin") != null && shownText(screen, "你好，admin").getMsgState() == 0);
        assertTrue(serverMessages("admin", me).contains("你好，admin"));

        // Admin blacklists me, so the server refuses the next send; the screen must show a dialog
        // with the refusal text and mark the message with state 2.
        TestServer.get().actAs("admin", "module=blacklist&op=add&uid=" + me);
        type(screen, "被拒收的消息");
        runSendService();
        Waits.until(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        assertTrue(Screens.visibleTexts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains("无法发送消息给该用户"));
        Waits.until(() -> shownText(screen, "被拒收的消息") != null && shownText(screen, "被拒收的消息").getMsgState() == 2);

        // After admin unblocks me, the row's resend button opens a popup whose matching entry is
        // tapped, and a new send run must bring the same message to state 0 and onto the server.
        TestServer.get().actAs("admin", "module=blacklist&op=del&uid=" + me);
        rowOf(screen, shownText(screen, "被拒收的消息")).findViewById(R.id.chat_resend).performClick();
        tapText(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView(), "重新发送");
        runSendService();
        Waits.until(() -> shownText(screen, "被拒收的消息") != null && shownText(screen, "被拒收的消息").getMsgState() == 0);
        assertTrue(serverMessages("admin", me).contains("被拒收的消息"));
    }
}
