/*
 * Checks the medal exam's failure paths against the test server. `start` pays for an attempt as
 * the user. `answering` opens the question screen for that attempt and waits until "1/2" shows, so
 * the first of two questions is loaded. One test makes the server refuse a detail load and an
 * answer and checks the screen stays put. The other fails the exam on purpose and follows the
 * result screen's practice and retry actions.
 */
package com.wj.activity.question;

import static com.wj.activity.question.QuestionTypeActivityTest.choose;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.robolectric.Shadows.shadowOf;
import static testsupport.Ui.next;
import static testsupport.Ui.text;

import android.content.DialogInterface;
import android.content.Intent;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import res.R;
import testsupport.Accounts;
import testsupport.AppTest;
import testsupport.Login;
import testsupport.TestServer;
import testsupport.Waits;

@RunWith(RobolectricTestRunner.class)
public class ExamResultActivityTest extends AppTest {

    /** The user's paid attempt at the medal exam; returns its userExamId. */
    private static String start(String user) throws Exception {
        // The attempt is paid for through the server, not the UI; the returned `userExamId` is
        // what the question screen needs.
        String started = TestServer.get().actAs(user, "module=pay&action=exam", "examId", "2");
        return new JSONObject(started).getJSONObject("Variables").getString("userExamId");
    }

    private static QuestionContentActivity answering(String userExamId) {
        Intent exam = new Intent(RuntimeEnvironment.getApplication(), QuestionContentActivity.class)
                .putExtra("examId", "2").putExtra("userExamId", userExamId).putExtra("isMedal", true).putExtra("diamondNum", "5");
        QuestionContentActivity content = Robolectric.buildActivity(QuestionContentActivity.class, exam).setup().get();
        Waits.until(() -> "1/2".equals(text(content, R.id.question_progress)));
        return content;
    }

    @Test
    public void aDetailOrAnswerTheServerRefusesShowsItsMessageAndStays() throws Exception {
        String user = Accounts.withCoins(5);
        String attempt = start(user);
        Login.as(user, Accounts.PASSWORD);
        // Exam "999" gets the server's "试卷不存在" refusal, which the screen must show as a toast.
        Robolectric.buildActivity(QuestionContentActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), QuestionContentActivity.class).putExtra("examId", "999")).setup();
        Waits.until(() -> "试卷不存在".equals(ShadowToast.getTextOfLatestToast()));

        QuestionContentActivity content = answering(attempt);
        // handed in meanwhile from elsewhere
        TestServer.get().actAs(user, "module=exam&action=answer", "userExamId", attempt, "finish", "1");
        choose(content, 0);
        content.findViewById(R.id.question_next).performClick();
        Waits.until(() -> "试卷已提交".equals(ShadowToast.getTextOfLatestToast()));
        // After the refusal the progress still reads "1/2": a refused answer does not advance.
        assertEquals("1/2", text(content, R.id.question_progress));
    }

    @Test
    public void failedMedalExamOffersPracticeAndARetryThatStartsANewAttempt() throws Exception {
        String user = Accounts.withCoins(5);
        String first = start(user);
        Login.as(user, Accounts.PASSWORD);
        QuestionContentActivity content = answering(first);
        // Options 0 and 2 are both wrong answers, so the attempt fails with zero right.
        choose(content, 0);
        content.findViewById(R.id.question_next).performClick();
        Waits.until(() -> "2/2".equals(text(content, R.id.question_progress)));
        choose(content, 2);
        content.findViewById(R.id.question_next).performClick();
        Waits.until(content::isFinishing);

        ExamResultActivity result = next(content, ExamResultActivity.class);
        assertEquals("很遗憾，本次考级未通过", text(result, R.id.status_text));
        assertEquals("0", text(result, R.id.right_num_text));
        result.findViewById(R.id.action_button).performClick();
        ExerciseActivity practice = next(result, ExerciseActivity.class);
        assertEquals("1", practice.getIntent().getStringExtra("tagId"));

        // Retry asks for confirmation first; only the dialog's positive button starts the new
        // attempt and finishes the result screen.
        result.findViewById(R.id.secondary_button).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Waits.until(result::isFinishing);
        Intent retry = shadowOf(result).getNextStartedActivity();
        assertEquals(QuestionContentActivity.class.getName(), retry.getComponent().getClassName());
        // The retry carries a new `userExamId`, not the failed one.
        assertNotEquals(first, retry.getStringExtra("userExamId"));
        // The user started with 5 coins and holds none once the retry has started.
        assertEquals(0, Accounts.coins(user));
    }
}
