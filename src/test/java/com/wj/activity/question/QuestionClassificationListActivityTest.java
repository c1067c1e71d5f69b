/*
 * Checks the classified exam list screen, which gets its exams from the intent rather than loading
 * them. `open` fetches the first page of exams with the current session cookie, parses it, and
 * passes the list as "params". A guest tapping an exam is sent to login. After login, a medal exam
 * opens its introduction with `examId` "2" and the medal flag.
 */
package com.wj.activity.question;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;
import static testsupport.Ui.tapRow;

import android.content.Intent;
import android.widget.ListView;

import com.bramerel.util.HttpUtil;
import com.bramerel.util.JsonParser2;
import com.wj.activity.common.LoginActivity;
import com.wj.bean.QuestionList;

import java.util.ArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.net.ApiUrls;
import res.R;
import testsupport.Accounts;
import testsupport.AppTest;
import testsupport.Login;

@RunWith(RobolectricTestRunner.class)
public class QuestionClassificationListActivityTest extends AppTest {

    static QuestionClassificationListActivity open() {
        // The list is fetched with the current cookie, so it must be rebuilt after login to
        // reflect the logged-in user.
        ArrayList<QuestionList> exams = JsonParser2.parseQuestionList(
                HttpUtil.getWithCookie(ApiUrls.examListUrl + "&page=1", RuntimeEnvironment.getApplication()));
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), QuestionClassificationListActivity.class)
                .putExtra("title", "基础类").putExtra("params", exams);
        return Robolectric.buildActivity(QuestionClassificationListActivity.class, intent).setup().get();
    }

    @Test
    public void classifiedExamsOpenTheIntroductionOnceLoggedIn() {
        consentGiven();
        // No one is logged in yet, so the tap must start `LoginActivity`.
        QuestionClassificationListActivity guest = open();
        assertEquals("基础类", guest.titleView.getText().toString());
        tapRow(guest.findViewById(R.id.question_classification_list), "基础知识测验");
        assertEquals(LoginActivity.class.getName(), shadowOf(guest).getNextStartedActivity().getComponent().getClassName());

        Login.as(Accounts.withCoins(0), Accounts.PASSWORD);
        QuestionClassificationListActivity list = open();
        tapRow((ListView) list.findViewById(R.id.question_classification_list), "勋章考试：学有所成");
        Intent intro = shadowOf(list).getNextStartedActivity();
        assertEquals(QuestionIntroduceActivity.class.getName(), intro.getComponent().getClassName());
        assertEquals("2", intro.getStringExtra("examId"));
        // The medal exam is opened with `isMedal` true, which the introduction uses to ask for
        // password and price.
        assertEquals(true, intro.getBooleanExtra("isMedal", false));
    }
}
