/*
 * Tests buying VIP time with coins. pickRange logs in, opens user/vip, waits for the three ranges
 * and selects the one whose text matches the title. Each test then presses buy with 40 coins in
 * the wallet. Thirty days is paid from the wallet. Ninety days leads to an offer to recharge and
 * on to PayWayActivity, where the wallet covers part of the price.
 */
package com.wj.activity.user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.wj.activity.common.PayWayActivity;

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
import testsupport.Waits;

@RunWith(RobolectricTestRunner.class)
public class BuyVipActivityTest extends AppTest {

    /** Opens user/vip as the user and picks the range titled title once the ranges are shown. */
    private static BuyVipActivity pickRange(String user, String title) {
        Login.as(user, Accounts.PASSWORD);
        ResourceCheck.run();
        Intent route = Routes.open("user", "vip");
        BuyVipActivity screen = Robolectric.buildActivity(BuyVipActivity.class, route).setup().get();
        LinearLayout ranges = screen.findViewById(R.id.ll_ranges);
        // The ranges arrive from the server, so nothing can be picked until all three children are
        // present.
        Waits.until(() -> ranges.getChildCount() == 3);
        for (int i = 0; i < ranges.getChildCount(); i++) {
            View range = ranges.getChildAt(i);
            if (((TextView) range).getText().toString().equals(title)) {
                // Selection is made by a touch-down event on the range whose text matches; if no
                // range has that title, nothing is picked.
                range.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
            }
        }
        return screen;
    }

    @Test
    public void buyingThirtyDaysSpendsThirtyCoins() {
        String user = Accounts.withCoins(40);
        BuyVipActivity screen = pickRange(user, "30天");
        // The total follows the picked range: 30 days cost 30 coins.
        assertEquals("30个", ((TextView) screen.findViewById(R.id.tv_total)).getText().toString());

        screen.findViewById(R.id.btn_buy).performClick();

        Waits.until(screen::isFinishing);
        assertEquals("开通成功", ShadowToast.getTextOfLatestToast());
        // 40 − 30 = 10 coins remain.
        assertEquals(10, Accounts.coins(user));
    }

    @Test
    public void tooFewCoinsLeadToTheCashierForTheRange() {
        String user = Accounts.withCoins(40);
        BuyVipActivity screen = pickRange(user, "90天");
        screen.findViewById(R.id.btn_buy).performClick();

        // Ninety days would need 90 coins against the 40 held, so buying is answered with a dialog
        // offering to recharge.
        Waits.until(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        AlertDialog offer = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("金币不足，请先充值", shadowOf(offer).getMessage().toString());
        offer.getButton(DialogInterface.BUTTON_POSITIVE).performClick();

        Intent next = shadowOf(screen).getNextStartedActivity();
        assertEquals(PayWayActivity.class.getName(), next.getComponent().getClassName());
        // The cashier intent carries the VIP purchase type, the range as a string and the full 90
        // coins as a long.
        assertEquals("buyvip", next.getStringExtra("buytype"));
        assertEquals("90", next.getStringExtra("range"));
        assertEquals(90L, next.getLongExtra("addfundamount", 0));
        PayWayActivity pay = Robolectric.buildActivity(PayWayActivity.class, next).setup().get();
        // the 40 coins in the wallet pay 4 yuan of the 9, the rest goes to Alipay
        TextView external = pay.findViewById(R.id.balancePriceView);
        // The 90 coins at 10 per yuan make 9.0 yuan, and the wallet's 4.0 leaves 5.0 to pay
        // outside.
        Waits.until(() -> external.getText().toString().equals("¥5.0"));
        assertEquals("¥4.0", ((TextView) pay.findViewById(R.id.amountPriceView)).getText().toString());
        // Opening the cashier spends nothing, so the wallet still holds 40 coins.
        assertEquals(40, Accounts.coins(user));
    }
}
