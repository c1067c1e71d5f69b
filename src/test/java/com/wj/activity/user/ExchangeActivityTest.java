/*
 * Tests the two-way exchange between coins and points. open logs in and shows coin/exchange
 * through FirstDraw. page returns the view of the ExchangeCreditFragment whose exchange_type
 * argument matches. confirm presses the confirm button, accepts the confirmation dialog and
 * returns the message of the dialog that answers it. After each exchange, the balances are checked
 * through Accounts.
 */
package com.wj.activity.user;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.exam.fragment.ExchangeCreditFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import res.R;
import testsupport.Accounts;
import testsupport.AppTest;
import testsupport.FirstDraw;
import testsupport.Login;
import testsupport.ResourceCheck;
import testsupport.Routes;
import testsupport.Waits;

@RunWith(RobolectricTestRunner.class)
public class ExchangeActivityTest extends AppTest {

    private static ExchangeActivity open(String user) {
        Login.as(user, Accounts.PASSWORD);
        ResourceCheck.run();
        return FirstDraw.open(ExchangeActivity.class, Routes.open("coin", "exchange"));
    }

    /** The page of the given exchange type (1: coins to points, 2: points to coins). */
    private static View page(ExchangeActivity screen, int type) {
        for (Fragment f : screen.getSupportFragmentManager().getFragments()) {
            // Matching on the argument rather than on position keeps the lookup independent of the
            // order of fragments in the manager.
            if (f instanceof ExchangeCreditFragment && f.getArguments().getInt("exchange_type") == type) {
                return f.getView();
            }
        }
        // The test fails if no fragment of that type is attached yet.
        throw new AssertionError("no page of type " + type);
    }

    private static String text(View page, int id) {
        return ((TextView) page.findViewById(id)).getText().toString();
    }

    /** Confirms the exchange dialog and returns the message of the dialog that answers it. */
    private static String confirm(View page) {
        page.findViewById(R.id.confirm_button).performClick();
        AlertDialog sure = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("确定要兑换吗", shadowOf(sure).getMessage().toString());
        sure.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The reply comes from the server, so the test waits until a new dialog replaces the
        // confirmation before reading its message.
        Waits.until(() -> ShadowAlertDialog.getLatestAlertDialog() != sure);
        return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
    }

    @Test
    public void coinsBecomePointsOnTheFirstPageAndPointsCoinsOnTheSecond() {
        String user = Accounts.withCoins(5);
        ExchangeActivity screen = open(user);
        View coinsToPoints = page(screen, 1);
        Waits.until(() -> text(coinsToPoints, R.id.balance_text).equals("当前金币：5"));
        assertEquals("1金币=100积分\n不找零,最低兑换100积分", text(coinsToPoints, R.id.rate_text));

        ((EditText) coinsToPoints.findViewById(R.id.amount_input)).setText("2");
        // At 1 coin = 100 points, 2 coins give 2 × 100 = 200 points.
        assertEquals("200", text(coinsToPoints, R.id.result_text));
        assertEquals("兑换成功", confirm(coinsToPoints));
        // 5 − 2 = 3 coins remain, and 200 points are gained.
        assertEquals(3, Accounts.coins(user));
        assertEquals(200, Accounts.points(user));

        // The second page is looked up only after its tab has been clicked.
        screen.findViewById(R.id.coinTab).performClick();
        View pointsToCoins = page(screen, 2);
        ((EditText) pointsToCoins.findViewById(R.id.amount_input)).setText("1");
        // Here the rate runs the other way: 1 coin costs 100 points.
        assertEquals("100", text(pointsToCoins, R.id.result_text));
        assertEquals("兑换成功", confirm(pointsToCoins));
        // The wallet ends with 3 + 1 = 4 coins and 200 − 100 = 100 points.
        assertEquals(4, Accounts.coins(user));
        assertEquals(100, Accounts.points(user));
    }

    @Test
    public void confirmingAgainAfterCancellingExchangesTheAmountShown() {
        String user = Accounts.withCoins(5);
        View coinsToPoints = page(open(user), 1);
        ((EditText) coinsToPoints.findViewById(R.id.amount_input)).setText("2");
        coinsToPoints.findViewById(R.id.confirm_button).performClick();
        // Cancelling must leave nothing pending: the later confirm exchanges the 2 coins shown
        // exactly once.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();

        assertEquals("兑换成功", confirm(coinsToPoints));
        // 5 − 2 = 3, so the cancelled attempt took nothing.
        assertEquals(3, Accounts.coins(user));
    }
}
