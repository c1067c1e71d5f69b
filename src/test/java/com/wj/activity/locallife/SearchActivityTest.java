/*
 * Robolectric tests for SearchActivity and the LocalSearchActivity it opens for results. They
 * cover thread search with the keyword kept in history, reopening and clearing that history, user
 * search on the second tab, and a keyword with a space. openSearch builds the screen with
 * searchType "0" and history reads the ListView that the fragment places in the search container.
 * search types a keyword, presses search, stores the for-result intent in the caller's array and
 * returns the built results screen.
 */
package com.wj.activity.locallife;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;

import com.idlefish.flutterboost.FlutterBoost;
import com.wj.activity.web.WebDetailActivity;
import com.wj.customview.PullListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import res.R;
import testsupport.AppTest;
import testsupport.Screens;
import testsupport.TestServer;
import testsupport.Ui;
import testsupport.Waits;

@RunWith(RobolectricTestRunner.class)
public class SearchActivityTest extends AppTest {

    private static SearchActivity openSearch() {
        return Robolectric.buildActivity(SearchActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), SearchActivity.class).putExtra("searchType", "0")).setup().get();
    }

    private static ListView history(SearchActivity search) {
        // findFragmentById returns null before the fragment is added, and getView is null until
        // its view exists; the cast requires the fragment's root to be a ListView.
        return (ListView) search.getSupportFragmentManager().findFragmentById(R.id.search_fragment_container).getView();
    }

    /** Types the keyword, 搜索; returns the results screen it opened. */
    private static LocalSearchActivity search(SearchActivity search, String keyword, ShadowActivity.IntentForResult[] started) {
        EditText input = search.findViewById(R.id.search_input);
        // Focus is set on both the view and the shadow so code that reads the current focus finds
        // the input.
        input.requestFocus();
        shadowOf(search).setCurrentFocus(input);
        input.setText(keyword);
        search.findViewById(R.id.search_button).performClick();
        // The array is an out parameter: the caller needs this intent later to feed the result
        // back or to read its extras, while the method returns the results screen; if no activity
        // was started for result this is null and the next line throws.
        started[0] = shadowOf(search).getNextStartedActivityForResult();
        return Robolectric.buildActivity(LocalSearchActivity.class, started[0].intent).setup().get();
    }

    @Test
    public void postsAreFoundOpenedAndTheKeywordIsKeptInTheHistory() throws Exception {
        consentGiven();
        TestServer.get().actAs("admin", "module=newthread&fid=2&topicsubmit=yes", "subject", "犬瘟热的治疗", "message", "治疗经验分享");
        SearchActivity search = openSearch();
        ShadowActivity.IntentForResult[] started = new ShadowActivity.IntentForResult[1];
        LocalSearchActivity results = search(search, "犬瘟热", started);
        ListView list = ((PullListView) results.findViewById(R.id.local_search_list)).getRefreshableView();
        Waits.until(() -> Screens.visibleTexts(list).contains("犬瘟热的治疗"));

        Ui.tapRow(list, "犬瘟热的治疗");
        assertEquals(WebDetailActivity.class.getName(), shadowOf(results).getNextStartedActivity().getComponent().getClassName());

        results.findViewById(R.id.local_search_back).performClick();
        // Robolectric does not deliver results between separately built activities, so the results
        // screen's code and intent are handed back here; only then does the keyword appear in
        // history.
        shadowOf(search).receiveResult(started[0].intent, shadowOf(results).getResultCode(), shadowOf(results).getResultIntent());
        Waits.until(() -> Screens.visibleTexts(history(search)).contains("犬瘟热"));

        // A new SearchActivity instance still listing the keyword shows that history outlives the
        // screen.
        SearchActivity again = openSearch();
        Waits.until(() -> history(again) != null && Screens.visibleTexts(history(again)).contains("犬瘟热"));
        Ui.tapRow(history(again), "犬瘟热");
        Intent fromHistory = shadowOf(again).getNextStartedActivity();
        assertEquals(LocalSearchActivity.class.getName(), fromHistory.getComponent().getClassName());
        // Tapping a history row opens results with the keyword in "searchKey".
        assertEquals("犬瘟热", fromHistory.getStringExtra("searchKey"));

        Ui.row(history(again), "清除历史记录").performClick();
        Waits.until(() -> !Screens.visibleTexts(history(again)).contains("犬瘟热"));
        // Another fresh screen shows "无历史记录", so the clearing is kept as well.
        assertTrue(Screens.visibleTexts(history(openSearch())).contains("无历史记录"));
    }

    @Test
    public void usersAreFoundOnTheUsersTabAndOpenTheirPage() {
        consentGiven();
        SearchActivity search = openSearch();
        Waits.until(() -> history(search) != null);
        // The second tab switches the hint to the user prompt, which the wait uses as a sign that
        // the switch is done.
        search.findViewById(R.id.ll_tab_1).performClick();
        Waits.until(() -> "请输入用户名称或关键字".equals(((EditText) search.findViewById(R.id.search_input)).getHint().toString()));

        ShadowActivity.IntentForResult[] started = new ShadowActivity.IntentForResult[1];
        LocalSearchActivity results = search(search, "adm", started);
        // The user tab is passed as tabIndex 1; getIntExtra would give 0 if the extra were
        // missing.
        assertEquals(1, started[0].intent.getIntExtra("tabIndex", 0));
        ListView list = ((PullListView) results.findViewById(R.id.local_search_list)).getRefreshableView();
        Waits.until(() -> Screens.visibleTexts(list).contains("admin"));
        // "adm" matches admin but not test, so the user search filters by the keyword.
        assertFalse(Screens.visibleTexts(list).contains("test"));

        Ui.row(list, "admin").performClick();
        assertEquals("/user/dashboard", FlutterBoost.instance().getOpenedRoutes()
                .get(FlutterBoost.instance().getOpenedRoutes().size() - 1).pageName());
    }

    @Test
    public void aKeywordOfTwoWordsFindsThePost() throws Exception {
        consentGiven();
        // The subject has a space inside, so the two-word keyword "猫咪 疫苗" has to match both words.
        TestServer.get().actAs("admin", "module=newthread&fid=2&topicsubmit=yes", "subject", "猫咪 疫苗接种", "message", "接种时间表");
        ShadowActivity.IntentForResult[] started = new ShadowActivity.IntentForResult[1];
        LocalSearchActivity results = search(openSearch(), "猫咪 疫苗", started);
        // The keyword is passed on whole, space included.
        assertEquals("猫咪 疫苗", started[0].intent.getStringExtra("searchKey"));

        ListView list = ((PullListView) results.findViewById(R.id.local_search_list)).getRefreshableView();
        Waits.until(() -> Screens.visibleTexts(list).contains("猫咪 疫苗接种"));
    }
}
