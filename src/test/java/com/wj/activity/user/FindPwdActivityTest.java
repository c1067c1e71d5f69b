/*
 * Drives the forgotten-password flow end to end under Robolectric against TestServer. Both tests
 * reach FindPwdActivity the way a user does: they tap the forgot-password link on LoginActivity
 * and build the next started activity from its intent. The phone test carries the intent from the
 * code step into FoundPwdStep2Activity, sets a new password and answers the closing dialog, then
 * checks the session user. The email test switches the form and checks that the screen closes with
 * the auth token still empty.
 */
package com.wj.activity.user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import com.bramerel.util.UserSession;
import com.wj.activity.common.LoginActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import res.R;
import testsupport.AppTest;
import testsupport.TestServer;
import testsupport.Waits;

@RunWith(RobolectricTestRunner.class)
public class FindPwdActivityTest extends AppTest {

    /**
     * Gives consent before LoginActivity is built, then replays the intent that the
     * forgot-password click started into a new FindPwdActivity, so the screen gets whatever extras
     * the login link puts on it.
     */
    private static FindPwdActivity openFromLogin() {
        consentGiven();
        LoginActivity<?> login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        login.findViewById(R.id.tv_forget_pwd).performClick();
        Intent next = shadowOf(login).getNextStartedActivity();
        return Robolectric.buildActivity(FindPwdActivity.class, next).setup().get();
    }

    @Test
    public void resetByPhoneCodeThenLogInDirectlyWithTheNewPassword() {
        // The account is registered with the same phone number that is typed below and passed to
        // smsCode, so the code that is sent and the later reset both belong to this user.
        TestServer.get().addUser("forgetful", "oldpass1", "forgetful@example.com", "13922223333");
        FindPwdActivity screen = openFromLogin();
        ((EditText) screen.findViewById(R.id.phoneInput)).setText("13922223333");
        screen.findViewById(R.id.sendCodeButton).performClick();
        // The success toast marks that the server has issued a code, so smsCode is only asked for
        // it after that point.
        Waits.until(() -> "验证码获取成功".equals(ShadowToast.getTextOfLatestToast()));
        ((EditText) screen.findViewById(R.id.codeInput)).setText(TestServer.get().smsCode("13922223333"));
        screen.findViewById(R.id.submitCodeButton).performClick();

        // Submitting the code is asynchronous, so the test waits until some activity has been
        // started; peek leaves the intent queued for getNextStartedActivity on the next line.
        Waits.until(() -> shadowOf(screen).peekNextStartedActivity() != null);
        Intent step2Intent = shadowOf(screen).getNextStartedActivity();
        assertEquals("13922223333", step2Intent.getStringExtra("tel"));
        FoundPwdStep2Activity step2 = Robolectric.buildActivity(FoundPwdStep2Activity.class, step2Intent).setup().get();
        ((EditText) step2.findViewById(R.id.reg_password_et)).setText("newpass2");
        ((EditText) step2.findViewById(R.id.reg_password_et2)).setText("newpass2");
        step2.findViewById(R.id.bt_findpassword).performClick();
        // After the reset an AlertDialog is shown; the test presses its negative button, and the
        // checks below expect that press to finish step 2 and log the account in with the new
        // password.
        Waits.until(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog && ShadowDialog.getLatestDialog().isShowing());
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();

        // The username is read only after step 2 finishes; it must be the account's, which shows
        // that the new password was accepted.
        Waits.until(step2::isFinishing);
        assertEquals("forgetful", UserSession.getUsername());
    }

    @Test
    public void theEmailLinkShowsTheEmailFormAndTheServerAnswers() {
        FindPwdActivity screen = openFromLogin();
        screen.findViewById(R.id.switchToEmailText).performClick();
        // The email layout must be fully visible and the phone layout GONE rather than INVISIBLE,
        // so the phone form takes no space.
        assertEquals(View.VISIBLE, screen.findViewById(R.id.emailLayout).getVisibility());
        assertEquals(View.GONE, screen.findViewById(R.id.phoneLayout).getVisibility());
        ((EditText) screen.findViewById(R.id.emailInput)).setText("test@example.com");
        screen.findViewById(R.id.submitEmailButton).performClick();

        // The screen finishing is the signal that the server has replied. The toast is then
        // compared, and the auth must still be empty because an email reset logs no one in.
        Waits.until(screen::isFinishing);
        assertEquals("取回密码的方法已通过邮件发送到您的邮箱", ShadowToast.getTextOfLatestToast());
        assertTrue(UserSession.getAuth().isEmpty());
    }
}
