/*
 * Shows the right and wrong answer counts of a finished exam and sends the user on to the next
 * screen. setListeners binds the views and must have run before initViews. initViews reads the
 * counts and exam details from the launching intent and, for a medal exam, shows a pass or fail
 * line with matching buttons. The action button opens the medal list, tag practice or an answer
 * review; the secondary button asks for confirmation, then submitExam posts a retake and opens
 * QuestionContentActivity on success. Back and closeCurrent reopen the introduction page unless
 * mode is 1.
 */
package com.wj.activity.question;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;

import com.elvishew.xlog.XLog;
import com.wj.activity.base.BaseActivity;
import com.wj.activity.common.LoginActivity;
import com.wj.interfac.AcceptRejectListener;
import com.wj.interfac.BeginSuccessListener;
import com.wj.taskload.PostFormTask;
import com.bramerel.util.DialogUtil;
import com.bramerel.util.DialogUtil2;
import com.bramerel.util.NetworkUtil;
import com.bramerel.util.TextUtil;
import app.net.ApiUrls;
import json.JsonUtil;
import res.R;
import com.zf.iosdialog.widget.AlertDialog;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class ExamResultActivity extends BaseActivity {

    private String pendingValue;

    private TextView statusView;

    private TextView secondaryButton;

    private TextView actionButton;

    /**
     * Request code used when openQuestionContent starts QuestionContentActivity for a result.
     */
    public static final int REQUEST_CODE_CONTENT = 1002;

    private TextView rightNumView;

    private TextView wrongNumView;

    private String rightNum;

    private String wrongNum;

    private String examId;

    private String status;

    private String userExamId;

    private Intent intent;

    private String subject;

    private String diamondNum;

    private String answersNum;

    private String introduceContent;

    private boolean isMedal;

    /**
     * Read from the pass extra; only 1 counts as passed, and any other value, including the
     * default 0, takes the failed branch in initViews and onClick.
     */
    private int pass;

    private String tagId;

    /**
     * Read from the hide extra; only 0 keeps the action button visible for a non-medal exam.
     */
    private int hide;

    private String authorId;

    /**
     * Read from an intent extra with default 0; only 1 stops back and closeCurrent from reopening
     * the introduction page.
     */
    private int mode;

    private String extraParam;

    /**
     * Sent as is_see_answer: set to 1 when the action button opens a review of a non-medal exam,
     * and to 0 after a successful retake.
     */
    private int seeAnswer;

    private void retrySubmit() {
        submitExam();

    }

    /**
     * Rebuilds the introduction page's extras from the fields so it shows the same exam, then
     * closes this screen, the same way onBackPressed does.
     */
    @Override
    public void closeCurrent() {
        // Mode 1 closes without going back to the introduction page
        if (mode != 1) {
            intent = new Intent(activityContext, QuestionIntroduceActivity.class);
            intent.putExtra("status", status);
            intent.putExtra("examId", examId);
            intent.putExtra("userExamId", userExamId);
            intent.putExtra("authorId", authorId);
            intent.putExtra("subject", subject);
            intent.putExtra("diamondNum", diamondNum);
            intent.putExtra("answersNum", answersNum);
            intent.putExtra("introduceContent", introduceContent);
            intent.putExtra("isMedal", isMedal);
            startActivity(intent);
        }
        finish();
    }

    /**
     * Set while a submit request is in flight so repeated taps send only one; both callbacks clear
     * it, and the offline path never sets it.
     */
    private boolean submitting;

    /**
     * Posts userExamId and examId, plus extraParam when it is not empty, to payActionUrl followed
     * by exam, then branches on the messageval of the JSON reply.
     */
    public void submitExam() {
        if (submitting) {
            return;
        }
        if (NetworkUtil.isNetworkAvailable(activityContext)) {
            submitting = true;
            HashMap<String, String> params = new HashMap<>();
            params.put("userExamId", userExamId);
            params.put("examId", examId);
            if (!TextUtils.isEmpty(extraParam)) {
                params.put("", extraParam);
            }
            XLog.d("" + params.toString());

            new PostFormTask(activityContext, params, new BeginSuccessListener() {
                @Override
                public void onBegin() {
                    // onBegin also clears the guard and only shows a toast, so the user can try
                    // again.
                    submitting = false;
                    showToast("");
                }

                @Override
                public void onSuccess(String result) {
                    XLog.d("" + result);
                    submitting = false;
                    XLog.d(result);
                    if (TextUtil.isJson(result)) {
                        JSONObject json = JsonUtil.parseObject(result);
                        String messageval = JsonUtil.getString("messageval", json);
                        String messagestr = JsonUtil.getString("messagestr", json);
                        JSONObject dataJson = JsonUtil.getData(result);
                        // userExamId is replaced from the reply's data object on every JSON reply,
                        // before the outcome is checked.
                        userExamId = JsonUtil.getString("userExamId", dataJson);
                        if ("success".equals(messageval)) {
                            // A retake opens the content screen with is_see_answer 0, and finish()
                            // then closes this result screen.
                            seeAnswer = 0;
                            openQuestionContent();
                            finish();
                        } else if ("needLogin".endsWith(messageval)) {
                            // Asks the user to log in; the positive button opens LoginActivity
                            // without closing this screen.
                            new AlertDialog(activityContext).builder().setMsg(messagestr)
                                    .setPositiveButton("", new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            startActivity(new Intent(activityContext, LoginActivity.class));
                                        }
                                    }).setNegativeButton("", null)
                                    .show();
                        } else if ("403".equals(messageval)) {
                            // A 403 reply means the exam was already passed; accepting the dialog
                            // opens the medal list and rejecting it does nothing.
                            DialogUtil2.createAcceptRejectDialog(activityContext, false, "", "已获通过考试无法再次答题",
                                    "", "", ContextCompat.getColor(activityContext, R.color.dialog_text),
                                    ContextCompat.getColor(activityContext, R.color.dialog_button),
                                    ContextCompat.getColor(activityContext, R.color.dialog_button),
                                    new AcceptRejectListener() {
                                        @Override
                                        public void onReject() {
                                        }

                                        @Override
                                        public void onAccept() {
                                            Intent intent = new Intent(activityContext, MedalActivity.class);
                                            startActivity(intent);
                                        }
                                    }).show();
                        } else {
                            // Any other messageval shows the server's messagestr; a reply that is
                            // not JSON gets a fixed dialog instead.
                            showSimpleDialog(messagestr);
                        }
                    } else {
                        showSimpleDialog("");
                    }
                }
            }).execute(ApiUrls.payActionUrl + "exam");
        } else {
            // Offline, only a toast is shown; submitting stays false so a later tap can retry.
            Toast.makeText(activityContext, "网络不给力,请稍后重试", Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    protected void initPage() {
    }

    /**
     * Forwards every exam field plus seeAnswer to QuestionContentActivity, so callers set
     * seeAnswer first, as onClick and the success branch of submitExam do.
     */
    public void openQuestionContent() {
        intent = new Intent(activityContext, QuestionContentActivity.class);
        intent.putExtra("status", status);
        intent.putExtra("examId", examId);
        intent.putExtra("userExamId", userExamId);
        intent.putExtra("authorId", authorId);
        intent.putExtra("subject", subject);
        intent.putExtra("diamondNum", diamondNum);
        intent.putExtra("answersNum", answersNum);
        intent.putExtra("introduceContent", introduceContent);
        intent.putExtra("is_see_answer", seeAnswer);
        intent.putExtra("isMedal", isMedal);
        startActivityForResult(intent, REQUEST_CODE_CONTENT);
    }

    @Override
    public void initViews() {
        // Missing string extras stay null, and missing int and boolean extras fall back to 0 and
        // false.
        rightNum = getIntent().getStringExtra("rightNum");
        wrongNum = getIntent().getStringExtra("wrongNum");
        examId = getIntent().getStringExtra("examId");
        userExamId = getIntent().getStringExtra("userExamId");
        authorId = getIntent().getStringExtra("authorId");
        subject = getIntent().getStringExtra("subject");
        diamondNum = getIntent().getStringExtra("diamondNum");
        answersNum = getIntent().getStringExtra("answersNum");
        introduceContent = getIntent().getStringExtra("introduceContent");
        status = getIntent().getStringExtra("status");
        extraParam = getIntent().getStringExtra("");
        mode = getIntent().getIntExtra("", 0);
        hide = getIntent().getIntExtra("hide", 0);
        isMedal = getIntent().getBooleanExtra("isMedal", false);
        pass = getIntent().getIntExtra("pass", 0);
        tagId = getIntent().getStringExtra("tagId");
        rightNumView.setText(rightNum + "");
        wrongNumView.setText(wrongNum + "");
        // For a medal exam the status line is shown: a pass offers only the action button, and a
        // fail adds the secondary retake button.
        if (isMedal) {
            statusView.setVisibility(View.VISIBLE);
            if (pass == 1) {
                statusView.setText("恭喜你通过考试");
                actionButton.setVisibility(View.VISIBLE);
                secondaryButton.setVisibility(View.GONE);
                actionButton.setText("");
            } else {
                statusView.setText("很遗憾，本次考级未通过");
                actionButton.setVisibility(View.VISIBLE);
                secondaryButton.setVisibility(View.VISIBLE);
                actionButton.setText("");
                secondaryButton.setText("");
            }
        } else {
            // For other exams the status line is hidden with INVISIBLE, which keeps its space, and
            // hide decides whether the action button shows.
            statusView.setVisibility(View.INVISIBLE);
            if (hide == 0) {
                actionButton.setVisibility(View.VISIBLE);
            } else {
                actionButton.setVisibility(View.INVISIBLE);
            }
        }
    }

    @Override
    public void initData() {
        // Both buttons go to this activity's onClick, which tells them apart by view id.
        actionButton.setOnClickListener(this);
        secondaryButton.setOnClickListener(this);
    }

    /**
     * Does not call super; it reopens the introduction page unless mode is 1 and then finishes,
     * like closeCurrent.
     */
    @Override
    public void onBackPressed() {
        if (mode != 1) {
            intent = new Intent(activityContext, QuestionIntroduceActivity.class);
            intent.putExtra("status", status);
            intent.putExtra("examId", examId);
            intent.putExtra("userExamId", userExamId);
            intent.putExtra("authorId", authorId);
            intent.putExtra("subject", subject);
            intent.putExtra("diamondNum", diamondNum);
            intent.putExtra("answersNum", answersNum);
            intent.putExtra("introduceContent", introduceContent);
            intent.putExtra("isMedal", isMedal);
            startActivity(intent);
        }
        finish();
    }

    @Override
    public void onClick(View view) {
        // super.onClick runs first, so any click handling in the base class still happens before
        // the ids here are checked.
        super.onClick(view);
        int id = view.getId();
        if (id == R.id.action_button) {
            // A passed medal exam opens the medal list, a failed one opens practice for tagId, and
            // a non-medal exam opens the answers for review with seeAnswer 1.
            if (isMedal) {
                if (pass == 1) {
                    Intent intent = new Intent(activityContext, MedalActivity.class);
                    startActivity(intent);
                } else {
                    // Failed exam: offer practice for the tag, if there is one
                    if (!TextUtils.isEmpty(tagId) && !"0".equals(tagId)) {
                        Intent intent = new Intent(activityContext, ExerciseActivity.class);
                        intent.putExtra("tagId", tagId);
                        startActivity(intent);
                    }

                }


            } else {
                seeAnswer = 1;
                openQuestionContent();
            }
        } else if (id == R.id.secondary_button) {
            // The retake confirmation mentions diamondNum, and only confirming it calls
            // retrySubmit.
            DialogUtil.showDialog(activityContext, "", "" + diamondNum + "", "", "", new DialogUtil.DialogCallback() {
                @Override
                public void onConfirm() {
                    retrySubmit();
                }
            });
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setTitleBarSimple(true, "", false, false);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_exam_result);
    }

    @Override
    public void setListeners() {
        // Binds the views that initViews and initData use; no listeners are attached here.
        rightNumView = (TextView) findViewById(R.id.right_num_text);
        wrongNumView = (TextView) findViewById(R.id.wrong_num_text);
        actionButton = (TextView) findViewById(R.id.action_button);
        secondaryButton = (TextView) findViewById(R.id.secondary_button);
        statusView = (TextView) findViewById(R.id.status_text);

    }
}
