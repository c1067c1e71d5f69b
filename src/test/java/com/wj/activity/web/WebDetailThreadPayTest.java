/*
 * Checks buying a coin-priced thread from its web page, both with enough coins and with too few,
 * where the app detours through the exchange screen. Each test makes a fresh funded user and a
 * thread priced 3 through Accounts, then uses acceptPrompt to log in, open the page and accept the
 * pay prompt. The outcome is checked twice: on screen (toast, dialogs, page text, result code) and
 * in the balances the stub server holds.
 */
package com.wj.activity.web;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;

import androidx.fragment.app.Fragment;

import com.exam.fragment.ExchangeCreditFragment;
import com.wj.activity.user.ExchangeActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import res.R;
import testsupport.Accounts;
import testsupport.AppTest;
import testsupport.FirstDraw;
import testsupport.Login;
import testsupport.ResourceCheck;
import testsupport.TestServer;
import testsupport.ThreadPages;
import testsupport.Waits;

/** Paying for a thread that costs coins to read, from the prompt its page shows. */
@RunWith(RobolectricTestRunner.class)
public class WebDetailThreadPayTest extends AppTest {

    /** Opens the thread as the user and accepts the page's pay prompt. */
    private static WebDetailActivity acceptPrompt(String user, String tid) {
        // The helper logs in before the page opens, because the pay prompt belongs to the
        // logged-in user's view of the thread.
        Login.as(user, Accounts.PASSWORD);
        ResourceCheck.run();
        WebDetailActivity screen = ThreadPages.open(
                new Intent(RuntimeEnvironment.getApplication(), WebDetailActivity.class).putExtra("tid", tid));
        // Before payment the paid text must not be in the page; the same string is the message
        // Accounts.threadForSale writes into the thread.
        assertFalse(ThreadPages.html(ThreadPages.webView(screen)).contains("买了才能看的内容"));
        Waits.until(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        AlertDialog prompt = ShadowAlertDialog.getLatestAlertDialog();
        // The expected message hard-codes the price 3, so this helper fits only threads made with
        // threadForSale(3).
        assertEquals("本帖需支付 3 才能查看", shadowOf(prompt).getMessage().toString());
        prompt.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        return screen;
    }

    @Test
    public void enoughCoinsBuyTheThreadAndThePageShowsIt() {
        String user = Accounts.withCoins(10);
        String tid = Accounts.threadForSale(3);
        WebDetailActivity screen = acceptPrompt(user, tid);

        Waits.until(() -> "购买成功".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(7, Accounts.coins(user));
        WebView web = ThreadPages.webView(screen);
        // The paid text is read after the toast, from the page content that ThreadPages.load
        // returns.
        assertTrue(ThreadPages.load(web).contains("买了才能看的内容"));
    }

    @Test
    public void tooFewCoinsLeadToTheExchangeWhichThenBuysTheThread() throws Exception {
        String user = Accounts.withCoins(4);
        // Before the app is opened, the server moves 300 from credit 2 to credit 1 for this user;
        // credit 1 is the extcredits1 value that Accounts.points reads at the end.
        TestServer.get().actAs(user, "module=exchange", "password", Accounts.PASSWORD, "exchangeamount", "300",
                "fromcredits", "2", "tocredits", "1");
        String tid = Accounts.threadForSale(3);
        WebDetailActivity screen = acceptPrompt(user, tid);

        // Both conditions are needed: the latest dialog must be showing and must carry the
        // too-few-coins message, so the already-answered pay prompt does not satisfy the wait.
        Waits.until(() -> ShadowAlertDialog.getLatestAlertDialog().isShowing()
                && "金币不足，可用积分兑换".equals(String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage())));
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Intent next = shadowOf(screen).getNextStartedActivity();
        assertEquals(ExchangeActivity.class.getName(), next.getComponent().getClassName());
        // The exchange screen gets the thread's tid, which it needs in order to buy the thread
        // once the exchange is done.
        assertEquals(tid, next.getStringExtra("tid"));

        // FirstDraw holds the app's request queue until setup() ends, so the exchange screen's
        // first replies arrive after layout.
        ExchangeActivity exchange = FirstDraw.open(ExchangeActivity.class, next);
        exchange.findViewById(R.id.coinTab).performClick();
        View pointsToCoins = null;
        for (Fragment f : exchange.getSupportFragmentManager().getFragments()) {
            if (f instanceof ExchangeCreditFragment && f.getArguments().getInt("exchange_type") == 2) {
                pointsToCoins = f.getView();
            }
        }
        ((EditText) pointsToCoins.findViewById(R.id.amount_input)).setText("2");
        pointsToCoins.findViewById(R.id.confirm_button).performClick();
        // Confirming the exchange shows a confirmation dialog, and its positive button must be
        // pressed before anything is sent.
        AlertDialog sure = ShadowAlertDialog.getLatestAlertDialog();
        sure.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The purchase result arrives as a new dialog, so the wait compares identity with the
        // confirmation dialog.
        Waits.until(() -> ShadowAlertDialog.getLatestAlertDialog() != sure);
        AlertDialog bought = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("购买成功", shadowOf(bought).getMessage().toString());
        bought.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();

        // The exchange screen ends with WebDetailActivity.RESULT_PAY_SUCCESS, so the thread page
        // can react once the user returns.
        assertEquals(WebDetailActivity.RESULT_PAY_SUCCESS, shadowOf(exchange).getResultCode());
        assertEquals(0, Accounts.coins(user));
        assertEquals(100, Accounts.points(user));
    }
}
