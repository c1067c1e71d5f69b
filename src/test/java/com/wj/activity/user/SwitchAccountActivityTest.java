/*
 * Drives account switching end to end. The test starts logged in as one account and taps the
 * list's last row to reach the login screen in change-account mode. It signs in a second account
 * after one rejected password, then reopens the switch screen and picks the first account again.
 * Each started activity is taken from the shadow and built by hand, so every hand-off is checked
 * through the intent the screen produced.
 */
package com.wj.activity.user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.bramerel.util.UserSession;
import com.wj.activity.common.LoginActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import res.R;
import testsupport.AppTest;
import testsupport.Login;
import testsupport.Waits;

@RunWith(RobolectricTestRunner.class)
public class SwitchAccountActivityTest extends AppTest {

    @Test
    public void anAddedAccountIsKeptAndTappingAnotherSwitchesToIt() {
        Login.as("test", "123456");
        SwitchAccountActivity screen = Robolectric.buildActivity(SwitchAccountActivity.class).setup().get();
        ListView list = screen.findViewById(R.id.lv_accounts);
        // With one account saved the list has two rows. The last row is the one that starts adding
        // an account, as the intent checked below shows.
        Waits.until(() -> list.getAdapter().getCount() == 2);
        ListAdapter rows = list.getAdapter();
        rows.getView(rows.getCount() - 1, null, list).performClick();

        Intent addAccount = shadowOf(screen).getNextStartedActivity();
        // The launched login must carry "changeAccount" set to "1". The login screen is then built
        // from that same intent, so it sees the extra exactly as sent.
        assertEquals("1", addAccount.getStringExtra("changeAccount"));
        LoginActivity<?> login = Robolectric.buildActivity(LoginActivity.class, addAccount).setup().get();
        ((EditText) login.findViewById(R.id.et_username)).setText("admin");
        ((EditText) login.findViewById(R.id.et_password)).setText("wrong1");
        ((CheckBox) login.findViewById(R.id.cb_agreement)).setChecked(true);
        login.findViewById(R.id.btn_login).performClick();
        // The wrong password must raise this toast and leave the login screen open. That is why
        // the retry below can reuse the same screen.
        Waits.until(() -> "用户名或密码错误".equals(ShadowToast.getTextOfLatestToast()));
        ((EditText) login.findViewById(R.id.et_password)).setText("admin123");
        login.findViewById(R.id.btn_login).performClick();
        Waits.until(login::isFinishing);
        assertEquals("admin", UserSession.getUsername());
        // A successful add must close both the login screen and the switch screen that started it.
        assertTrue(screen.isFinishing());

        SwitchAccountActivity again = Robolectric.buildActivity(SwitchAccountActivity.class).setup().get();
        ListView accounts = again.findViewById(R.id.lv_accounts);
        // Three rows now: two saved accounts and the add row. Going by the assertion that follows,
        // position 1 is "test". performItemClick goes through the list's item listener, not
        // through a row view's own click handler.
        Waits.until(() -> accounts.getAdapter().getCount() == 3);
        accounts.performItemClick(accounts.getAdapter().getView(1, null, accounts), 1, 1);
        Waits.until(() -> "账号切换成功".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("test", UserSession.getUsername());
    }
}
