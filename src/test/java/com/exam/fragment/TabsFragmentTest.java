/*
 * Drives the course tab end to end: a TabsFragment is hosted in a QuestionTypeActivity, and its
 * course list starts AllVideoActivity. A group there opens VideoSeriesNameActivity, whose lesson
 * row starts WebDetailActivity, and finally the second tab is switched on to check its event list.
 * Lists fill asynchronously, so each step waits for rows before clicking. Each next screen is
 * built from the intent the previous one started.
 */
package com.exam.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static testsupport.Ui.next;
import static testsupport.Ui.row;

import android.content.Intent;
import android.widget.ListView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.wj.activity.question.QuestionTypeActivity;
import com.wj.activity.video.AllVideoActivity;
import com.wj.activity.video.VideoSeriesNameActivity;
import com.wj.activity.web.WebDetailActivity;
import com.wj.bean.CourseBean;

import java.util.Arrays;
import java.util.ArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import res.R;
import testsupport.AppTest;
import testsupport.Screens;
import testsupport.Waits;

@RunWith(RobolectricTestRunner.class)
public class TabsFragmentTest extends AppTest {

    /**
     * These screens wrap their lists in PullToRefreshListView, so the rows live in the inner
     * refreshable ListView. The cast throws ClassCastException if the id names another view type.
     */
    static ListView list(android.view.View root, int id) {
        return ((PullToRefreshListView) root.findViewById(id)).getRefreshableView();
    }

    @Test
    public void coursesOpenAllVideosAndASeriesWhoseLessonOpensAndTheSecondTabShowsEvents() {
        consentGiven();
        QuestionTypeActivity host = Robolectric.buildActivity(QuestionTypeActivity.class).setup().get();
        TabsFragment tabs = new TabsFragment();
        // commitNow attaches the fragment synchronously, so getView is available to the wait that
        // follows.
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, tabs).commitNow();
        Waits.until(() -> tabs.getView().findViewById(R.id.lv_course) != null);
        ListView courses = list(tabs.getView(), R.id.lv_course);
        // Waits for the 完结视频 row so the list is filled before 最新视频 is tapped.
        Waits.until(() -> row(courses, "完结视频") != null);

        row(courses, "最新视频").performClick();
        // Peeking, rather than getting, leaves the intent queued for the next() call below, which
        // builds AllVideoActivity from it.
        Intent all = shadowOf(host).peekNextStartedActivity();
        assertEquals(2, ((ArrayList<CourseBean>) all.getSerializableExtra("extraBeans")).size());
        AllVideoActivity videos = next(host, AllVideoActivity.class);
        ListView groups = list(videos.getWindow().getDecorView(), R.id.all_video_list);
        Waits.until(() -> row(groups, "进阶课程") != null);
        row(groups, "基础课程").performClick();

        VideoSeriesNameActivity series = next(videos, VideoSeriesNameActivity.class);
        assertEquals("基础课程", series.titleView.getText().toString());
        ListView lessons = list(series.getWindow().getDecorView(), R.id.video_series_list);
        Waits.until(() -> row(lessons, "第一课：基础知识") != null);
        // Calling onLastItemVisible directly asks for another page. Once the loading text is gone,
        // the data row count (adapter count minus headers and footers) must still be 1, so the
        // extra request added no rows.
        series.onLastItemVisible();
        Waits.until(() -> !Screens.visibleTexts(lessons).contains("正在加载..."));
        assertEquals(1, lessons.getAdapter().getCount() - lessons.getHeaderViewsCount() - lessons.getFooterViewsCount());
        assertTrue(Screens.visibleTexts(lessons).contains("入门课程合集"));
        row(lessons, "第一课：基础知识").performClick();
        Intent lesson = shadowOf(series).getNextStartedActivity();
        assertEquals(WebDetailActivity.class.getName(), lesson.getComponent().getClassName());

        tabs.getView().findViewById(R.id.layoutSecondTab).performClick();
        // The second tab's fragment is taken as index 1 of the child fragment manager, so this
        // depends on the order in which the tabs add their fragments.
        SecondTabFragment offline = (SecondTabFragment) tabs.getChildFragmentManager().getFragments().get(1);
        ListView events = list(offline.getView(), R.id.offline_list_view);
        Waits.until(() -> Screens.visibleTexts(events).containsAll(Arrays.asList("年度会员大会", "线下交流会")));
    }
}
