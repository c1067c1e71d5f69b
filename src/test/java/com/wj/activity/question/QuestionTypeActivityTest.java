/*
 * Walks a plain exam from the exam-type screen through list, introduction, answering, result and
 * answer review. It also hosts the shared `choose` and `questions` helpers used by the other exam
 * tests. `questions` waits until a given count shows as "1/N". `choose` finds the page on screen
 * and taps an option row. The test answers B, A and A for two right and one wrong. It then opens
 * the answer sheet and jumps from it back to the wrong question.
 */
package com.wj.activity.question;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static testsupport.Ui.next;
import static testsupport.Ui.tapRow;
import static testsupport.Ui.text;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.exam.fragment.QuestionDetailFragment;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.wj.activity.web.WebDetailActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import res.R;
import testsupport.Accounts;
import testsupport.AppTest;
import testsupport.Login;
import testsupport.Screens;
import testsupport.Waits;

@RunWith(RobolectricTestRunner.class)
public class QuestionTypeActivityTest extends AppTest {

    /** Picks the option (0 = A) of the question shown, as a tap on its row. */
    static void choose(QuestionContentActivity content, int option) {
        ViewPager pager = content.findViewById(R.id.question_pager);
        // The pager keeps neighbouring fragments alive, so the page on screen is picked by its
        // title prefix. For current item 1, only the fragment whose title starts with "2、"
        // matches.
        Fragment page = content.getSupportFragmentManager().getFragments().stream()
                .filter(f -> f instanceof QuestionDetailFragment && f.getView() != null
                        && ((TextView) f.getView().findViewById(R.id.question_title)).getText().toString()
                        .startsWith((pager.getCurrentItem() + 1) + "、"))
                .findFirst().get();
        ((LinearLayout) page.getView().findViewById(R.id.answer_layout)).getChildAt(option).performClick();
    }

    /** Opens the question screen and waits for its first question. */
    static QuestionContentActivity questions(Activity from, int count) {
        QuestionContentActivity content = next(from, QuestionContentActivity.class);
        // The progress text "1/N" means N questions loaded and the first is shown; answering
        // cannot start before this.
        Waits.until(() -> ("1/" + count).equals(text(content, R.id.question_progress)));
        return content;
    }

    @Test
    public void plainExamFromTheListIsAnsweredAndShowsRightWrongAndTheAnswers() {
        Login.as(Accounts.withCoins(0), Accounts.PASSWORD);
        QuestionTypeActivity type = Robolectric.buildActivity(QuestionTypeActivity.class).setup().get();
        type.findViewById(R.id.layout_normal_exam).performClick();
        QuestionListActivity list = next(type, QuestionListActivity.class);
        tapRow(((PullToRefreshListView) list.findViewById(R.id.question_list)).getRefreshableView(), "基础知识测验");

        QuestionIntroduceActivity intro = next(list, QuestionIntroduceActivity.class);
        // The list's `right_txt` opens the rules thread, read after the introduction's start has
        // been consumed.
        list.findViewById(R.id.right_txt).performClick();
        Intent rules = shadowOf(list).getNextStartedActivity();
        assertEquals(WebDetailActivity.class.getName(), rules.getComponent().getClassName());
        assertTrue(rules.getStringExtra("tid").matches("[1-9][0-9]*"));
        Waits.until(() -> intro.findViewById(R.id.layout_start_exam).getVisibility() == View.VISIBLE);
        assertEquals("三道单选题，答对两道及格。", text(intro, R.id.exam_introduce));
        intro.findViewById(R.id.layout_start_exam).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Waits.until(() -> shadowOf(intro).peekNextStartedActivity() != null);

        QuestionContentActivity content = questions(intro, 3);
        // Pressing next with no option chosen does not advance, so the progress still reads "1/3".
        content.findViewById(R.id.question_next).performClick();
        assertEquals("1/3", text(content, R.id.question_progress));
        choose(content, 1);
        content.findViewById(R.id.question_next).performClick();
        Waits.until(() -> "2/3".equals(text(content, R.id.question_progress)));
        choose(content, 0);
        content.findViewById(R.id.question_next).performClick();
        Waits.until(() -> "3/3".equals(text(content, R.id.question_progress)));
        // On the last question the next button reads "交卷" and submits the paper instead of
        // advancing.
        assertEquals("交卷", text(content, R.id.question_next));
        choose(content, 0);
        content.findViewById(R.id.question_next).performClick();
        Waits.until(content::isFinishing);

        ExamResultActivity result = next(content, ExamResultActivity.class);
        assertEquals("2", text(result, R.id.right_num_text));
        assertEquals("1", text(result, R.id.wrong_num_text));
        result.findViewById(R.id.action_button).performClick();
        Intent seeAnswers = shadowOf(result).peekNextStartedActivity();
        // `is_see_answer` 1 opens the question screen in review mode, which shows each question's
        // answer.
        assertEquals(1, seeAnswers.getIntExtra("is_see_answer", 0));

        QuestionContentActivity answers = questions(result, 3);
        Waits.until(() -> Screens.visibleTexts(answers.getWindow().getDecorView()).contains("答案：B"));
        answers.findViewById(R.id.question_progress).performClick();
        // The sheet's request is peeked before `next` consumes it, so it can be passed to
        // `receiveResult` below.
        Intent sheetRequest = shadowOf(answers).peekNextStartedActivityForResult().intent;
        QuestionGridListActivity sheet = next(answers, QuestionGridListActivity.class);
        GridView grid = sheet.findViewById(R.id.question_grid);
        View second = grid.getAdapter().getView(1, null, grid);
        // The second question, the one answered wrongly, is marked in its own colour on the sheet.
        assertEquals(0xffff4d4d, ((TextView) second.findViewById(R.id.tv_question_number)).getCurrentTextColor());
        // Clicking a cell finishes the sheet with the cell's position; the returned result moves
        // the review pager to item 1.
        grid.performItemClick(second, 1, 1);
        assertTrue(sheet.isFinishing());
        shadowOf(answers).receiveResult(sheetRequest, Activity.RESULT_OK, shadowOf(sheet).getResultIntent());
        assertEquals(1, ((ViewPager) answers.findViewById(R.id.question_pager)).getCurrentItem());
    }
}
