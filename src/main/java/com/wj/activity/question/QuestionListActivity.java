/*
 * Lists exams page by page in a pull-to-refresh list, showing medal exams or ordinary ones as
 * chosen by the isMedal launch extra. initPage fetches the number held in page. parseQuestions
 * reads the exam rule and the items, appendQuestions replaces the adapter data on page one and
 * appends on later pages, and finishLoading releases the loading flag and the indicators. Pull to
 * refresh and the no-network view reset to page one, while scrolling to the end moves forward.
 * Tapping an item opens QuestionIntroduceActivity, or the login screen when no user is signed in.
 */
package com.wj.activity.question;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import androidx.core.content.ContextCompat;

import com.elvishew.xlog.XLog;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.wj.activity.base.BaseActivity;
import com.wj.activity.common.LoginActivity;
import com.wj.adapter.QuestionListAdapter;
import com.wj.bean.QuestionList;
import com.wj.customview.PullListView;
import com.wj.interfac.BeginSuccessListener;
import com.wj.taskload.UrlFetchTask;
import com.bramerel.util.JsonParser2;
import com.bramerel.util.NetworkUtil;
import com.bramerel.util.UrlUtil;
import com.bramerel.util.UserSession;

import java.util.ArrayList;

import org.json.JSONObject;

import json.JsonUtil;
import app.net.ApiUrls;
import res.R;

/**
 * 竞赛列表
 */
public class QuestionListActivity extends BaseActivity implements
        PullToRefreshBase.OnLastItemVisibleListener, PullToRefreshBase.OnRefreshListener<ListView>,
        AdapterView.OnItemClickListener {

    /**
     * Pages count from 1. On this page the adapter is replaced rather than appended to, and the
     * wait dialog and the pull indicator are handled.
     */
    private static final int FIRST_PAGE = 1;
    private PullListView listView;
    private QuestionListAdapter adapter;
    private int page;
    /**
     * True while a page request is out. initPage, onLastItemVisible, the refresh and the
     * no-network click all skip work while it is set, and only finishLoading clears it.
     */
    private boolean loading;
    private String examRule;
    /**
     * True after a page that returned items, and false after an empty page or a failed request;
     * onLastItemVisible only advances page while it is true.
     */
    private boolean hasMore;
    /**
     * 数据
     */
    private ArrayList<QuestionList> questions;
    private boolean isMedal;

    /**
     * Example: after page 1 it dismisses the wait dialog and ends the pull refresh; after page 3
     * only the load-more footer is ended.
     */
    public void finishLoading() {
        // 隐藏加载进度框
        if (page == FIRST_PAGE) {
            dismissWaitDialog();
            listView.onRefreshComplete();
        }
        listView.onLoadMoreComplete();
        loading = false;
    }

    /**
     * An empty page leaves the adapter as it is, so a refresh that returns nothing keeps the old
     * list; hasMore then stops paging.
     */
    public void appendQuestions(ArrayList<QuestionList> questionList) {
        if (activityContext != null) {
            if (questionList.size() > 0) {
                if (page == FIRST_PAGE) {
                    adapter.setData(questionList);
                } else {
                    adapter.addData(questionList);
                }
                hasMore = true;
            } else {
                hasMore = false;
            }
        }
    }

    public void parseQuestions(String result) {
        // examRule sits inside data.datas and feeds the title bar button in onClick; the list
        // itself is parsed from the whole reply by the parser that matches isMedal.
        JSONObject dataObject = JsonUtil.getObject("datas", JsonUtil.parseData(result));
        examRule = JsonUtil.getString("examRule", dataObject);
        if (isMedal) {
            questions = JsonParser2.parseMedalQuestionList(result);
        } else {
            questions = JsonParser2.parseQuestionList(result);
        }
        XLog.d("" + questions.toString());
        appendQuestions(questions);
        finishLoading();
    }

    @Override
    public void initPage() {
        if (loading) {
            return;
        }
        if (page == FIRST_PAGE) {
            // The blocking wait dialog is only for a first load into an empty list; a refresh over
            // existing items relies on the pull indicator.
            if (adapter.getCount() == 0) {
                showWaitDialog();
            }
        }
        // 尝试更新数据
        if (NetworkUtil.isConnected(activityContext)) {
            loading = true;
            final UrlFetchTask task = new UrlFetchTask(activityContext,
                    new BeginSuccessListener() {

                        // onBegin is the failure path here: it ends loading, stops paging and
                        // shows the no-network view.
                        @Override
                        public void onBegin() {
                            finishLoading();
                            hasMore = false;
                            listView.showNoNetView(titleView);
                        }

                        @Override
                        public void onSuccess(String result) {
                            parseQuestions(result);
                        }
                    });
            task.execute(ApiUrls.gradeExamsUrl + "&page=" + page);
        } else {
            finishLoading();
            // The page asked for offline is asked for again on the next scroll.
            if (page > FIRST_PAGE) {
                // Example: a scroll that moved page to 3 while offline sets it back to 2.
                page--;
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setTitleBarWithRight("", "");
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_question_list);
        rightText.setTextColor(ContextCompat.getColor(this, R.color.color_primary));
    }

    @Override
    public void setListeners() {
        listView = (PullListView) findViewById(R.id.question_list);
        adapter = new QuestionListAdapter(activityContext);
        listView.setAdapter(adapter);
    }

    @Override
    public void initViews() {
        page = FIRST_PAGE;
        // isMedal picks both the title and, in parseQuestions, which parser reads the list.
        isMedal = getIntent().getBooleanExtra("isMedal", false);
        titleView.setText(isMedal ? "勋章获得考试" : "");

    }

    @Override
    public void onLastItemVisible() {
        if (loading) {
            return;
        }
        if (hasMore) {
            page++;
        }
        listView.showLoadingMore();
        initPage();
    }

    @Override
    public void onRefresh(PullToRefreshBase<ListView> refreshView) {
        // The check is posted 50 ms later. If a load is already running, the gesture is only ended
        // and no second request is sent.
        listView.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (loading) {
                    listView.onRefreshComplete();
                } else if (NetworkUtil.isConnected(activityContext)) {
                    page = FIRST_PAGE;
                    initPage();
                } else {
                    listView.showNoNetView(titleView);
                    listView.onRefreshComplete();
                }
            }
        }, 50L);
    }

    @Override
    public void initData() {
        rightText.setOnClickListener(this);
        listView.setOnItemClickListener(this);
        listView.setOnRefreshListener(this);
        listView.setOnLastItemVisibleListener(this);
        // 点击刷新加载
        listView.setOnNoNetViewClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (loading) {
                    return;
                }
                page = FIRST_PAGE;
                initPage();
            }
        });
    }

    @Override
    public void onClick(View view) {
        super.onClick(view);
        if (view.getId() == R.id.right_txt) {
            //查看考试规则
            if (!TextUtils.isEmpty(examRule)) {
                // examRule is null or empty until a page has loaded, so the button does nothing
                // before then.
                openDetailById(examRule);
            }
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int pos, long id) {
        // 没有登录
        if (UrlUtil.isEmpty(UserSession.getUserId())) {
            Intent intent = new Intent();
            intent.setClass(activityContext, LoginActivity.class);
            startActivity(intent);
        } else {
            if (adapter.getData() == null || pos > adapter.getData().size()) {
                return;
            }
            // List positions are one ahead of adapter indexes, so item pos - 1 is read.
            QuestionList data = (QuestionList) adapter
                    .getItem(pos - 1);
            if (data != null) {
                Intent intent = new Intent(activityContext,
                        QuestionIntroduceActivity.class);
                // Keys match what QuestionIntroduceActivity.readIntentExtras reads. userExamId is
                // not sent, so the detail screen gets it from its own requests.
                intent.putExtra("status", data.getStatus());
                intent.putExtra("examId", data.getExamId());
                intent.putExtra("authorId", data.getAuthorId());
                intent.putExtra("subject", data.getTitle());
                intent.putExtra("diamondNum", data.getCreditNum());
                intent.putExtra("answersNum", data.getNumber());
                intent.putExtra("introduceContent", data.getDescription());
                intent.putExtra("hide", data.getHide());
                // isMedal is only put for a real medal id; an empty or "0" id leaves it absent,
                // which the detail screen reads as false.
                if (!TextUtils.isEmpty(data.getMedals_id()) && !"0".equals(data.getMedals_id())) {
                    intent.putExtra("isMedal", true);
                }
                activityContext.startActivity(intent);
            }
        }
    }
}
