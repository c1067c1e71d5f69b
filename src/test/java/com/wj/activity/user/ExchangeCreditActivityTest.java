/*
 * Tests exchanging coins for points on the way to buying a thread. The screen is opened with a
 * thread id, 200 points are asked for, and the confirmation is accepted. A purchase-success dialog
 * then follows. Closing that dialog sets the activity result, and the final balances show that
 * both the exchange and the purchase went through.
 */
package com.wj.activity.user;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import res.R;
import testsupport.Accounts;
import testsupport.AppTest;
import testsupport.Login;
import testsupport.ResourceCheck;
import testsupport.Waits;

@RunWith(RobolectricTestRunner.class)
public class ExchangeCreditActivityTest extends AppTest {

    @Test
    public void exchangingForAThreadBuysTheThreadAfterwards() {
        String user = Accounts.withCoins(10);
        // The returned id reaches the screen as the tid extra.
        String tid = Accounts.threadForSale(3);
        Login.as(user, Accounts.PASSWORD);
        ResourceCheck.run();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ExchangeCreditActivity.class).putExtra("tid", tid);
        ExchangeCreditActivity screen = Robolectric.buildActivity(ExchangeCreditActivity.class, intent).setup().get();
        // The rate line is filled in as soon as the screen is set up, before any server reply is
        // awaited.
        assertEquals("兑换比例：1金币=100积分,不找零,最低兑换100金币,金币无法兑换宠医币",
                ((TextView) screen.findViewById(R.id.rateTextView)).getText().toString());

        ((EditText) screen.findViewById(R.id.amountInput)).setText("200");
        // 200 points at 100 per coin cost 200 / 100 = 2 coins.
        assertEquals("需要消耗金币：2个宠医币", ((TextView) screen.findViewById(R.id.costTextView)).getText().toString());
        screen.findViewById(R.id.submitButton).performClick();
        AlertDialog sure = ShadowAlertDialog.getLatestAlertDialog();
        sure.getButton(DialogInterface.BUTTON_POSITIVE).performClick();

        // The purchase answer arrives as a new dialog, so the test waits until the confirmation is
        // no longer the latest one.
        Waits.until(() -> ShadowAlertDialog.getLatestAlertDialog() != sure);
        AlertDialog bought = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("购买成功", shadowOf(bought).getMessage().toString());
        // Its negative button closes the dialog and sets the result code that the next assertion
        // expects.
        bought.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        assertEquals(2004, shadowOf(screen).getResultCode());
        // 10 − 2 = 8 coins after the exchange, and a further 3, the amount given to threadForSale,
        // leave 5; the 200 points stay.
        assertEquals(5, Accounts.coins(user));
        assertEquals(200, Accounts.points(user));
    }
}
