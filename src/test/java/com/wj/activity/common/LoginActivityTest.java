/*
 * Robolectric tests of LoginActivity, opened through its "user"/"login" route with name, password
 * and the agreement box filled in. One test logs in successfully and expects the session saved,
 * one AccountChangeEvent on EventBus and an "action_loginsuccess" broadcast. The others cover a
 * login that goes on to the camera, a wrong password that leaves the session empty, and QQ and
 * WeChat login without those apps. Each test waits with Waits.until for the asynchronous outcome
 * before asserting.
 */
package com.wj.activity.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;
import android.widget.CheckBox;
import android.widget.EditText;

import com.bramerel.util.AppPaths;
import com.bramerel.util.UserSession;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import event.AccountChangeEvent;
import res.R;
import testsupport.AppTest;
import testsupport.Routes;
import testsupport.Screens;
import testsupport.Waits;

@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest extends AppTest {

    /**
     * Subscriber for the default EventBus that records every AccountChangeEvent, so a test can
     * count them.
     */
    public static class Events {
        final List<AccountChangeEvent> seen = new ArrayList<>();

        @Subscribe
        public void on(AccountChangeEvent e) {
            seen.add(e);
        }
    }

    /**
     * Same as the three-argument form, with no extra intent data.
     */
    private static LoginActivity<?> fillIn(String user, String password) {
        return fillIn(user, password, new Intent());
    }

    /** The login screen as its route opens it, with extras added, filled in and the terms agreed to. */
    private static LoginActivity<?> fillIn(String user, String password, Intent extras) {
        consentGiven();
        // setup drives the activity through create, start and resume; the route intent carries the
        // given extras merged in.
        LoginActivity<?> screen = Robolectric.buildActivity(LoginActivity.class, Routes.open("user", "login").putExtras(extras)).setup().get();
        ((EditText) screen.findViewById(R.id.et_username)).setText(user);
        ((EditText) screen.findViewById(R.id.et_password)).setText(password);
        ((CheckBox) screen.findViewById(R.id.cb_agreement)).setChecked(true);
        return screen;
    }

    @Test
    public void loginWithNameAndPasswordSavesTheSessionAndTellsTheApp() {
        Events events = new Events();
        EventBus.getDefault().register(events);
        LoginActivity<?> screen = fillIn("test", "123456");
        screen.findViewById(R.id.btn_login).performClick();

        Waits.until(screen::isFinishing);
        assertEquals("test", UserSession.getUsername());
        assertFalse(UserSession.getAuth().isEmpty());
        // Exactly one event: a second one would mean the login was announced twice.
        assertEquals(1, events.seen.size());
        List<Intent> sent = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents();
        // Other broadcasts may have been sent too, so any match is enough.
        assertTrue(sent.stream().anyMatch(i -> "action_loginsuccess".equals(i.getAction())));
    }

    @Test
    public void loginBeforeTakingAPhotoHandsTheCameraAContentUri() {
        // the app's folders stay where they were first put, on the device's shared storage
        ShadowEnvironment.setExternalStorageDirectory(new File(AppPaths.rootDir).getParentFile().toPath());
        // The "isInput" and "isTakePhoto" extras make the screen go on to the camera after login,
        // which the wait below expects.
        LoginActivity<?> screen = fillIn("test", "123456",
                new Intent().putExtra("isInput", "isInput").putExtra("isTakePhoto", "isTakePhoto"));
        screen.findViewById(R.id.btn_login).performClick();

        Intent[] camera = new Intent[1];
        // getNextStartedActivity removes each intent as it returns it, so the loop keeps the first
        // image-capture intent it sees and skips any other activity started before it.
        Waits.until(() -> {
            Intent next = shadowOf(screen).getNextStartedActivity();
            camera[0] = next != null && MediaStore.ACTION_IMAGE_CAPTURE.equals(next.getAction()) ? next : camera[0];
            return camera[0] != null;
        });
        Uri output = camera[0].getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        // The camera must receive a content URI, not a file URI.
        assertEquals("content", output.getScheme());
    }

    @Test
    public void wrongPasswordShowsTheServersMessage() {
        // The test server rejects the password "wrong", and the screen toasts the server's
        // message.
        LoginActivity<?> screen = fillIn("test", "wrong");
        screen.findViewById(R.id.btn_login).performClick();

        Waits.until(() -> ShadowToast.getLatestToast() != null);
        assertEquals("登录失败，用户名或密码错误", ShadowToast.getTextOfLatestToast());
        assertFalse(screen.isFinishing());
        assertTrue(UserSession.getAuth().isEmpty());
    }

    @Test
    public void qqAndWeChatWithoutTheirAppsLeaveTheUserOnTheLoginScreen() {
        // Empty fields, because only the QQ and WeChat buttons are used.
        LoginActivity<?> screen = fillIn("", "");
        screen.findViewById(R.id.iv_qq).performClick();
        // The QQ tap shows a progress dialog; the test waits for it to close without a login.
        Dialog progress = ShadowDialog.getLatestDialog();
        Waits.until(() -> !progress.isShowing());

        screen.findViewById(R.id.iv_weixin).performClick();
        // The WeChat tap shows a dialog whose text says WeChat is not installed.
        Dialog notInstalled = ShadowDialog.getLatestDialog();
        assertTrue(Screens.visibleTexts(notInstalled.getWindow().getDecorView()).contains("您未安装微信！"));
        assertFalse(screen.isFinishing());
        assertTrue(UserSession.getAuth().isEmpty());
    }
}
