/*
 * Exercises the third-party account screen reached from the profile, through its first list row,
 * the WeChat entry. openFromProfile logs in, waits until the profile shows the user's name, and
 * builds the screen from the intent the bind row starts. weChatRow and weChatState then read that
 * row as the adapter currently renders it. The tests unbind an account bound beforehand on the
 * server, and try to bind without the app installed. They also unbind after the profile has been
 * paused and resumed, so that it has reloaded.
 */
package com.wj.activity.user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import res.R;
import testsupport.AppTest;
import testsupport.Login;
import testsupport.Routes;
import testsupport.Screens;
import testsupport.TestServer;
import testsupport.Waits;

@RunWith(RobolectricTestRunner.class)
public class BindThirdAccountActivityTest extends AppTest {

    private static BindThirdAccountActivity openFromProfile(String user) {
        Login.as(user, "pass1234");
        UserDataActivity profile = Robolectric.buildActivity(UserDataActivity.class, Routes.open("user", "profile")).setup().get();
        TextView name = profile.findViewById(R.id.user_name);
        // Waiting for the name makes sure the profile has its server data before the bind row is
        // clicked.
        Waits.until(() -> user.equals(name.getText().toString()));
        profile.findViewById(R.id.bind_third_layout).performClick();
        // The screen is built from the profile's own started intent, so it receives the extras the
        // profile sends.
        return Robolectric.buildActivity(BindThirdAccountActivity.class, shadowOf(profile).getNextStartedActivity()).setup().get();
    }

    private static View weChatRow(BindThirdAccountActivity screen) {
        ListView list = screen.findViewById(R.id.list);
        // Asking the adapter for position 0 with no convert view builds a new row on every call,
        // so the row reflects the latest adapter state rather than a row inflated earlier.
        return list.getAdapter().getView(0, null, list);
    }

    private static String weChatState(BindThirdAccountActivity screen) {
        return ((TextView) weChatRow(screen).findViewById(R.id.bind_button)).getText().toString();
    }

    @Test
    public void unbindingABoundWeChatAccount() throws Exception {
        TestServer.get().addUser("wxuser", "pass1234", "wxuser@example.com", "");
        // The binding is made directly on the server as the user, with a token and uuid, so the
        // account is already bound when the screen first loads.
        TestServer.get().actAs("wxuser", "module=thirdlogin&action=bind", "from", "weixin", "token", "wx-token", "uuid", "wx-uuid-1");
        BindThirdAccountActivity screen = openFromProfile("wxuser");
        // A bound row's button offers to cancel the binding.
        assertEquals("取消绑定", weChatState(screen));
        ListView list = screen.findViewById(R.id.list);
        // Clicking a bound row opens a confirmation dialog, and its positive button starts the
        // unbind.
        list.performItemClick(weChatRow(screen), 0, 0);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();

        Waits.until(() -> "解除绑定成功".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("点击绑定", weChatState(screen));
        // The server's own profile reply is checked too, so the test fails if only the row text
        // changed: weixinId must be empty.
        JSONObject space = new JSONObject(TestServer.get().actAs("wxuser", "module=profile"))
                .getJSONObject("Variables").getJSONObject("space");
        assertEquals("", space.getString("weixinId"));
    }

    @Test
    public void bindingWeChatWithoutTheAppSaysItIsNotInstalled() {
        TestServer.get().addUser("wxless", "pass1234", "wxless@example.com", "");
        BindThirdAccountActivity screen = openFromProfile("wxless");
        // The user was never bound, so the row offers to bind, and clicking it looks for the app,
        // which is not installed in the test environment.
        assertEquals("点击绑定", weChatState(screen));
        ListView list = screen.findViewById(R.id.list);
        list.performItemClick(weChatRow(screen), 0, 0);

        // Screens.visibleTexts collects every visible text under the dialog's decor view, so the
        // check holds wherever the message sits in the dialog layout.
        assertTrue(Screens.visibleTexts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains("您未安装微信！"));
    }

    @Test
    public void unbindingAfterTheProfileWasShownAgainLeavesWeChatUnbound() throws Exception {
        TestServer.get().addUser("wxagain", "pass1234", "wxagain@example.com", "");
        TestServer.get().actAs("wxagain", "module=thirdlogin&action=bind", "from", "weixin", "token", "wx-token", "uuid", "wx-uuid-2");
        Login.as("wxagain", "pass1234");
        // The controller is kept, not just the activity, so the profile can be paused and resumed
        // later.
        ActivityController<UserDataActivity> profile = Robolectric.buildActivity(UserDataActivity.class, Routes.open("user", "profile")).setup();
        TextView name = profile.get().findViewById(R.id.user_name);
        Waits.until(() -> "wxagain".equals(name.getText().toString()));
        TextView gender = profile.get().findViewById(R.id.user_gender);
        // Changing the gender on the server gives the resumed profile a visible difference to wait
        // for.
        TestServer.get().actAs("wxagain", "module=profile&action=gender", "gender", "2");
        profile.pause().resume();
        // Seeing the label for gender 2 proves that the profile reloaded on resume before the bind
        // screen is opened from it.
        Waits.until(() -> "女".equals(gender.getText().toString()));
        profile.get().findViewById(R.id.bind_third_layout).performClick();
        BindThirdAccountActivity screen = Robolectric.buildActivity(BindThirdAccountActivity.class,
                shadowOf(profile.get()).getNextStartedActivity()).setup().get();
        ListView list = screen.findViewById(R.id.list);
        list.performItemClick(weChatRow(screen), 0, 0);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();

        Waits.until(() -> "解除绑定成功".equals(ShadowToast.getTextOfLatestToast()));
        // Unbinding must still reset the row after the profile's reload.
        assertEquals("点击绑定", weChatState(screen));
    }
}
