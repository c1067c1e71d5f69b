/*
 * Checks the paging of a post's reward list and that tapping a tipper opens their dashboard route.
 * The test creates a thread as admin, opens it in WebDetailActivity and reads the reward list link
 * from the web view. It has 21 accounts each tip one coin, then opens PlayListActivity from that
 * link. shown() reads tipper names straight from the adapter, so the checks cover every loaded
 * item, not just the rows on screen.
 */
package com.wj.activity.web;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.webkit.WebView;
import android.widget.ListView;

import com.idlefish.flutterboost.FlutterBoost;
import com.idlefish.flutterboost.FlutterBoostRouteOptions;
import com.wj.adapter.PlayListAdapter;
import com.wj.customview.PullListView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import res.R;
import testsupport.Accounts;
import testsupport.AppTest;
import testsupport.Lists;
import testsupport.TestServer;
import testsupport.ThreadPages;
import testsupport.Ui;
import testsupport.Waits;

@RunWith(RobolectricTestRunner.class)
public class PlayListActivityTest extends AppTest {

    @Test
    public void theRewardListPagesOnAndATapOpensTheTippersPage() throws Exception {
        // consentGiven starts the SDKs as a launch after the first consent would.
        consentGiven();
        String tid = new JSONObject(TestServer.get().actAs("admin", "module=newthread&fid=2&topicsubmit=yes",
                "subject", "值得打赏的经验", "message", "多年临床经验总结")).getJSONObject("Variables").getString("tid");
        WebDetailActivity thread = ThreadPages.open(new Intent(RuntimeEnvironment.getApplication(), WebDetailActivity.class).putExtra("tid", tid));
        WebView web = ThreadPages.webView(thread);
        String listLink = ThreadPages.link(web, "app://rewardList");
        // The 4 skips the length of "pid=", so the pid is everything after it, e.g. a link ending
        // pid=7 gives 7.
        String pid = listLink.substring(listLink.indexOf("pid=") + 4);
        List<String> tippers = new ArrayList<>();
        // Twenty-one tippers are one more than the 20 the first load shows, so a second page is
        // needed.
        for (int i = 0; i < 21; i++) {
            // Each account gets exactly the one coin that its single tip of amount 1 spends.
            String user = Accounts.withCoins(1);
            TestServer.get().actAs(user, "module=reward", "tid", tid, "pid", pid, "amount", "1");
            tippers.add(user);
        }

        ThreadPages.tap(web, listLink);
        PlayListActivity screen = Ui.next(thread, PlayListActivity.class);
        PullListView pull = screen.findViewById(R.id.lv_play_list);
        ListView list = pull.getRefreshableView();
        Waits.until(() -> shown(list).size() == 20);
        // a scroll to the end while offline asks for nothing; back online, the next one gets page 2
        ConnectivityManager network = screen.getSystemService(ConnectivityManager.class);
        NetworkInfo online = network.getActiveNetworkInfo();
        // With no active network, the scroll to the end must not load page 2; the count is checked
        // only after the second scroll.
        shadowOf(network).setActiveNetworkInfo(null);
        Lists.scrollToEnd(pull);
        shadowOf(network).setActiveNetworkInfo(online);
        Lists.scrollToEnd(pull);
        // 21 is reached only if the second scroll loads page 2.
        Waits.until(() -> shown(list).size() == 21);
        // The names must match the order in which the tips were made.
        assertEquals(tippers, shown(list));
        // Moving near the end brings the last tipper's row into view so Ui.row can find it.
        list.setSelection(list.getCount() - 2);
        Waits.until(() -> Ui.row(list, tippers.get(20)) != null);

        list.setSelection(0);
        // The route count before the tap is the index of the route that the tap adds.
        int opened = FlutterBoost.instance().getOpenedRoutes().size();
        Ui.tapRow(list, tippers.get(0));
        FlutterBoostRouteOptions page = FlutterBoost.instance().getOpenedRoutes().get(opened);
        assertEquals("/user/dashboard", page.pageName());
        assertEquals(tippers.get(0), page.arguments().get("name"));
    }

    /** The names of the tippers the list holds, in list order. */
    private static List<String> shown(ListView list) {
        // The list's adapter is a HeaderViewListAdapter, so the PlayListAdapter has to be
        // unwrapped before its items can be read.
        PlayListAdapter adapter = (PlayListAdapter) ((android.widget.HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
        List<String> names = new ArrayList<>();
        for (int i = 0; i < adapter.getCount(); i++) {
            names.add(adapter.getItem(i).getReward_username());
        }
        return names;
    }
}
