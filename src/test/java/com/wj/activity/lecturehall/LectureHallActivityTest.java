/*
 * A Robolectric test of the lecture hall screen opened by the "lecture/index" route for a user who
 * has viewed thread 2. It checks that the view with id En shows a history entry, and that the view
 * with id T appears once the Flutter side answers the "500101" mapi request. It then follows the
 * history item to WebDetailActivity, the "课堂" tab to a Flutter course route, and the "线下活动" tab to
 * OfflineActivity's seeded events. tab finds a tab by its text and last reads the newest opened
 * Flutter route.
 */
package com.wj.activity.lecturehall;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.flexbox.FlexboxLayout;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.idlefish.flutterboost.FlutterBoost;
import com.idlefish.flutterboost.FlutterBoostRouteOptions;
import com.wj.activity.web.WebDetailActivity;

import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import res.R;
import testsupport.Accounts;
import testsupport.AppTest;
import testsupport.FlutterSide;
import testsupport.Login;
import testsupport.Routes;
import testsupport.Screens;
import testsupport.TestServer;
import testsupport.Ui;
import testsupport.Waits;

@RunWith(RobolectricTestRunner.class)
public class LectureHallActivityTest extends AppTest {

    /**
     * Returns the first child whose texts contain the name; if none does, it throws with every
     * visible text so the failure shows what was there.
     */
    static View tab(FlexboxLayout tabs, String name) {
        for (int i = 0; i < tabs.getChildCount(); i++) {
            if (Screens.visibleTexts(tabs.getChildAt(i)).contains(name)) {
                return tabs.getChildAt(i);
            }
        }
        throw new AssertionError("no tab " + name + " in " + Screens.visibleTexts(tabs));
    }

    @Test
    public void hallShowsHistoryHottestBannerAndTabsThatFilterOrOpenOfflineEvents() throws Exception {
        String user = Accounts.withCoins(0);
        // Viewing thread 2 before logging in gives the user a history entry, which the history
        // list later opens as tid "2".
        TestServer.get().actAs(user, "module=viewthread&tid=2");
        Login.as(user, Accounts.PASSWORD);
        LectureHallActivity hall = Robolectric.buildActivity(LectureHallActivity.class, Routes.open("lecture", "index"))
                .setup().get();
        View history = hall.findViewById(R.id.En);
        Waits.until(() -> history.getVisibility() == View.VISIBLE);
        assertTrue(Screens.visibleTexts(history).contains("第一课：基础知识"));
        assertEquals(View.VISIBLE, hall.findViewById(R.id.In).getVisibility());

        // The answer is sent only after the app's request for "500101" has been recorded.
        Waits.until(() -> FlutterSide.mapiRequested("500101"));
        FlutterSide.answerMapi("500101", FlutterSide.args("placementList", List.of(FlutterSide.args("id", 7L, "objectType", 35,
                "objectId", 2L, "title", "第一课", "materialList", List.of(FlutterSide.args("materialUrl", "http://127.0.0.1/b.png"))))));
        assertEquals(View.VISIBLE, hall.findViewById(R.id.T).getVisibility());

        RecyclerView historyList = hall.findViewById(R.id.bm);
        // findViewHolderForAdapterPosition returns null for an unbound position, so this relies on
        // the history list being laid out after the wait above.
        historyList.findViewHolderForAdapterPosition(0).itemView.performClick();
        Intent lesson = shadowOf(hall).getNextStartedActivity();
        assertEquals(WebDetailActivity.class.getName(), lesson.getComponent().getClassName());
        assertEquals("2", lesson.getStringExtra("tid"));

        FlexboxLayout tabs = hall.findViewById(R.id.K5);
        RecyclerView grid = hall.findViewById(R.id.cm);
        tab(tabs, "课堂").performClick();
        // The tab's item count is checked right after the click, so the filter must apply at once.
        assertEquals(2, grid.getAdapter().getItemCount());
        // The holder for position 0 is bound later than the adapter is filled, hence the wait.
        Waits.until(() -> grid.findViewHolderForAdapterPosition(0) != null);
        grid.findViewHolderForAdapterPosition(0).itemView.performClick();
        // The route opened by this click is the last one FlutterBoost recorded.
        FlutterBoostRouteOptions course = last(FlutterBoost.instance().getOpenedRoutes());
        assertEquals("/forum/thread/lecture_course_type", course.pageName());
        assertEquals("1", course.arguments().get("typeId"));

        tab(tabs, "线下活动").performClick();
        OfflineActivity offline = Ui.next(hall, OfflineActivity.class);
        ListView events = ((PullToRefreshListView) offline.findViewById(R.id.offline_list_view)).getRefreshableView();
        // the forum's seeded events
        Waits.until(() -> Screens.visibleTexts(events).containsAll(Arrays.asList("年度会员大会", "线下交流会")));
    }

    static <T> T last(List<T> list) {
        // On an empty list this asks for index -1 and throws IndexOutOfBoundsException.
        return list.get(list.size() - 1);
    }
}
