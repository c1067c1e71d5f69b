/*
 * Tests changing a bound phone number. A user created with a phone opens the profile and follows
 * the bind row to ChangeBindPhoneActivity. There the user enters the old and new numbers and
 * requests a code for the new one. The test reads that code back from the test server and submits.
 * Success is shown by the toast, and by a login with the new number that reaches the same user
 * name.
 */
package com.wj.activity.user;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import com.bramerel.util.UserSession;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import app.net.ApiUrls;
import res.R;
import testsupport.AppTest;
import testsupport.Login;
import testsupport.Routes;
import testsupport.TestServer;
import testsupport.Waits;

@RunWith(RobolectricTestRunner.class)
public class ChangeBindPhoneActivityTest extends AppTest {

    @Test
    public void changingTheBoundPhoneMovesTheLoginToTheNewNumber() {
        TestServer.get().addUser("phoneowner", "pass1234", "phoneowner@example.com", "13955556666");
        Login.as("phoneowner", "pass1234");
        Intent profileIntent = Routes.open("user", "profile");
        // The profile is built only after the login has cached the phone in UserSession under the
        // base URL key.
        Waits.until(() -> "13955556666".equals(UserSession.getString(ApiUrls.baseUrl + "phone")));
        UserDataActivity profile = Robolectric.buildActivity(UserDataActivity.class, profileIntent).setup().get();
        TextView phone = profile.findViewById(R.id.user_phone);
        // The profile masks the middle four digits, so 13955556666 shows as 139****6666.
        Waits.until(() -> "139****6666".equals(phone.getText().toString()));
        profile.findViewById(R.id.bind_phone_layout).performClick();
        Intent next = shadowOf(profile).getNextStartedActivity();
        // The change screen receives the masked form, not the full number.
        assertEquals("139****6666", next.getStringExtra("phone"));

        ChangeBindPhoneActivity screen = Robolectric.buildActivity(ChangeBindPhoneActivity.class, next).setup().get();
        ((EditText) screen.findViewById(R.id.et_old_phone)).setText("13955556666");
        ((EditText) screen.findViewById(R.id.et_new_phone)).setText("13966667777");
        // The code is requested for the new number, and the test reads it back from the server
        // under that number.
        screen.findViewById(R.id.btn_send_code).performClick();
        Waits.until(() -> "验证码获取成功".equals(ShadowToast.getTextOfLatestToast()));
        ((EditText) screen.findViewById(R.id.et_code)).setText(TestServer.get().smsCode("13966667777"));
        screen.findViewById(R.id.btn_submit).performClick();

        Waits.until(screen::isFinishing);
        assertEquals("修改成功", ShadowToast.getTextOfLatestToast());
        // Logging in with the new number must reach the account created as phoneowner.
        Login.as("13966667777", "pass1234");
        assertEquals("phoneowner", UserSession.getUsername());
    }
}
