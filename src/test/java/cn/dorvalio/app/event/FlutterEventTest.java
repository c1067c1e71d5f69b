/*
 * Robolectric tests of the method channel between the Flutter pages and native code, driven
 * through FlutterSide. call simulates Flutter invoking a native method and returns its Reply. sent
 * and lastSent show what native code sent to Flutter, and their result can then be answered. The
 * tests cover Flutter-to-native calls, the init handshake that syncs login cookies before asking
 * for the sign task, and native screens reaching Flutter.
 */
package cn.dorvalio.app.event;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.bramerel.util.CookieUtils;
import com.umeng.analytics.MobclickAgent;
import com.wj.activity.common.WelcomeActivity;
import com.wj.activity.user.BuyCreditActivity;
import com.wj.activity.user.SettingActivity;
import com.wj.activity.web.WebDetailActivity;

import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import app.net.ApiUrls;
import cn.dorvalio.app.activity.main.MainActivity;
import io.flutter.plugin.common.MethodChannel;
import res.R;
import testsupport.AppTest;
import testsupport.FlutterSide;
import testsupport.Login;
import testsupport.Waits;

@RunWith(RobolectricTestRunner.class)
public class FlutterEventTest extends AppTest {

    /**
     * The shadow records every broadcast sent through the application in order, so the last entry
     * is the newest.
     */
    private static List<Intent> broadcasts() {
        return shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents();
    }

    @Test
    public void flutterCallsShowOpenBroadcastAndCount() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();

        FlutterSide.Reply toast = FlutterSide.call("toast", "message", "已复制到剪贴板");
        assertEquals("已复制到剪贴板", ShadowToast.getTextOfLatestToast());
        assertTrue(toast.answered);

        // A "thread" resource with id 1 opens WebDetailActivity with tid as the string "1". The
        // arguments map travels as a serializable extra.
        FlutterSide.call("navigate", "resource", "thread", "resourceId", 1, "arguments", FlutterSide.args("from", "home"));
        Intent thread = shadowOf(main).getNextStartedActivity();
        assertEquals(WebDetailActivity.class.getName(), thread.getComponent().getClassName());
        assertEquals("1", thread.getStringExtra("tid"));
        assertEquals("home", ((Map<?, ?>) thread.getSerializableExtra("arguments")).get("from"));

        FlutterSide.call("navigateUrl", "url", "app://coin/buy");
        assertEquals(BuyCreditActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());

        FlutterSide.call("notification", "action", "ThreadLiked", "resourceId", 5, "arguments", FlutterSide.args("liked", true));
        Intent sent = broadcasts().get(broadcasts().size() - 1);
        assertEquals("ThreadLiked", sent.getAction());
        // getLongExtra returns its default of 0 for an extra that is not a long. The check
        // therefore shows that the int 5 from Flutter is stored as a long.
        assertEquals(5L, sent.getLongExtra("resourceId", 0));
        assertEquals(true, ((Map<?, ?>) sent.getSerializableExtra("arguments")).get("liked"));

        // The count is taken before the first umengEvent, made before consent, so the test can
        // show it recorded nothing. After consentGiven, the same call adds an event at index
        // events.
        int events = MobclickAgent.getEvents().size();
        FlutterSide.call("umengEvent", "eventType", "tab_click", "properties", FlutterSide.args("tab", "forum"));
        assertEquals("no analytics before the terms are accepted", events, MobclickAgent.getEvents().size());
        consentGiven();
        FlutterSide.call("umengEvent", "eventType", "tab_click", "properties", FlutterSide.args("tab", "forum"));
        MobclickAgent.Event event = MobclickAgent.getEvents().get(events);
        assertEquals("tab_click", event.id);
        assertEquals("forum", event.properties.get("tab"));

        // An unknown method name is answered as not implemented rather than with an error.
        assertTrue(FlutterSide.call("noSuchMethod").notImplemented);
    }

    @Test
    public void initSyncsTheLoginCookiesThenAsksForTheSignTask() {
        // Logging in before setup means there are login cookies for init to sync.
        Login.as("test", "123456");
        Robolectric.buildActivity(MainActivity.class).setup();
        // The count is taken after setup, so sign-task calls from start-up are excluded.
        int signTasks = FlutterSide.sent("signTask").size();

        FlutterSide.Reply init = FlutterSide.call("init");
        assertTrue(init.answered);
        MethodChannel.Invocation sync = FlutterSide.lastSent("syncLogin");
        Map<?, ?> cookies = (Map<?, ?>) ((Map<?, ?>) sync.arguments).get("cookies");
        assertFalse(cookies.isEmpty());
        // Every cookie sent to Flutter must appear as name=value in the cookie store for baseUrl.
        for (Map.Entry<?, ?> cookie : cookies.entrySet()) {
            assertTrue(CookieUtils.getCookie(ApiUrls.baseUrl).contains(cookie.getKey() + "=" + cookie.getValue()));
        }
        // No sign task is requested while syncLogin is still unanswered.
        assertEquals(signTasks, FlutterSide.sent("signTask").size());

        // Answering syncLogin with success triggers a LogoutCompleted broadcast and exactly one
        // more signTask call.
        sync.result.success(null);
        assertEquals("LogoutCompleted", broadcasts().get(broadcasts().size() - 1).getAction());
        assertEquals(signTasks + 1, FlutterSide.sent("signTask").size());
    }

    @Test
    public void nativeCallsReachFlutterWithTheirArguments() {
        // A launcher intent makes WelcomeActivity show its agreement dialog. Clicking agree sends
        // agreePrivacyAgreement.
        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        WelcomeActivity welcome = Robolectric.buildActivity(WelcomeActivity.class, launch).setup().get();
        ShadowDialog.getLatestDialog().findViewById(R.id.agree_button).performClick();
        assertNotNull(FlutterSide.lastSent("agreePrivacyAgreement"));

        // The welcome screen's start of the main screen is awaited rather than read at once.
        Waits.until(() -> shadowOf(welcome).peekNextStartedActivity() != null);
        // MainActivity is built from the intent the welcome screen started, and its first
        // switchTabBar call sends index 0.
        ActivityController<MainActivity> main =
                Robolectric.buildActivity(MainActivity.class, shadowOf(welcome).getNextStartedActivity()).setup();
        assertEquals(0, ((Map<?, ?>) FlutterSide.lastSent("switchTabBar").arguments).get("index"));
        // A new intent with switch_tab_index 2 is forwarded to Flutter as index 2.
        main.newIntent(new Intent(main.get(), MainActivity.class).putExtra("switch_tab_index", 2));
        assertEquals(2, ((Map<?, ?>) FlutterSide.lastSent("switchTabBar").arguments).get("index"));

        SettingActivity settings = Robolectric.buildActivity(SettingActivity.class).setup().get();
        // One logout click sends both logout and clearCache to Flutter.
        settings.findViewById(R.id.layout_logout).performClick();
        assertNotNull(FlutterSide.lastSent("logout"));
        assertNotNull(FlutterSide.lastSent("clearCache"));

        // A one-element array lets the lambda store the status, since a captured local must be
        // effectively final.
        FlutterEvent.LoginStatus[] status = new FlutterEvent.LoginStatus[1];
        FlutterEvent.checkLogin(s -> status[0] = s);
        // The checkLogin callback runs only once Flutter's reply is delivered, here with isLogin
        // true.
        FlutterSide.lastSent("checkLogin").result.success(FlutterSide.args("isLogin", true));
        assertTrue(status[0].isLogin);
    }
}
