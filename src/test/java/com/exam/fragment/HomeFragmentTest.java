/*
 * Shows HomeFragment in a QuestionTypeActivity after consentGiven and waits for two classroom rows
 * to load. It checks that tapping a lesson opens WebDetailActivity with fid "80" and that the
 * search bar opens SearchActivity.
 */
package com.exam.fragment;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;
import static testsupport.Ui.row;

import android.content.Intent;
import android.widget.ListView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.wj.activity.locallife.SearchActivity;
import com.wj.activity.question.QuestionTypeActivity;
import com.wj.activity.web.WebDetailActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import res.R;
import testsupport.AppTest;
import testsupport.Waits;

@RunWith(RobolectricTestRunner.class)
public class HomeFragmentTest extends AppTest {

    @Test
    public void classroomFeedOpensALessonAndTheSearchBarOpensSearch() {
        consentGiven();
        QuestionTypeActivity host = Robolectric.buildActivity(QuestionTypeActivity.class).setup().get();
        HomeFragment home = new HomeFragment();
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, home).commitNow();
        ListView list = ((PullToRefreshListView) home.getView().findViewById(R.id.home_list_view)).getRefreshableView();
        // Rows load after the fragment appears, so the test polls until both titles are in the
        // list before tapping.
        Waits.until(() -> row(list, "进阶一：病例分析") != null && row(list, "第一课：基础知识") != null);

        row(list, "第一课：基础知识").performClick();
        Intent lesson = shadowOf(host).getNextStartedActivity();
        assertEquals(WebDetailActivity.class.getName(), lesson.getComponent().getClassName());
        // The lesson's fid is passed as the string "80".
        assertEquals("80", lesson.getStringExtra("fid"));

        // The search bar is a click target of its own, outside the list.
        home.getView().findViewById(R.id.search_bar).performClick();
        Intent search = shadowOf(host).getNextStartedActivity();
        assertEquals(SearchActivity.class.getName(), search.getComponent().getClassName());
    }
}
