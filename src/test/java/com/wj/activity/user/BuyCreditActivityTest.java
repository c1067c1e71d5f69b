/*
 * Tests buying coins with money. payFor30Coins takes a coinless user from coin/buy through the
 * amount entry to PayWayActivity and presses pay, leaving each test to check how the payment ends.
 * With no Alipay result set, the order is reported cancelled and no coins are added. With a
 * success status set, the test marks the server's unpaid order as paid and expects the cashier to
 * close with 30 coins credited. waitForUnpaidOrder polls the server directly to find that order.
 */
package com.wj.activity.user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import com.alipay.sdk.app.PayTask;
import com.wj.activity.common.PayWayActivity;

import org.json.JSONObject;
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
import testsupport.ResourceCheck;
import testsupport.Routes;
import testsupport.TestServer;
import testsupport.Waits;

@RunWith(RobolectricTestRunner.class)
public class BuyCreditActivityTest extends AppTest {

    /** Opens coin/buy as a user with no coins, asks for 30 and goes to the cashier with Alipay. */
    private PayWayActivity payFor30Coins(String user) {
        Login.as(user, Accounts.PASSWORD);
        ResourceCheck.run();
        Intent route = Routes.open("coin", "buy");
        BuyCreditActivity screen = Robolectric.buildActivity(BuyCreditActivity.class, route).setup().get();
        TextView balance = screen.findViewById(R.id.balance);
        Waits.until(() -> balance.getText().toString().equals("当前金币：0"));
        assertEquals("人民币1元=10金币\n单次最低充值1金币", ((TextView) screen.findViewById(R.id.tv_conversion)).getText().toString());

        ((EditText) screen.findViewById(R.id.credit_amount)).setText("30");
        // At 10 coins per yuan, 30 coins cost 30 / 10 = 3.0 yuan.
        assertEquals("3.0元", ((TextView) screen.findViewById(R.id.totalprice)).getText().toString());
        screen.findViewById(R.id.btn_buy).performClick();

        // The purchase screen only starts the cashier; the extras carry the purchase type and the
        // coin amount as a long.
        Intent next = shadowOf(screen).getNextStartedActivity();
        assertEquals(PayWayActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("recharge", next.getStringExtra("buytype"));
        assertEquals(30L, next.getLongExtra("addfundamount", 0));
        PayWayActivity pay = Robolectric.buildActivity(PayWayActivity.class, next).setup().get();
        TextView toPay = pay.findViewById(R.id.balancePriceView);
        // The cashier loads the amount to pay by itself, so the test waits for ¥3.0 before
        // pressing pay.
        Waits.until(() -> toPay.getText().toString().equals("¥3.0"));
        pay.findViewById(R.id.payButton).performClick();
        return pay;
    }

    @Test
    public void buyingCreditsWithAlipayThatIsNotPaidShowsTheOrderCancelled() {
        String user = Accounts.withCoins(0);
        PayWayActivity pay = payFor30Coins(user);

        // Without a status set on PayTask the payment does not succeed, and the cashier reports
        // the cancelled order in a dialog.
        Waits.until(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        AlertDialog result = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("订单已取消", shadowOf(result).getMessage().toString());
        assertFalse(pay.isFinishing());
        // The cashier stays open and the balance stays at 0.
        assertEquals(0, Accounts.coins(user));
    }

    @Test
    public void aPaidRechargeIsConfirmedByTheServerAndAddsTheCoins() throws Exception {
        String user = Accounts.withCoins(0);
        // This must come before payFor30Coins, because that method presses pay and so triggers the
        // PayTask that reads the status.
        PayTask.setNextResultStatus("9000");
        PayWayActivity pay = payFor30Coins(user);
        // the payment provider's notice reaches the server before the app asks about the order
        TestServer.get().markOrderPaid(waitForUnpaidOrder(user));

        Waits.until(pay::isFinishing);
        assertEquals("购买成功!", ShadowToast.getTextOfLatestToast());
        assertEquals(30, Accounts.coins(user));
    }

    /** The id of the user's newest unpaid order, once the server holds one (the main looper stays put). */
    private static String waitForUnpaidOrder(String user) throws Exception {
        // Polling gives up after ten seconds.
        long end = System.currentTimeMillis() + 10_000;
        while (System.currentTimeMillis() < end) {
            // state=0 asks for unpaid orders; entry 0 is taken as the newest, the one this payment
            // just created.
            JSONObject reply = new JSONObject(TestServer.get().actAs(user, "module=order&state=0"));
            if (reply.getJSONObject("Variables").getJSONArray("list").length() > 0) {
                return reply.getJSONObject("Variables").getJSONArray("list").getJSONObject(0).getString("order_id");
            }
            // Requests are spaced 20 ms apart.
            Thread.sleep(20);
        }
        // Reaching this point means the app never created an order, so the test fails.
        throw new AssertionError("no order was created");
    }
}
