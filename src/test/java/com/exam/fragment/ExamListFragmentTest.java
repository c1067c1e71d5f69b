/*
 * Opens ExamListFragment inside a QuestionTypeActivity with an account holding 0 coins. It taps
 * the exam row with the given title and checks that the introduction screen gets the exam's id and
 * diamond count.
 */
package com.exam.fragment;

import static testsupport.Ui.tapRow;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ListView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.wj.activity.question.QuestionIntroduceActivity;
import com.wj.activity.question.QuestionTypeActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import res.R;
import testsupport.Accounts;
import testsupport.AppTest;
import testsupport.Login;

@RunWith(RobolectricTestRunner.class)
public class ExamListFragmentTest extends AppTest {

    @Test
    public void examsShowAndATapOpensTheExamsIntroduction() {
        Login.as(Accounts.withCoins(0), Accounts.PASSWORD);
        QuestionTypeActivity host = Robolectric.buildActivity(QuestionTypeActivity.class).setup().get();
        ExamListFragment exams = new ExamListFragment();
        // commitNow attaches the fragment at once, so getView is not null on the next line.
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, exams).commitNow();
        // The pull-to-refresh wrapper holds the real ListView, and the rows live there.
        ListView list = ((PullToRefreshListView) exams.getView().findViewById(R.id.exam_list_view)).getRefreshableView();

        tapRow(list, "勋章考试：学有所成");
        Intent intro = shadowOf(host).getNextStartedActivity();
        assertEquals(QuestionIntroduceActivity.class.getName(), intro.getComponent().getClassName());
        // Both values are passed as strings, "2" for examId and "5" for diamondNum.
        assertEquals("2", intro.getStringExtra("examId"));
        assertEquals("5", intro.getStringExtra("diamondNum"));
    }
}
