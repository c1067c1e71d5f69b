/*
 * Walks the classroom path. ClassRoomClassificationActivity lists course groups, and tapping one
 * starts ClassRoomActivity with the group's typeid. That screen's lesson rows start
 * WebDetailActivity with the lesson's fid, and its middle title button starts SearchActivity. Each
 * next screen is built from the intent the previous one started.
 */
package com.wj.activity.classroom;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;
import static testsupport.Ui.next;
import static testsupport.Ui.row;
import static testsupport.Ui.tapRow;

import android.content.Intent;
import android.widget.ListView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.wj.activity.locallife.SearchActivity;
import com.wj.activity.web.WebDetailActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import res.R;
import testsupport.AppTest;
import testsupport.Waits;

@RunWith(RobolectricTestRunner.class)
public class ClassRoomClassificationActivityTest extends AppTest {

    @Test
    public void groupsOpenTheirLessonsAndALessonOpensItsPage() {
        ClassRoomClassificationActivity groups = Robolectric.buildActivity(ClassRoomClassificationActivity.class).setup().get();
        ListView list = ((PullToRefreshListView) groups.findViewById(R.id.class_room_classification_list)).getRefreshableView();
        Waits.until(() -> row(list, "进阶课程") != null);
        tapRow(list, "基础课程");
        // Peeking keeps the intent queued so next() can build ClassRoomActivity from it. The 基础课程
        // group must send typeid 1.
        Intent opened = shadowOf(groups).peekNextStartedActivity();
        assertEquals("1", opened.getStringExtra("typeid"));

        ClassRoomActivity room = next(groups, ClassRoomActivity.class);
        assertEquals("基础课程", room.titleView.getText().toString());
        ListView lessons = ((PullToRefreshListView) room.findViewById(R.id.class_room_list)).getRefreshableView();
        Waits.until(() -> row(lessons, "第一课：基础知识") != null);
        // The 进阶一 lesson must be absent, which shows the lessons are limited to the chosen group.
        assertEquals(null, row(lessons, "进阶一：病例分析"));
        row(lessons, "第一课：基础知识").performClick();
        Intent lesson = shadowOf(room).getNextStartedActivity();
        assertEquals(WebDetailActivity.class.getName(), lesson.getComponent().getClassName());
        assertEquals("80", lesson.getStringExtra("fid"));

        room.findViewById(R.id.middle_btn).performClick();
        Intent search = shadowOf(room).getNextStartedActivity();
        assertEquals(SearchActivity.class.getName(), search.getComponent().getClassName());
        // The search button must pass searchType 0.
        assertEquals("0", search.getStringExtra("searchType"));
    }
}
