/*
 * Checks the password change reached from the profile screen. A new server user logs in, and the
 * profile's change-password row starts UpdatePwdActivity. Submitting old, new and matching confirm
 * values must finish the screen and leave the session holding the new password for the same user.
 */
package com.wj.activity.user;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;

import com.bramerel.util.UserSession;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import res.R;
import testsupport.AppTest;
import testsupport.Login;
import testsupport.Routes;
import testsupport.TestServer;
import testsupport.Waits;

@RunWith(RobolectricTestRunner.class)
public class UpdatePwdActivityTest extends AppTest {

    @Test
    public void changingThePasswordLogsInAgainWithTheNewOne() {
        TestServer.get().addUser("pwchanger", "oldpass1", "pwchanger@example.com", "");
        Login.as("pwchanger", "oldpass1");
        UserDataActivity profile = Robolectric.buildActivity(UserDataActivity.class, Routes.open("user", "profile")).setup().get();
        profile.findViewById(R.id.update_pwd_layout).performClick();
        Intent next = shadowOf(profile).getNextStartedActivity();
        UpdatePwdActivity screen = Robolectric.buildActivity(UpdatePwdActivity.class, next).setup().get();
        ((EditText) screen.findViewById(R.id.et_old_password)).setText("oldpass1");
        ((EditText) screen.findViewById(R.id.et_new_password)).setText("newpass2");
        ((EditText) screen.findViewById(R.id.et_confirm_password)).setText("newpass2");
        screen.findViewById(R.id.btn_submit).performClick();

        // The session is read only once the screen is finishing, because the submit completes
        // later than the click.
        Waits.until(screen::isFinishing);
        assertEquals("newpass2", UserSession.getPassword());
        assertEquals("pwchanger", UserSession.getUsername());
        // Logging in again with the new password shows the server accepted the change, not only
        // the local session.
        Login.as("pwchanger", "newpass2");
    }
}
