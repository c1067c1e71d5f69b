/*
 * Shows one exam's details and lets the user start it or reopen an existing attempt. The same exam
 * fields are written by three paths: readIntentExtras on a new intent, the compat API callback
 * parseExamInfo started from initViews, and the detail fetch in initPage, which also reruns on
 * every restart and whose reply bindExamData puts on screen. Tapping the start area checks a
 * password when one is set, confirms the diamond price and posts in startExam. A successful start,
 * or an attempt that already exists, opens QuestionContentActivity with the same extra keys this
 * screen reads.
 */
package com.wj.activity.question;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;

import app.net.ApiUrls;
import json.JsonUtil;
import cn.dorvalio.app.util.ApiCommands;
import cn.dorvalio.app.util.PropertyUtils;

import com.elvishew.xlog.XLog;
import com.wj.activity.base.BaseActivity;
import com.wj.activity.common.LoginActivity;
import com.wj.bean.QuestionIntroduceBean;
import com.wj.interfac.AcceptRejectListener;
import com.wj.interfac.BeginSuccessListener;
import com.wj.taskload.PostFormTask;
import com.wj.taskload.UrlFetchTask;
import com.bramerel.util.DialogUtil;
import com.bramerel.util.DialogUtil2;
import com.bramerel.util.InputDialog;
import com.bramerel.util.JsonParser2;
import com.bramerel.util.NetworkUtil;
import com.bramerel.util.ToastUtil;
import com.bramerel.util.UrlUtil;
import com.zf.iosdialog.widget.AlertDialog;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

import res.R;

/**
 * 考试介绍
 */
public class QuestionIntroduceActivity extends BaseActivity {

    private TextView titleText;
    private TextView introduceText;
    private TextView diamondNumText;
    private TextView answersCountText;
    private TextView answerView;
    private ImageView iconImage;
    private LinearLayout startLayout;//开始考试
    private TextView statusText;
    private TextView resultView;

    /**
     * These exam fields are shared state: parseExamInfo, readIntentExtras and bindExamData each
     * overwrite them, and openContentActivity forwards them, so whichever ran last decides what is
     * shown and sent.
     */
    private String authorId;//作者id
    private String subject;//试卷名称
    private String diamondNum;//价格
    private String answersNum;//参与人数
    private String introduceContent;//试卷描述
    private String status;//状态
    /**
     * Set when initPage or startExam sends a request, and cleared in both callbacks of either.
     * While it is set both methods return at once, so a double tap or a restart during a load
     * sends nothing.
     */
    private boolean loading;
    //考试id
    private String examId;

    //是否隐藏答案
    private int hideAnswer;
    //是否为勋章页面加载
    private boolean isMedal;
    //判断是否存在
    private String userExamId;

    //跳转内容标记
    public final static int REQUEST_CODE_CONTENT = 10020;
    /**
     * Holds the intent built by the last openContentActivity call; a new one is created on each
     * call, so it never carries extras from an earlier exam.
     */
    private Intent contentIntent;
    //标签id
    private String tagId;
    /**
     * Exam password. A null or empty value sends the start tap straight to the price confirmation.
     * It is set only by parseExamInfo or a successful bindExamData, never from launch extras.
     */
    private String password;

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // A reused instance only refreshes its fields here; nothing reaches the views until
        // bindExamData runs again, for example after initPage.
        if (intent != null) {
            readIntentExtras(intent);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setTitleBarSimple(true, "", false, false);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_question_introduce);
    }


    @Override
    protected void initPage() {
        if (loading) {
            return;
        }
        if (NetworkUtil.isConnected(activityContext)) {
            loading = true;
            // onBegin is used as this task's failure path: it clears the flag and shows the
            // network toast without touching the views, while onSuccess hands the raw reply to
            // bindExamData.
            final UrlFetchTask task = new UrlFetchTask(activityContext, new BeginSuccessListener() {
                @Override
                public void onBegin() {
                    loading = false;
                    Toast.makeText(activityContext, "网络不给力,请稍后重试", Toast.LENGTH_SHORT).show();
                }

                @Override
                public void onSuccess(String result) {
                    loading = false;
                    bindExamData(result);
                }
            });
            // examId is whatever the last intent read gave; a null value is appended as the text
            // null.
            task.execute(ApiUrls.examDetailUrl + "&examId=" + examId);
        } else {
            // 无网络
            Toast.makeText(activityContext, "网络不给力,请稍后重试", Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void setListeners() {
        // Looks up every view the class writes to later. The answer, icon and start areas stay
        // hidden until bindExamData runs after a successful fetch, so the start area cannot be
        // tapped before then.
        titleText = (TextView) findViewById(R.id.exam_title);
        answersCountText = (TextView) findViewById(R.id.exam_answers_num);
        introduceText = (TextView) findViewById(R.id.exam_introduce);
        answerView = (TextView) findViewById(R.id.exam_answer);
        iconImage = (ImageView) findViewById(R.id.exam_icon);
        diamondNumText = (TextView) findViewById(R.id.exam_diamond_num);
        startLayout = (LinearLayout) findViewById(R.id.layout_start_exam);
        statusText = (TextView) findViewById(R.id.exam_status);
        resultView = (TextView) findViewById(R.id.exam_result);
        answerView.setVisibility(View.GONE);
        iconImage.setVisibility(View.GONE);
        startLayout.setVisibility(View.GONE);
    }

    @Override
    public void initViews() {
        if (getIntent() != null) {
            // Reads examId from the launch intent and asks the compat API for the exam; the reply
            // only fills fields and does not update the views.
            requestExamDetail(getIntent());
        }
    }

    /**
     * Posts the start request for examId, with the current userExamId and password, to the pay
     * action endpoint. The reply's data.userExamId is stored before messageval is checked, so each
     * non-empty reply replaces it. The outcome then picks one of four paths: open the content
     * screen, ask to log in, offer the medal screen, or show messagestr in a plain dialog.
     */
    public void startExam() {
        if (loading) {
            return;
        }
        if (NetworkUtil.isConnected(activityContext)) {
            loading = true;
            HashMap<String, String> params = new HashMap<String, String>();
            params.put("userExamId", userExamId);
            params.put("examId", examId);
            params.put("", password);
            // 只记录参数名，不记录密码
            XLog.d("" + params.keySet().toString());
            final PostFormTask task = new PostFormTask(activityContext, params,
                    new BeginSuccessListener() {

                        @Override
                        public void onSuccess(String result) {
                            XLog.d("" + result);
                            loading = false;
                            XLog.d(result);
                            if (UrlUtil.isNotEmpty(result)) {
                                JSONObject json = JsonUtil.parseObject(result);
                                String messageval = JsonUtil.getString("messageval", json);
                                String messagestr = JsonUtil.getString("messagestr", json);
                                JSONObject data = JsonUtil.parseData(result);
                                userExamId = JsonUtil.getString("userExamId", data);
                                if ("success".equals(messageval)) {
                                    // Same rule as bindExamData: an empty or "0" userExamId means
                                    // no attempt, so the result view stays hidden. After a reply
                                    // with userExamId 12 it becomes visible.
                                    statusText.setText(TextUtils.isEmpty(userExamId) || "0".equals(userExamId) ? "" : "");
                                    resultView.setVisibility(TextUtils.isEmpty(userExamId) || "0".equals(userExamId) ? View.GONE : View.VISIBLE);
                                    // 打开题目内容
                                    openContentActivity();
                                } else if ("needLogin".endsWith(messageval)) {
                                    // 未登录
                                    new AlertDialog(activityContext)
                                            .builder()
                                            .setMsg(messagestr)
                                            .setPositiveButton("",
                                                    new View.OnClickListener() {

                                                        @Override
                                                        public void onClick(View v) {
                                                            // The positive button sends the user to
                                                            // LoginActivity; when they come back, onRestart
                                                            // reloads the details.
                                                            Intent intent = new Intent(activityContext, LoginActivity.class);
                                                            startActivity(intent);
                                                        }
                                                    })
                                            .setNegativeButton("", null).show();
                                } else if ("401".equals(messageval)) {
                                    // A "401" reply offers a two-button dialog whose accept button
                                    // opens MedalActivity; reject does nothing further.
                                    DialogUtil2.createAcceptRejectDialog(activityContext, false, "", messagestr, "", "", ContextCompat.getColor(activityContext, R.color.color_primary), ContextCompat.getColor(activityContext, R.color.color_secondary), ContextCompat.getColor(activityContext, R.color.color_secondary), new AcceptRejectListener() {
                                        @Override
                                        public void onAccept() {
                                            Intent intent = new Intent(activityContext, MedalActivity.class);
                                            startActivity(intent);
                                        }

                                        @Override
                                        public void onReject() {

                                        }
                                    }).show();

                                } else {
                                    // Any other messageval shows the server's messagestr
                                    // unchanged.
                                    showSimpleDialog(messagestr);
                                }
                            } else {
                                // 返回空
                                showSimpleDialog("");
                            }
                        }

                        @Override
                        public void onBegin() {
                            // As in initPage, onBegin is the failure path; clearing the flag lets
                            // the user tap start again.
                            loading = false;
                            showToast("");
                        }
                    });
            task.execute(ApiUrls.payActionUrl + "exam");
        } else {
            // 无网络
            Toast.makeText(activityContext, "网络不给力,请稍后重试",
                    Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * 请求试卷数据
     */
    public void requestExamDetail(Intent intent) {
        examId = intent.getStringExtra("examId");
        HashMap<String, Object> params = new HashMap<String, Object>();
        params.put("compatExamId", examId);
        ApiCommands.executeMapi("", params, true, 0L, false, false, (result_, params_) -> {
            parseExamInfo(result_, params_);
        }, null, null);
    }

    /**
     * Copies the compat API reply into the fields. userExamId is read from the top level as
     * memberExamId, and everything else from the nested result map, with a null or zero default
     * when a key is absent. isMedal is derived: medalId 7 gives true, and a missing medalId gives
     * 0 and so false. A failure partway is logged and swallowed, so fields assigned before it keep
     * their new values and the rest keep their old ones.
     */
    private void parseExamInfo(Object result_, Map params_) {
        try {
            Map rootMap = (Map) PropertyUtils.getProperty(result_, "result");
            userExamId = PropertyUtils.getPropertyAs(result_, "memberExamId", String.class, null);
            authorId = PropertyUtils.getPropertyAs(rootMap, "authorId", String.class, null);
            subject = PropertyUtils.getPropertyAs(rootMap, "name", String.class, null);
            diamondNum = PropertyUtils.getPropertyAs(rootMap, "diamondNum", String.class, null);
            answersNum = PropertyUtils.getPropertyAs(rootMap, "participantCount", String.class, null);
            introduceContent = PropertyUtils.getPropertyAs(rootMap, "description", String.class, null);
            status = PropertyUtils.getPropertyAs(rootMap, "status", String.class, null);
            hideAnswer = PropertyUtils.getPropertyAs(rootMap, "hideAnswer", Integer.class, 0);
            isMedal = PropertyUtils.getPropertyAs(rootMap, "medalId", Long.class, 0L) > 0;
            password = PropertyUtils.getPropertyAs(rootMap, "password", String.class, null);
        } catch (Exception ex) {
            XLog.e("请求更新开屏图广告位数据出错", ex);
        }
    }

    /**
     * 初始化信息
     */
    public void readIntentExtras(Intent intent) {
        // Keys mirror those written by openContentActivity and QuestionListActivity, with
        // hideAnswer under "hide"; hideAnswer defaults to 0 and isMedal to false. tagId and
        // password are not read here, so they keep their previous values.
        examId = intent.getStringExtra("examId");
        authorId = intent.getStringExtra("authorId");
        subject = intent.getStringExtra("subject");
        diamondNum = intent.getStringExtra("diamondNum");
        answersNum = intent.getStringExtra("answersNum");
        introduceContent = intent.getStringExtra("introduceContent");
        status = intent.getStringExtra("status");
        userExamId = intent.getStringExtra("userExamId");
        hideAnswer = intent.getIntExtra("hide", 0);
        isMedal = intent.getBooleanExtra("isMedal", false);
    }

    /**
     * 页面初始化
     */
    public void bindExamData(String result) {
        // Only a "success" messageval refreshes the fields from the parsed bean. Any other reply
        // still binds whatever the fields already hold from an intent or the compat API, so the
        // screen shows older data rather than staying blank.
        XLog.d("" + result);
        JSONObject json = JsonUtil.parseObject(result);
        String messageval = JsonUtil.getString("messageval", json);
        JsonUtil.getString("messagestr", json);
        if ("success".equals(messageval)) {
            QuestionIntroduceBean DetailsData = JsonParser2.parseQuestionIntroduce(result);
            examId = DetailsData.getExamId();
            authorId = DetailsData.getAuthorId();
            subject = DetailsData.getTitle();
            diamondNum = DetailsData.getCreditNum();
            answersNum = DetailsData.getNumber();
            introduceContent = DetailsData.getDescription();
            status = DetailsData.getStatus();
            userExamId = DetailsData.getUserExamId();
            password = DetailsData.getPwd();
            tagId = DetailsData.getTagid();
        }

        titleText.setText(subject);
        answersCountText.setText("" + answersNum);
        introduceText.setText(introduceContent);
        diamondNumText.setText(diamondNum);
        // Example: userExamId "0" hides the result view, while "25" shows it.
        statusText.setText(TextUtils.isEmpty(userExamId) || "0".equals(userExamId) ? "" : "");
        resultView.setVisibility(TextUtils.isEmpty(userExamId) || "0".equals(userExamId) ? View.GONE : View.VISIBLE);
        // The three views hidden in setListeners are revealed from here on, even when the reply
        // was not a success.
        answerView.setVisibility(View.VISIBLE);
        iconImage.setVisibility(View.VISIBLE);
        startLayout.setVisibility(View.VISIBLE);
        //存在标签id时显示右侧按钮
        if (TextUtils.isEmpty(tagId) || "0".equals(tagId)) {
            // A tagId of "0" counts as absent, the same as an empty one.
            rightText.setVisibility(View.GONE);
        } else {
            rightText.setVisibility(View.VISIBLE);
            rightText.setText("");
            rightText.setTextColor(ContextCompat.getColor(this, R.color.color_primary));
        }
    }

    @Override
    public void initData() {
        // Both views route to onClick. rightText is the inherited title bar text that bindExamData
        // hides or shows.
        startLayout.setOnClickListener(this);
        rightText.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        super.onClick(view);
        int id = view.getId();
        // The title bar button opens the tag area with tagId, which only a successful bindExamData
        // sets.
        if (id == R.id.right_txt) {
            //跳转到专区
            Intent intent = new Intent(activityContext, ExerciseActivity.class);
            intent.putExtra("tagId", tagId);
            activityContext.startActivity(intent);
        } else if (id == R.id.layout_start_exam) {
            // 开始考试
            if (TextUtils.isEmpty(userExamId) || "0".endsWith(userExamId)) {
                if (!TextUtils.isEmpty(password)) {
                    InputDialog.showInputDialog(activityContext, new InputDialog.OnInputListener() {
                        @Override
                        public void onConfirm(String inputText) {

                            // An empty input and a wrong password each show a toast and stop; only
                            // an exact, case-sensitive match reaches the confirmation.
                            if (!TextUtils.isEmpty(inputText)) {
                                if (inputText.equals(password)) {
                                    String money = diamondNum + "";
                                    // Only a confirm callback is given, and it is the single path
                                    // into startExam from a password-protected exam.
                                    DialogUtil.showConfirmDialog(activityContext, "", money + "", "", "", new DialogUtil.DialogCallback() {
                                        @Override
                                        public void onConfirm() {
                                            //确认开始
                                            startExam();
                                        }
                                    });
                                } else {
                                    ToastUtil.show(activityContext, "");
                                }
                            } else {
                                ToastUtil.show(activityContext, "");
                            }
                        }
                    });
                } else {
                    String money = diamondNum + "";
                    DialogUtil.showConfirmDialog(activityContext, "", money + "", "", "", new DialogUtil.DialogCallback() {
                        @Override
                        public void onConfirm() {
                            //确认开始
                            startExam();
                        }
                    });
                }
            } else {
                // 打开已有考试记录
                openContentActivity();
            }
        }
    }

    /**
     * 打开内容活动页
     */
    public void openContentActivity() {
        // Builds the content screen intent from the current fields, using the keys
        // readIntentExtras reads, and starts it for a result with REQUEST_CODE_CONTENT. password
        // and tagId are not passed on.
        contentIntent = new Intent(activityContext, QuestionContentActivity.class);
        contentIntent.putExtra("status", status);
        contentIntent.putExtra("examId", examId);
        contentIntent.putExtra("userExamId", userExamId);
        contentIntent.putExtra("authorId", authorId);
        contentIntent.putExtra("subject", subject);
        contentIntent.putExtra("diamondNum", diamondNum);
        contentIntent.putExtra("answersNum", answersNum);
        contentIntent.putExtra("introduceContent", introduceContent);
        contentIntent.putExtra("hide", hideAnswer);
        contentIntent.putExtra("isMedal", isMedal);
        startActivityForResult(contentIntent, REQUEST_CODE_CONTENT);
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // Coming back here, for example from the content or login screen, refetches the details so
        // the status and result view reflect any attempt made in the meantime.
        initPage();
    }
}
