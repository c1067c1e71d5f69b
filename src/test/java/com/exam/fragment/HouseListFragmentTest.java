/*
 * Posts two threads to forum 2 under a fresh user, one with typeid 1 and one with typeid 2, then
 * shows HouseListFragment for fid "2". It filters by type through the title bar's first popup and
 * asks for the next page until the end footer appears. Finally it opens a row. pick is the helper
 * that chooses an option in the filter popup now showing.
 */
package com.exam.fragment;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;
import static testsupport.Ui.row;
import static testsupport.Ui.tapRow;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.ScrollView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.wj.activity.question.QuestionTypeActivity;
import com.wj.activity.web.WebDetailActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import res.R;
import testsupport.Accounts;
import testsupport.AppTest;
import testsupport.Screens;
import testsupport.TestServer;
import testsupport.Waits;

@RunWith(RobolectricTestRunner.class)
public class HouseListFragmentTest extends AppTest {

    /** Taps the option shown in the open filter popup. */
    static void pick(String option) {
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        // The popup's content is a ScrollView whose single child holds one view per option.
        ViewGroup rows = (ViewGroup) ((ScrollView) popup.getContentView()).getChildAt(0);
        for (int i = 0; i < rows.getChildCount(); i++) {
            // The first option whose visible texts contain the label is clicked. If none matches,
            // the test fails naming the label.
            if (Screens.visibleTexts(rows.getChildAt(i)).contains(option)) {
                rows.getChildAt(i).performClick();
                return;
            }
        }
        throw new AssertionError("no option " + option);
    }

    @Test
    public void forumListFiltersByTypeEndsWithTheEndFooterAndOpensARow() throws Exception {
        String user = Accounts.withCoins(0);
        // Subjects end with the new user's name, so these rows can be told apart from other
        // threads in the forum.
        String experience = "经验帖" + user, question = "提问帖" + user;
        TestServer.get().actAs(user, "module=newthread&fid=2&topicsubmit=yes", "subject", experience, "message", experience, "typeid", "1");
        TestServer.get().actAs(user, "module=newthread&fid=2&topicsubmit=yes", "subject", question, "message", question, "typeid", "2");
        consentGiven();
        QuestionTypeActivity host = Robolectric.buildActivity(QuestionTypeActivity.class).setup().get();
        HouseListFragment houses = new HouseListFragment();
        Bundle args = new Bundle();
        // fid "2" matches the forum the two threads were posted to.
        args.putString("fid", "2");
        houses.setArguments(args);
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, houses).commitNow();
        View root = houses.getView();
        ListView list = ((PullToRefreshListView) root.findViewById(R.id.house_list_view)).getRefreshableView();
        // Both posts must be listed before filtering, or the disappearance check below would prove
        // nothing.
        Waits.until(() -> row(list, question) != null && row(list, experience) != null);

        ViewGroup filters = root.findViewById(R.id.title_container);
        // The first view in title_container opens the type filter popup.
        filters.getChildAt(0).performClick();
        pick("经验");
        // After picking 经验 the question thread drops out of the list.
        Waits.until(() -> row(list, question) == null);
        assertEquals("经验", Screens.visibleTexts(filters.getChildAt(0)).get(0));
        // Called directly to ask for the next page. With no more threads, the end footer shows and
        // the loading footer is hidden.
        houses.onLastItemVisible();
        Waits.until(() -> root.findViewById(R.id.footer_end).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, root.findViewById(R.id.footer_loading).getVisibility());

        tapRow(list, experience);
        Intent page = shadowOf(host).getNextStartedActivity();
        assertEquals(WebDetailActivity.class.getName(), page.getComponent().getClassName());
        // The opened thread carries its forum id as the string "2".
        assertEquals("2", page.getStringExtra("fid"));
    }
}
