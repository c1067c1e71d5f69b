/*
 * Redeems a code twice through the redeem screen. The first press gets a success dialog naming the
 * exam, and dismissing it clears the input. The second press of the same code gets the server's
 * "该兑换码已使用" reason in a custom-view toast.
 */
package com.wj.activity.question;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import res.R;
import testsupport.Accounts;
import testsupport.AppTest;
import testsupport.Login;
import testsupport.Routes;
import testsupport.Waits;

@RunWith(RobolectricTestRunner.class)
public class ExchangeRecordActivityTest extends AppTest {

    @Test
    public void aCodeIsRedeemedOnceAndThenRefusedWithTheServersReason() {
        Login.as(Accounts.withCoins(0), Accounts.PASSWORD);
        ExchangeRecordActivity screen = Robolectric.buildActivity(ExchangeRecordActivity.class,
                Routes.open("coin", "redeem")).setup().get();
        EditText code = screen.findViewById(R.id.code_input);

        code.setText("EXAM-FREE-1");
        screen.findViewById(R.id.exchange_button).performClick();
        Waits.until(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        AlertDialog done = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("兑换成功：基础知识测验", shadowOf(done).getMessage().toString());
        // Dismissing posts work to the main looper, which is idled so the cleared input can be
        // checked.
        done.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("", code.getText().toString());

        code.setText("EXAM-FREE-1");
        // The toast count is taken before the press, so the wait ends on this press's toast and
        // not on an older one.
        int toasts = ShadowToast.shownToastCount();
        screen.findViewById(R.id.exchange_button).performClick();
        Waits.until(() -> ShadowToast.shownToastCount() > toasts);
        Toast refused = ShadowToast.getLatestToast();
        // The toast uses its own layout, so its text is read from the `toast_message` view instead
        // of the toast's plain text.
        assertEquals("该兑换码已使用", ((TextView) refused.getView().findViewById(R.id.toast_message)).getText().toString());
    }
}
