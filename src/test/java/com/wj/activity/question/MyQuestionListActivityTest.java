/*
 * Checks the user's own exam list. The static `attempt` helper, also used by other tests, starts
 * exam 1 through the server and sends answers as id pairs. That leaves one finished attempt with a
 * score and one unfinished attempt. The test opens the list, checks the finished row's count, then
 * opens the unfinished row. It checks the question screen and its answer sheet show the saved
 * answer.
 */
package com.wj.activity.question;

import static testsupport.Ui.next;
import static testsupport.Ui.row;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import res.R;
import testsupport.Accounts;
import testsupport.AppTest;
import testsupport.Login;
import testsupport.Routes;
import testsupport.Screens;
import testsupport.TestServer;
import testsupport.Waits;

@RunWith(RobolectricTestRunner.class)
public class MyQuestionListActivityTest extends AppTest {

    /** The user's app starts exam 1 and answers the questions given (qid, option id ...); returns the attempt. */
    static String attempt(String user, boolean finish, String... answers) throws Exception {
        // Each call starts a new attempt of exam 1, even when the same user already has one open.
        String started = TestServer.get().actAs(user, "module=pay&action=exam", "examId", "1");
        String id = new JSONObject(started).getJSONObject("Variables").getString("userExamId");
        // Answers come as (question id, option) pairs, and only the last pair carries finish "1"
        // when `finish` is true. For "1","B","2","A","3","A" the loop runs at 0, 2 and 4 and
        // finishes at 4. With no answers nothing is sent and the attempt stays open.
        for (int i = 0; i < answers.length; i += 2) {
            TestServer.get().actAs(user, "module=exam&action=answer", "userExamId", id, "questionId", answers[i],
                    "answer[0]", answers[i + 1], "finish", finish && i == answers.length - 2 ? "1" : "0");
        }
        return id;
    }

    @Test
    public void myExamsShowResultsAndAnUnfinishedOneOpensWithItsAnswers() throws Exception {
        String user = Accounts.withCoins(0);
        // Answers B, A and A to questions 1 to 3 leave one finished attempt, and the single answer
        // B leaves a second attempt open.
        attempt(user, true, "1", "B", "2", "A", "3", "A");
        String open = attempt(user, false, "1", "B");
        Login.as(user, Accounts.PASSWORD);

        MyQuestionListActivity mine = Robolectric.buildActivity(MyQuestionListActivity.class, Routes.open("user", "exam"))
                .setup().get();
        ListView list = ((PullToRefreshListView) mine.findViewById(R.id.my_question_list)).getRefreshableView();
        Waits.until(() -> row(list, "未提交") != null);
        View done = row(list, "答对");
        // The finished row must show 2 among its texts; the list of texts is the failure message.
        assertTrue(Screens.visibleTexts(done).toString(), Screens.visibleTexts(done).contains("2"));

        View unfinished = row(list, "未提交");
        list.performItemClick(unfinished, list.getPositionForView(unfinished), 0);
        Intent opened = shadowOf(mine).peekNextStartedActivity();
        assertEquals(open, opened.getStringExtra("userExamId"));
        // Opening an unfinished attempt passes its id and `isMy` 1, so the question screen resumes
        // it instead of starting fresh.
        assertEquals(1, opened.getIntExtra("isMy", 0));
        QuestionContentActivity content = QuestionTypeActivityTest.questions(mine, 3);
        content.findViewById(R.id.question_progress).performClick();
        GridView sheet = next(content, QuestionGridListActivity.class).findViewById(R.id.question_grid);
        TextView first = sheet.getAdapter().getView(0, null, sheet).findViewById(R.id.tv_question_number);
        TextView second = sheet.getAdapter().getView(1, null, sheet).findViewById(R.id.tv_question_number);
        // The answered first question's number is drawn in a different colour from the unanswered
        // second, which shows the saved answer was loaded.
        assertEquals(0xff25cf8d, first.getCurrentTextColor());
        assertEquals(0xff969696, second.getCurrentTextColor());
    }
}
