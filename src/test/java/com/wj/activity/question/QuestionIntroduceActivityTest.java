/*
 * Checks the exam introduction. It is reached through the deep-link route "exam/entrance" from the
 * main screen, the way the Flutter pages ask for it. The static `entrance` and `enterPassword`
 * helpers are shared with other tests. The medal test supplies the exam record the Flutter side
 * would fetch, including its password and price. It checks a wrong password stops early and a
 * right one asks for payment, then passes the exam and finds the medal. The second test follows
 * the practice link to the exam tag's threads.
 */
package com.wj.activity.question;

import static com.wj.activity.question.QuestionTypeActivityTest.choose;
import static testsupport.Ui.next;
import static com.wj.activity.question.QuestionTypeActivityTest.questions;
import static testsupport.Ui.row;
import static testsupport.Ui.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.HashMap;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import cn.dorvalio.app.activity.main.MainActivity;
import cn.dorvalio.app.util.DeepLinkRouter;
import res.R;
import testsupport.Accounts;
import testsupport.AppTest;
import testsupport.FlutterSide;
import testsupport.Login;
import testsupport.Waits;

@RunWith(RobolectricTestRunner.class)
public class QuestionIntroduceActivityTest extends AppTest {

    /** The exam's introduction, opened by its route exam/entrance as the Flutter pages ask for it. */
    static QuestionIntroduceActivity entrance(String examId) {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        Map<String, Object> params = new HashMap<>();
        params.put("examId", examId);
        // The route needs an activity to start from, so a main screen is built first; the
        // introduction is the activity it starts.
        DeepLinkRouter.navigateResource(main, "exam", 0, "entrance", params);
        QuestionIntroduceActivity intro = next(main, QuestionIntroduceActivity.class);
        // The start button is shown only once the exam has loaded, so later clicks depend on this
        // wait.
        Waits.until(() -> intro.findViewById(R.id.layout_start_exam).getVisibility() == View.VISIBLE);
        return intro;
    }

    static void enterPassword(String password) {
        // The password prompt is the latest dialog shown; this assumes the start button was just
        // pressed.
        Dialog input = ShadowDialog.getLatestDialog();
        ((EditText) input.findViewById(R.id.inputField)).setText(password);
        input.findViewById(R.id.confirmButton).performClick();
    }

    @Test
    public void medalExamNeedsItsPasswordAndPriceAndAPassEarnsTheMedal() {
        String user = Accounts.withCoins(8);
        Login.as(user, Accounts.PASSWORD);
        QuestionIntroduceActivity intro = entrance("2");
        assertEquals("勋章考试：学有所成", text(intro, R.id.exam_title));
        // the exam's record from the app's gateway, which the Flutter side fetches: a medal exam
        FlutterSide.answerMapi("", FlutterSide.args("result", FlutterSide.args("authorId", "2", "name", "勋章考试：学有所成",
                "diamondNum", "5", "participantCount", "0", "description", "两道单选题，全部答对获得“学有所成”勋章。",
                "status", "0", "hideAnswer", 0, "medalId", 2L, "password", "2024")));

        intro.findViewById(R.id.layout_start_exam).performClick();
        enterPassword("1111");
        // A wrong password shows no price dialog, so no coins can be spent.
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        intro.findViewById(R.id.layout_start_exam).performClick();
        enterPassword("2024");
        AlertDialog price = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("5", shadowOf(price).getMessage().toString());
        price.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Waits.until(() -> shadowOf(intro).peekNextStartedActivity() != null);
        // Paying takes the exam's price of 5 from the 8 coins, leaving 3.
        assertEquals(3, Accounts.coins(user));

        QuestionContentActivity content = questions(intro, 2);
        // Options B then A answer both questions right, which is a pass.
        choose(content, 1);
        content.findViewById(R.id.question_next).performClick();
        Waits.until(() -> "2/2".equals(text(content, R.id.question_progress)));
        choose(content, 0);
        content.findViewById(R.id.question_next).performClick();
        Waits.until(content::isFinishing);

        ExamResultActivity result = next(content, ExamResultActivity.class);
        assertEquals("恭喜你通过考试", text(result, R.id.status_text));
        // A pass hides the retry button that the failed case offers.
        assertEquals(View.GONE, result.findViewById(R.id.secondary_button).getVisibility());
        result.findViewById(R.id.action_button).performClick();
        MedalActivity medals = next(result, MedalActivity.class);
        ListView list = ((PullToRefreshListView) medals.findViewById(R.id.medal_list)).getRefreshableView();
        Waits.until(() -> row(list, "学有所成") != null);
    }

    @Test
    public void practiceLinkListsTheThreadsOfTheExamsTag() {
        Login.as(Accounts.withCoins(0), Accounts.PASSWORD);
        QuestionIntroduceActivity intro = entrance("1");
        intro.findViewById(R.id.right_txt).performClick();
        Intent practice = shadowOf(intro).peekNextStartedActivity();
        assertEquals("1", practice.getStringExtra("tagId"));

        ExerciseActivity exercise = next(intro, ExerciseActivity.class);
        ListView list = ((PullToRefreshListView) exercise.findViewById(R.id.exercise_list)).getRefreshableView();
        Waits.until(() -> row(list, "第一课：基础知识") != null);
        // Only threads of the exam's tag are listed, so a thread from elsewhere on the board must
        // be absent.
        assertNull(row(list, "欢迎来到论坛"));
    }
}
