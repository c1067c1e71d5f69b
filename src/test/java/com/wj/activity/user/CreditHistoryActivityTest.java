/*
 * Tests that the coin log loads in pages. A user with 25 recharges of 1 to 25 coins opens coin/log
 * and first sees the newest 20 entries. After scrolling to the end and an idle scroll event, all
 * 25 are shown. find digs the PullListView out of the view tree, and rows counts adapter entries
 * without headers and footers.
 */
package com.wj.activity.user;

import static org.junit.Assert.assertEquals;

import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ListView;

import com.wj.bean.CreditHistoryBean;
import com.wj.customview.PullListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import testsupport.Accounts;
import testsupport.AppTest;
import testsupport.Login;
import testsupport.Routes;
import testsupport.Waits;

@RunWith(RobolectricTestRunner.class)
public class CreditHistoryActivityTest extends AppTest {

    @Test
    public void theLogShowsTheNewestTwentyAndTheRestAtTheEnd() {
        String user = Accounts.withCoins(0);
        // Each recharge amount is different, so each row's credit identifies its recharge; 25
        // entries exceed one page of 20.
        for (int coins = 1; coins <= 25; coins++) {
            Accounts.recharge(user, coins);
        }
        Login.as(user, Accounts.PASSWORD);
        CreditHistoryActivity screen = Robolectric.buildActivity(CreditHistoryActivity.class,
                Routes.open("coin", "log")).setup().get();
        PullListView pull = find(screen.getWindow().getDecorView());
        ListView list = pull.getRefreshableView();
        Waits.until(() -> list.getAdapter() != null && rows(list) == 20);
        // The first row after the headers is the newest recharge, +25.
        assertEquals("+25", ((CreditHistoryBean) list.getItemAtPosition(list.getHeaderViewsCount())).getCredit());

        // Selecting the second-to-last position brings the end of the list into view.
        list.setSelection(list.getCount() - 2);
        Waits.until(() -> list.getLastVisiblePosition() >= list.getCount() - 2);
        // The idle scroll state is reported to the PullListView directly; with the end visible,
        // this is what triggers loading the next page.
        pull.onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
        Waits.until(() -> rows(list) == 25);
        // Position headers + 24 holds the 25th and oldest entry, the 1-coin recharge.
        assertEquals("+1", ((CreditHistoryBean) list.getItemAtPosition(list.getHeaderViewsCount() + 24)).getCredit());
    }

    /**
     * A depth-first search that returns the first PullListView found, or null if the tree holds
     * none.
     */
    private static PullListView find(View view) {
        if (view instanceof PullListView) {
            return (PullListView) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                PullListView found = find(((ViewGroup) view).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /**
     * Counts data rows only: an adapter of 20 entries plus one header and one footer reports 22,
     * and this returns 20.
     */
    private static int rows(ListView list) {
        return list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount();
    }
}
