/*
 * Logs in through the real login screen. Consent is recorded first; then the username, password
 * and agreement box are filled and the login button is tapped. The call returns once the screen is
 * finishing, and fails if the session then holds no auth.
 */
package testsupport;

import android.widget.CheckBox;
import android.widget.EditText;

import com.bramerel.util.UserSession;
import com.wj.activity.common.LoginActivity;

import org.robolectric.Robolectric;

import res.R;

/** Logs a user in as a person would: the app's login screen, name and password, agreement ticked, 登录. */
public final class Login {
    private Login() {
    }

    /** Logs in through LoginActivity against the stub server (the terms accepted first) and returns the session's uid. */
    public static String as(String user, String password) {
        AppTest.consentGiven();
        LoginActivity<?> screen = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) screen.findViewById(R.id.et_username)).setText(user);
        ((EditText) screen.findViewById(R.id.et_password)).setText(password);
        ((CheckBox) screen.findViewById(R.id.cb_agreement)).setChecked(true);
        screen.findViewById(R.id.btn_login).performClick();
        // A finishing screen alone does not prove the login worked, hence the auth check that
        // follows.
        Waits.until(screen::isFinishing);
        if (UserSession.getAuth().isEmpty()) {
            throw new AssertionError("login of " + user + " failed");
        }
        return UserSession.getUid();
    }
}
