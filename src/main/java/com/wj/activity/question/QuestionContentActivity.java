/*
 * Runs one exam attempt as a pager of QuestionDetailFragment pages. initViews reads the exam's
 * extras and builds the pager adapter over two lists owned here; initPage fetches the questions,
 * and showQuestions fills both lists in step, one question and one fragment per entry. The bottom
 * bar follows the current page. The next button either collects the page's answer from its
 * fragment and posts it, then moves on or, on the last page, opens ExamResultActivity with the
 * result; in review mode it only pages through. The answer sheet is a separate activity that hands
 * back the page to show.
 */
package com.wj.activity.question;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import androidx.viewpager.widget.ViewPager;

import com.exam.fragment.QuestionDetailFragment;
import com.exam.fragment.base.BaseFragment;
import com.wj.activity.base.BaseActivity;
import com.wj.adapter.QuestionPagerAdapter;
import com.wj.bean.MapSerializable;
import com.wj.bean.QuestionBean;
import com.wj.bean.QuestionItem;
import com.wj.interfac.BeginSuccessListener;
import com.wj.taskload.PostFormTask;
import com.wj.taskload.UrlFetchTask;
import com.bramerel.util.JsonParser2;
import com.bramerel.util.NetworkUtil;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import app.net.ApiUrls;
import json.JsonUtil;
import res.R;

/**
 * Answering an exam (userExamId), one question per page. "下一题" sends the chosen answer of the
 * page (examAnswerUrl) and turns the page; on the last page "交卷" sends it with finish=1 and opens
 * the result (right and wrong counts, passed or not). The progress "n/N" opens the answer sheet
 * (QuestionGridListActivity), which returns the question to go to. With is_see_answer 1 the
 * questions show their answers and explanations, and nothing is sent.
 */
public class QuestionContentActivity extends BaseActivity {

    /**
     * Request code of the answer sheet, checked in onActivityResult.
     */
    private static final int REQUEST_GRID = 1;

    private ViewPager pager;
    private TextView prevButton;
    private TextView progressText;
    private TextView nextButton;

    /**
     * Exam details received as extras; most of them are only passed on, unchanged, to
     * ExamResultActivity.
     */
    private String status;
    private String examId;
    private String userExamId;
    private String authorId;
    private String subject;
    private String diamondNum;
    private String answersNum;
    private String introduceContent;
    private int hide;
    private boolean isMedal;
    /**
     * 1 puts the page in review mode: no answers are collected or sent, and the last button closes
     * the activity.
     */
    private int isSeeAnswer;
    /**
     * Read from the exam object of the question reply; null until that reply arrives, and passed
     * on with the result.
     */
    private String tagId;

    /**
     * Kept index for index in step with fragments; showQuestions clears and fills both together.
     */
    private final ArrayList<QuestionBean> questions = new ArrayList<>();
    private final List<BaseFragment> fragments = new ArrayList<>();
    private QuestionPagerAdapter pagerAdapter;
    /**
     * loading guards initPage and submitting guards sendAnswer, each against a second request
     * while one is still out.
     */
    private boolean loading;
    private boolean submitting;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Intent intent = getIntent();
        subject = intent.getStringExtra("subject");
        // The title bar options are set before super.onCreate runs.
        setTitleBarSimple(true, subject, false, false);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_question_content);
    }

    @Override
    public void setListeners() {
        pager = (ViewPager) findViewById(R.id.question_pager);
        prevButton = (TextView) findViewById(R.id.question_prev);
        progressText = (TextView) findViewById(R.id.question_progress);
        nextButton = (TextView) findViewById(R.id.question_next);
    }

    @Override
    public void initViews() {
        Intent intent = getIntent();
        status = intent.getStringExtra("status");
        examId = intent.getStringExtra("examId");
        userExamId = intent.getStringExtra("userExamId");
        authorId = intent.getStringExtra("authorId");
        diamondNum = intent.getStringExtra("diamondNum");
        answersNum = intent.getStringExtra("answersNum");
        introduceContent = intent.getStringExtra("introduceContent");
        hide = intent.getIntExtra("hide", 0);
        isMedal = intent.getBooleanExtra("isMedal", false);
        isSeeAnswer = intent.getIntExtra("is_see_answer", 0);
        // The adapter gets the same list objects that the activity later clears and refills;
        // updateData is called after each refill.
        pagerAdapter = new QuestionPagerAdapter(getSupportFragmentManager(), fragments, activityContext, questions, examId);
        pager.setAdapter(pagerAdapter);
    }

    @Override
    public void initData() {
        prevButton.setOnClickListener(this);
        nextButton.setOnClickListener(this);
        progressText.setOnClickListener(this);
        pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                // Every page change, by swipe or by code, refreshes the progress text and the
                // buttons.
                updateBar();
            }
        });
    }

    /**
     * Loads the questions of the exam, with the user's answers so far.
     */
    @Override
    protected void initPage() {
        // A second call during a fetch does nothing; without a network only a toast is shown, and
        // the pager stays empty.
        if (loading) {
            return;
        }
        if (!NetworkUtil.isNetworkAvailable(activityContext)) {
            Toast.makeText(activityContext, "网络不给力,请稍后重试", Toast.LENGTH_SHORT).show();
            return;
        }
        loading = true;
        showWaitDialog();
        new UrlFetchTask(activityContext, new BeginSuccessListener() {
            @Override
            public void onBegin() {
                // onBegin ends the fetch with the network toast and leaves the questions as they
                // were.
                loading = false;
                dismissWaitDialog();
                Toast.makeText(activityContext, "网络不给力,请稍后重试", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onSuccess(String result) {
                loading = false;
                dismissWaitDialog();
                if (refused(result)) {
                    return;
                }
                showQuestions(result);
            }
        }).execute(ApiUrls.examDetailUrl + "&examId=" + examId + "&userExamId=" + userExamId);
    }

    /**
     * True, with the server's message shown, when the reply's status is not "ok".
     */
    private boolean refused(String result) {
        // JsonParser2.getStatus reads the reply's status; anything but exactly "ok", null
        // included, counts as refused.
        if ("ok".equals(JsonParser2.getStatus(result))) {
            return false;
        }
        showToast(JsonParser2.getMessage(result));
        return true;
    }

    /**
     * Reads Variables.questions: [{questionId, title, thumb, type, video_url, backup,
     * items: [{id, title, isRight, checked}]}], and the exam's tagid.
     */
    private void showQuestions(String result) {
        JSONObject root = JsonUtil.parseObject(result);
        tagId = JsonUtil.getString("tagid", JsonUtil.getJSONObject("exam", root));
        JSONArray list = JsonUtil.getArray("questions", root);
        // Both lists are emptied before filling, so a reload replaces the pages instead of adding
        // to them.
        questions.clear();
        fragments.clear();
        for (int i = 0; i < list.length(); i++) {
            JSONObject item = list.optJSONObject(i);
            if (item == null) {
                // Non-object entries are skipped without using up a question number.
                continue;
            }
            QuestionBean question = new QuestionBean();
            question.setQuestionId(JsonUtil.getString("questionId", item));
            question.setTitle(JsonUtil.getString("title", item));
            question.setThumb(JsonUtil.getString("thumb", item));
            question.setType(JsonUtil.getInt("type", item));
            question.setVideo_url(JsonUtil.getString("video_url", item));
            question.setBackup(JsonUtil.getString("backup", item));
            ArrayList<QuestionItem> options = new ArrayList<>();
            JSONArray optionList = JsonUtil.getArray("items", item);
            for (int j = 0; j < optionList.length(); j++) {
                JSONObject optionJson = optionList.optJSONObject(j);
                if (optionJson == null) {
                    continue;
                }
                QuestionItem option = new QuestionItem();
                option.setId(JsonUtil.getString("id", optionJson));
                option.setTitle(JsonUtil.getString("title", optionJson));
                option.setIsRight(JsonUtil.getInt("isRight", optionJson));
                option.setChecked(JsonUtil.getInt("checked", optionJson));
                options.add(option);
            }
            question.setItems(options);
            questions.add(question);

            QuestionDetailFragment fragment = new QuestionDetailFragment();
            Bundle args = new Bundle();
            // questions.size() right after the add is the 1-based number of this question among
            // those kept, for example 3 for the third.
            args.putInt("index", questions.size());
            args.putString("examId", examId);
            args.putString("userExamId", userExamId);
            args.putSerializable("QUESTION_BEAN", question);
            args.putInt("is_see_answer", isSeeAnswer);
            args.putBoolean("isMedal", isMedal);
            fragment.setArguments(args);
            fragments.add(fragment);
        }
        // The adapter is told only after all pages exist; then the pager goes back to the first
        // page without animation.
        pagerAdapter.updateData(fragments, questions);
        pager.setCurrentItem(0, false);
        if (questions.isEmpty()) {
            showToast("暂无考题");
        }
        updateBar();
    }

    private void updateBar() {
        int current = pager.getCurrentItem();
        int total = questions.size();
        // Page index 2 of 5 shows 3/5; an empty exam shows 0/0.
        progressText.setText(total == 0 ? "0/0" : (current + 1) + "/" + total);
        prevButton.setVisibility(current > 0 ? View.VISIBLE : View.INVISIBLE);
        // With total 0, current 0 >= -1 holds, so an empty exam counts as being on its last page.
        boolean last = current >= total - 1;
        if (isSeeAnswer == 1) {
            nextButton.setText(last ? "完成" : "下一题");
        } else {
            nextButton.setText(last ? "交卷" : "下一题");
        }
    }

    private QuestionDetailFragment currentFragment() {
        int current = pager.getCurrentItem();
        // Null when there are no pages, as current is 0 and the list is empty.
        return current < fragments.size() ? (QuestionDetailFragment) fragments.get(current) : null;
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.question_prev) {
            // On the first page this asks for page -1, which ViewPager clamps to 0; the button is
            // hidden there anyway.
            pager.setCurrentItem(pager.getCurrentItem() - 1, true);
        } else if (id == R.id.question_next) {
            onNext();
        } else if (id == R.id.question_progress) {
            openAnswerSheet();
        } else {
            super.onClick(v);
        }
    }

    private void onNext() {
        int current = pager.getCurrentItem();
        // Same last-page test as in updateBar, so the button's label matches what a tap does.
        boolean last = current >= questions.size() - 1;
        if (isSeeAnswer == 1) {
            if (last) {
                // In review mode the last button just closes the activity; earlier pages move on
                // with animation.
                finish();
            } else {
                pager.setCurrentItem(current + 1, true);
            }
            return;
        }
        QuestionDetailFragment fragment = currentFragment();
        if (fragment == null) {
            return;
        }
        HashMap<String, String> params = fragment.buildAnswerParams();
        // A null map, met with the toast asking the user to choose an answer, stops here; nothing
        // is sent.
        if (params == null) {
            showToast("请选择答案");
            return;
        }
        if (last) {
            // finish=1 marks the last answer, and its reply carries the result read in openResult.
            params.put("finish", "1");
        }
        sendAnswer(params, last);
    }

    /**
     * finish is final so that the callback can choose between opening the result and turning to
     * the next page.
     */
    private void sendAnswer(HashMap<String, String> params, final boolean finish) {
        if (submitting) {
            return;
        }
        if (!NetworkUtil.isNetworkAvailable(activityContext)) {
            Toast.makeText(activityContext, "网络不给力,请稍后重试", Toast.LENGTH_SHORT).show();
            return;
        }
        submitting = true;
        new PostFormTask(activityContext, params, new BeginSuccessListener() {
            @Override
            public void onBegin() {
                // onBegin frees the guard and shows the network toast; the page does not move.
                submitting = false;
                Toast.makeText(activityContext, "网络不给力,请稍后重试", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onSuccess(String result) {
                submitting = false;
                // A refused answer (not logged in, exam committed or not started) stays on the page.
                if (refused(result)) {
                    return;
                }
                if (finish) {
                    openResult(result);
                } else {
                    // The page to move from is read when the reply arrives, not when the answer
                    // was sent.
                    pager.setCurrentItem(pager.getCurrentItem() + 1, true);
                }
            }
        }).execute(ApiUrls.examAnswerUrl);
    }

    /**
     * The reply to the last answer carries the result: rightNum, wrongNum, pass.
     */
    private void openResult(String result) {
        JSONObject root = JsonUtil.parseObject(result);
        Intent intent = new Intent(activityContext, ExamResultActivity.class);
        intent.putExtra("rightNum", JsonUtil.getString("rightNum", root));
        intent.putExtra("wrongNum", JsonUtil.getString("wrongNum", root));
        // pass is read as a number while the counts stay strings, and the result screen receives
        // them in those types.
        intent.putExtra("pass", JsonUtil.getInt("pass", root));
        intent.putExtra("tagId", tagId);
        intent.putExtra("status", status);
        intent.putExtra("examId", examId);
        intent.putExtra("userExamId", userExamId);
        intent.putExtra("authorId", authorId);
        intent.putExtra("subject", subject);
        intent.putExtra("diamondNum", diamondNum);
        intent.putExtra("answersNum", answersNum);
        intent.putExtra("introduceContent", introduceContent);
        intent.putExtra("hide", hide);
        intent.putExtra("isMedal", isMedal);
        startActivity(intent);
        // RESULT_OK goes back to the activity that started this one before it closes, so the
        // result screen takes the place of the exam.
        setResult(RESULT_OK);
        finish();
    }

    /**
     * The answer sheet gets the questions as answered so far and the current page's answer, which
     * it sends before going to the question picked.
     */
    private void openAnswerSheet() {
        // An empty exam has no answer sheet to show.
        if (questions.isEmpty()) {
            return;
        }
        Intent intent = new Intent(activityContext, QuestionGridListActivity.class);
        // The sheet receives a 1-based position, for example 3 while the third page shows.
        intent.putExtra("position", pager.getCurrentItem() + 1);
        intent.putExtra("is_see_answer", isSeeAnswer);
        intent.putExtra("questions", questions);
        QuestionDetailFragment fragment = currentFragment();
        // The current answer is sent along only while answering, and only if the fragment has one
        // chosen.
        HashMap<String, String> answer = fragment != null && isSeeAnswer == 0 ? fragment.buildAnswerParams() : null;
        if (answer != null) {
            MapSerializable params = new MapSerializable();
            params.setParams(answer);
            intent.putExtra("params", params);
        }
        startActivityForResult(intent, REQUEST_GRID);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_GRID && resultCode == RESULT_OK && data != null) {
            // The returned position is used as the pager index as it is; without the extra, the
            // current page stays.
            pager.setCurrentItem(data.getIntExtra("position", pager.getCurrentItem()), false);
        }
    }
}
