/*
 * Drives the phone-binding screen through Robolectric against the test server. The three cases are
 * binding a number from the profile, being offered a login when the number belongs to another
 * account, and having a wrong verification code refused. Each test creates its own user with an
 * empty phone and logs in. It then follows the app's path: request a code, read the issued code
 * back from the server, submit, and check the toast, the activity result and the session or
 * profile. Waits.until covers every point where the screen answers only after a server reply.
 */
package com.wj.activity.user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import com.bramerel.util.UserSession;
import com.wj.activity.common.LoginActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import app.net.ApiUrls;
import res.R;
import testsupport.AppTest;
import testsupport.Login;
import testsupport.Routes;
import testsupport.TestServer;
import testsupport.Waits;

@RunWith(RobolectricTestRunner.class)
public class BindPhoneActivityTest extends AppTest {

    @Test
    public void bindingAPhoneFromTheProfileLetsTheUserLogInWithIt() {
        // The empty last argument leaves the account without a phone, so the profile shows the
        // unset label that is waited for below.
        TestServer.get().addUser("nophone", "pass1234", "nophone@example.com", "");
        Login.as("nophone", "pass1234");
        UserDataActivity profile = Robolectric.buildActivity(UserDataActivity.class, Routes.open("user", "profile")).setup().get();
        TextView phone = profile.findViewById(R.id.user_phone);
        // Waiting for the unset label makes sure the profile has shown the server's data before
        // the bind row is clicked.
        Waits.until(() -> "未设置".equals(phone.getText().toString()));
        profile.findViewById(R.id.bind_phone_layout).performClick();
        // The bind screen is built from the intent the profile actually started, so whatever
        // extras the profile passes reach it as they would in the app.
        BindPhoneActivity screen = Robolectric.buildActivity(BindPhoneActivity.class, shadowOf(profile).getNextStartedActivity()).setup().get();
        ((EditText) screen.findViewById(R.id.et_phone)).setText("13944445555");
        screen.findViewById(R.id.btn_get_code).performClick();
        // The code field is filled only after the success toast, because the server issues the
        // code in answer to this request.
        Waits.until(() -> "验证码获取成功".equals(ShadowToast.getTextOfLatestToast()));
        ((EditText) screen.findViewById(R.id.et_code)).setText(TestServer.get().smsCode("13944445555"));
        screen.findViewById(R.id.btn_bind).performClick();

        Waits.until(screen::isFinishing);
        assertEquals("绑定成功", ShadowToast.getTextOfLatestToast());
        // The caller learns of the new number through the result code and the phoneNumber extra of
        // the result intent.
        assertEquals(BindPhoneActivity.RESULT_BIND_SUCCESS, shadowOf(screen).getResultCode());
        assertEquals("13944445555", shadowOf(screen).getResultIntent().getStringExtra("phoneNumber"));
        assertTrue(profile.isFinishing());
        // Logging in with the new number as user name and the old password shows that the server
        // stored the binding on this account.
        Login.as("13944445555", "pass1234");
    }

    @Test
    public void aNumberOfAnotherAccountOffersToLogInWithIt() {
        TestServer.get().addUser("nophone2", "pass1234", "nophone2@example.com", "");
        Login.as("nophone2", "pass1234");
        BindPhoneActivity screen = Robolectric.buildActivity(BindPhoneActivity.class).setup().get();
        ((EditText) screen.findViewById(R.id.et_phone)).setText("13800000000");
        // This number is never given to this user; the test expects it to belong to another
        // account, so the code request is answered with a dialog rather than a code.
        screen.findViewById(R.id.btn_get_code).performClick();
        Waits.until(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        // The second dialog button is the login choice: pressing it closes the bind screen and
        // starts LoginActivity.
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_btn_two).performClick();

        assertTrue(screen.isFinishing());
        Intent login = shadowOf(screen).getNextStartedActivity();
        LoginActivity<?> loginScreen = Robolectric.buildActivity(LoginActivity.class, login).setup().get();
        // The login screen takes the number from the intent and pre-fills the user name field with
        // it.
        assertEquals("13800000000", ((EditText) loginScreen.findViewById(R.id.et_username)).getText().toString());
    }

    @Test
    public void aBindRefusedForAWrongCodeLeavesTheProfileWithoutAPhone() {
        TestServer.get().addUser("wrongcode", "pass1234", "wrongcode@example.com", "");
        Login.as("wrongcode", "pass1234");
        BindPhoneActivity screen = Robolectric.buildActivity(BindPhoneActivity.class).setup().get();
        ((EditText) screen.findViewById(R.id.et_phone)).setText("13966667777");
        screen.findViewById(R.id.btn_get_code).performClick();
        Waits.until(() -> "验证码获取成功".equals(ShadowToast.getTextOfLatestToast()));
        // The chosen code always differs from the issued one: if the server issued 000000 the test
        // sends 111111, otherwise 000000, so the bind is always refused.
        String wrongCode = "000000".equals(TestServer.get().smsCode("13966667777")) ? "111111" : "000000";
        ((EditText) screen.findViewById(R.id.et_code)).setText(wrongCode);
        screen.findViewById(R.id.btn_bind).performClick();
        Waits.until(() -> "验证码错误".equals(ShadowToast.getTextOfLatestToast()));
        // After the refusal the phone cached in UserSession under the base URL key is still empty.
        assertEquals("", UserSession.getString(ApiUrls.baseUrl + "phone"));

        // A fresh profile reloads from the server; waiting for the user name ensures the phone
        // label reflects that reply before it is checked.
        UserDataActivity profile = Robolectric.buildActivity(UserDataActivity.class).setup().get();
        TextView name = profile.findViewById(R.id.user_name);
        Waits.until(() -> "wrongcode".equals(name.getText().toString()));
        assertEquals("未设置", ((TextView) profile.findViewById(R.id.user_phone)).getText().toString());
    }
}
