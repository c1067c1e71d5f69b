/*
 * Tests the profile screen for a user created on the test server: the texts it shows, changing the
 * gender through its popup menu, and the account-deletion request. Each check compares the screen
 * with the server's own data, read back through actAs as the same user or as admin.
 */
package com.wj.activity.user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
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
public class UserDataActivityTest extends AppTest {

    /**
     * Creates the user with a fixed password, logs in and opens the profile. It returns only once
     * the name field shows the username, so callers always see loaded data.
     */
    private static UserDataActivity openProfile(String user) {
        TestServer.get().addUser(user, "pass1234", user + "@example.com", "");
        Login.as(user, "pass1234");
        UserDataActivity profile = Robolectric.buildActivity(UserDataActivity.class, Routes.open("user", "profile")).setup().get();
        TextView name = profile.findViewById(R.id.user_name);
        Waits.until(() -> user.equals(name.getText().toString()));
        return profile;
    }

    /**
     * Depth-first, pre-order search for the first TextView whose text matches exactly. It returns
     * null when nothing matches. It is needed because the popup's content is not part of the
     * activity's view tree.
     */
    private static View withText(View root, String text) {
        if (root instanceof TextView && text.equals(((TextView) root).getText().toString())) {
            return root;
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                View found = withText(((ViewGroup) root).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /**
     * Reads the user's profile "space" object from the server, requested as that user.
     */
    private static JSONObject space(String user) throws Exception {
        return new JSONObject(TestServer.get().actAs(user, "module=profile")).getJSONObject("Variables").getJSONObject("space");
    }

    @Test
    public void theProfileShowsTheUsersDataAndTheGenderCanBeChanged() throws Exception {
        UserDataActivity profile = openProfile("profiled");
        List<String> shown = Screens.visibleTexts(profile.findViewById(R.id.root_layout));
        // These texts only have to appear somewhere under root_layout. Which row shows them is not
        // checked.
        assertTrue(shown.contains("未设置"));
        assertTrue(shown.contains("审核中"));
        assertTrue(shown.contains("主题"));

        profile.findViewById(R.id.gender_layout).performClick();
        // The gender menu is a PopupWindow tracked by the application shadow, not a child of the
        // activity's views.
        PopupWindow menu = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        withText(menu.getContentView(), "女").performClick();
        Waits.until(() -> "修改成功".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("女", ((TextView) profile.findViewById(R.id.user_gender)).getText().toString());
        // The server stores the choice "女" as the string "2".
        assertEquals("2", space("profiled").getString("gender"));
    }

    @Test
    public void deletingTheAccountSendsTheRequestToTheSite() throws Exception {
        UserDataActivity profile = openProfile("leaving");
        profile.findViewById(R.id.logout_layout).performClick();
        // Accepting the first dialog submits the request. The dialog fetched right after is a
        // second one that reports the submission.
        ShadowDialog.getLatestDialog().findViewById(R.id.accept_button).performClick();
        Dialog submitted = ShadowDialog.getLatestDialog();
        assertTrue(Screens.visibleTexts(submitted.getWindow().getDecorView()).contains("您的账号注销申请已提交，注销申请将在3-15天内处理"));

        // The request counts as sent only once admin has the matching private message on the
        // server.
        Waits.until(() -> adminHasMessageFrom("leaving"));
    }

    /**
     * Scans admin's message list for a "pm" row whose message is exactly the deletion text with
     * this username. Any request or parse failure is rethrown unchecked, so the method declares no
     * checked exception and can be used in the polling lambda.
     */
    private static boolean adminHasMessageFrom(String user) {
        try {
            JSONArray rows = new JSONObject(TestServer.get().actAs("admin", "module=mypm")).getJSONObject("Variables").getJSONArray("list");
            for (int i = 0; i < rows.length(); i++) {
                JSONObject row = rows.getJSONObject(i);
                if ("pm".equals(row.optString("type")) && row.optString("message").equals("申请注销账号：" + user)) {
                    return true;
                }
            }
            return false;
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
