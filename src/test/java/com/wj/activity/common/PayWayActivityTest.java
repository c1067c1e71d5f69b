/*
 * Pays for a thread priced 3 from a wallet of 10 in PayWayActivity, opened with the tid as the
 * thread page opens it. The test checks the toast, the RESULT_PAID result and the server balance:
 * 10 − 3 leaves 7 coins.
 */
package com.wj.activity.common;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import res.R;
import testsupport.Accounts;
import testsupport.AppTest;
import testsupport.Login;
import testsupport.ResourceCheck;
import testsupport.Waits;

@RunWith(RobolectricTestRunner.class)
public class PayWayActivityTest extends AppTest {

    @Test
    public void whenTheWalletCoversThePriceItPaysFromItAndReportsPaid() {
        String user = Accounts.withCoins(10);
        String tid = Accounts.threadForSale(3);
        Login.as(user, Accounts.PASSWORD);
        ResourceCheck.run();
        // as the thread page's pay button opens it
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PayWayActivity.class).putExtra("tid", tid);
        PayWayActivity pay = Robolectric.buildActivity(PayWayActivity.class, intent).setup().get();
        TextView wallet = pay.findViewById(R.id.balanceView);
        // The balance loads asynchronously. Waiting for 余额：10枚 ensures the screen knows the wallet
        // before paying.
        Waits.until(() -> wallet.getText().toString().equals("余额：10枚"));

        pay.findViewById(R.id.payButton).performClick();

        Waits.until(pay::isFinishing);
        assertEquals("购买成功", ShadowToast.getTextOfLatestToast());
        assertEquals(PayWayActivity.RESULT_PAID, shadowOf(pay).getResultCode());
        // The balance is read from the server, not from the screen: 10 − 3 = 7.
        assertEquals(7, Accounts.coins(user));
    }
}
