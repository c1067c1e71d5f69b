/*
 * Walks through the order screen. An account with coins applies for a paid event thread posted as
 * admin, logs in, and OrderActivity is built. The unpaid tab must list the application as awaiting
 * payment along with the balance, and the paid tab must list a paid row in its colour. Tapping the
 * unpaid order opens OrderDetailActivity, whose ticket, state, price and copy button are checked.
 * shownList finds whichever OrderFragment is visible, because each tab has its own list.
 */
package com.wj.activity.user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.exam.fragment.OrderFragment;
import com.wj.bean.OrderBean;
import com.wj.customview.PullListView;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import res.R;
import testsupport.Accounts;
import testsupport.AppTest;
import testsupport.Login;
import testsupport.Screens;
import testsupport.TestServer;
import testsupport.Waits;

@RunWith(RobolectricTestRunner.class)
public class OrderActivityTest extends AppTest {

    /** The list of the tab that is shown. */
    private static ListView shownList(OrderActivity screen) {
        // Runs the main looper first so that pending fragment changes from a tab click are
        // applied. It then returns the list of the first OrderFragment that is not hidden, and
        // fails the test if none is shown.
        shadowOf(Looper.getMainLooper()).idle();
        for (Fragment f : screen.getSupportFragmentManager().getFragments()) {
            if (f instanceof OrderFragment && !f.isHidden()) {
                return ((PullListView) f.getView().findViewById(R.id.order_list_view)).getRefreshableView();
            }
        }
        throw new AssertionError("no order tab shown");
    }

    @Test
    public void unpaidAndPaidTabsListTheOrdersAndADetailShowsTheTicket() throws Exception {
        String user = Accounts.withCoins(30);
        JSONObject event = new JSONObject(TestServer.get().actAs("admin", "module=newthread&fid=41&topicsubmit=yes",
                "subject", "周日讲座", "message", "周日上午九点", "activity", "1", "cost", "20"));
        String tid = event.getJSONObject("Variables").getString("tid");
        // Applying as the user on the server creates the unpaid order that the first tab lists.
        TestServer.get().actAs(user, "module=activityapply&tid=" + tid, "activitysubmit", "yes", "message", "报名");
        Login.as(user, Accounts.PASSWORD);

        OrderActivity screen = Robolectric.buildActivity(OrderActivity.class).setup().get();
        ListView unpaid = shownList(screen);
        Waits.until(() -> Screens.visibleTexts(unpaid).contains("报名：周日讲座"));
        assertTrue(Screens.visibleTexts(unpaid).contains("等待付款"));
        assertEquals("余额:3.00元", ((TextView) screen.findViewById(R.id.tv_order_balance)).getText().toString());

        // Switching tabs shows a different fragment, so the list is looked up again rather than
        // reused.
        screen.findViewById(R.id.tv_order_tab_paid).performClick();
        ListView paid = shownList(screen);
        Waits.until(() -> Screens.visibleTexts(paid).contains("充值 30"));
        assertTrue(Screens.visibleTexts(paid).contains("已付款"));
        // findViewById on the list returns the first matching child, so the colour checked is that
        // of the first visible paid row.
        TextView paidStatus = paid.findViewById(R.id.tv_order_status);
        assertEquals(screen.getColor(R.color.order_paid_text), paidStatus.getCurrentTextColor());

        screen.findViewById(R.id.tv_order_tab_unpaid).performClick();
        // Every position that holds an OrderBean is clicked, so header and footer rows are
        // skipped. The position is turned into a child index by subtracting the first visible
        // position.
        for (int i = 0; i < unpaid.getCount(); i++) {
            if (unpaid.getItemAtPosition(i) instanceof OrderBean) {
                unpaid.performItemClick(unpaid.getChildAt(i - unpaid.getFirstVisiblePosition()), i, i);
            }
        }
        // getNextStartedActivity yields the earliest queued start, and it must be the order detail
        // screen.
        Intent next = shadowOf(screen).getNextStartedActivity();
        assertEquals(OrderDetailActivity.class.getName(), next.getComponent().getClassName());
        OrderDetailActivity detail = Robolectric.buildActivity(OrderDetailActivity.class, next).setup().get();
        View qr = detail.findViewById(R.id.ll_order_detail_qr);
        Waits.until(() -> qr.getVisibility() == View.VISIBLE);
        // Spaces are stripped before the prefix check, so a ticket shown in spaced groups still
        // matches ticket:, the tid and a colon.
        String ticket = ((TextView) detail.findViewById(R.id.tv_order_qrcode_number)).getText().toString().replace(" ", "");
        assertTrue(ticket, ticket.startsWith("ticket:" + tid + ":"));
        assertEquals("等待付款", ((TextView) detail.findViewById(R.id.tv_order_state)).getText().toString());
        assertEquals("20.00", ((TextView) detail.findViewById(R.id.tv_order_price)).getText().toString());

        detail.findViewById(R.id.btn_order_copy).performClick();
        ClipboardManager clipboard = (ClipboardManager) detail.getSystemService(Context.CLIPBOARD_SERVICE);
        String orderId = ((TextView) detail.findViewById(R.id.tv_order_id)).getText().toString();
        // The copied text must start with the order number label and id, followed by a line break
        // and the creation time label.
        assertTrue(clipboard.getText().toString().startsWith("订单编号:" + orderId + "\n创建时间:"));
        assertEquals("复制信息成功", ShadowToast.getTextOfLatestToast());
    }
}
