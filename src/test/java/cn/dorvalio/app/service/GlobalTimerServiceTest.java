/*
 * With a logged-in user, GlobalTimerService running and MainActivity up, sends three notifications
 * from the Flutter side and checks each effect: a reward toast, a sign dialog filled from two
 * answered mapi requests, and the login being cleared. Every check polls with Waits.until because
 * the effects are not immediate.
 */
package cn.dorvalio.app.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;

import com.bramerel.util.UserSession;

import java.util.Collections;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import cn.dorvalio.app.activity.main.MainActivity;
import testsupport.AppTest;
import testsupport.FlutterSide;
import testsupport.Login;
import testsupport.Screens;
import testsupport.Services;
import testsupport.Waits;

/**
 * The commands the Flutter pages send as in-app broadcasts, queued by the timer service the app
 * starts and handled once the main screen is up.
 */
@RunWith(RobolectricTestRunner.class)
public class GlobalTimerServiceTest extends AppTest {

    /**
     * Wraps one item in a list, the shape rewardInfoList and rewardList are sent in.
     */
    private static List<Object> listOf(Object item) {
        return Collections.singletonList(item);
    }

    @Test
    public void flutterCommandsShowTheRewardAndSignPopupsAndClearTheLogin() {
        Login.as("test", "123456");
        Services.run(GlobalTimerService.class);
        Robolectric.buildActivity(MainActivity.class).setup();

        // The toast count is recorded so the wait ends only when a new toast appears.
        int toasts = ShadowToast.shownToastCount();
        FlutterSide.call("notification", "action", "ShowRewardInfoPopup", "arguments", FlutterSide.args("rewardInfoList",
                listOf(FlutterSide.args("message", "发帖奖励", "rewardList", listOf(FlutterSide.args("quantity", 5))))));
        Waits.until(() -> ShadowToast.shownToastCount() > toasts);
        // The reward toast's visible texts are the message and the quantity, in that order.
        assertEquals("[发帖奖励, 5]", Screens.visibleTexts(ShadowToast.getLatestToast().getView()).toString());

        FlutterSide.call("notification", "action", "ShowSignPopup", "arguments", FlutterSide.args("rewardInfoList",
                listOf(FlutterSide.args("rewardList", listOf(FlutterSide.args("rewardTypeName", "积分", "quantity", 5))))));
        // ShowSignPopup makes the 210101 and 200101 requests, and both are awaited before either
        // is answered. The dialog text is then built from consecutiveCount 3, markIndex 12 and
        // credit 105.
        Waits.until(() -> FlutterSide.mapiRequested("210101") && FlutterSide.mapiRequested("200101"));
        FlutterSide.answerMapi("210101", FlutterSide.args("signTaskDaily", FlutterSide.args("consecutiveCount", 3, "markIndex", 12)));
        FlutterSide.answerMapi("200101", FlutterSide.args("profile", FlutterSide.args("credit", 105)));
        // The wait is for the dialog showing the rank and streak line, not just any open dialog.
        Waits.until(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                && Screens.visibleTexts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains("今日第 12 名签到成功，已连续签到 3 天"));
        Dialog sign = ShadowDialog.getLatestDialog();
        List<String> texts = Screens.visibleTexts(sign.getWindow().getDecorView());
        // The reward line combines rewardTypeName and quantity from the popup arguments with the
        // credit from the 200101 answer.
        assertTrue(texts.toString(), texts.contains("积分+5, 当前积分 105"));

        // ClearLoginState empties the auth, sends action_logout as the newest broadcast, and
        // leaves the uid as "".
        FlutterSide.call("notification", "action", "ClearLoginState");
        Waits.until(() -> UserSession.getAuth().isEmpty());
        Waits.until(() -> {
            List<Intent> sent = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents();
            return "action_logout".equals(sent.get(sent.size() - 1).getAction());
        });
        assertEquals("", UserSession.getUid());
    }
}
