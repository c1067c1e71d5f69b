/*
 * Offers two entries that both open QuestionListActivity, one with the isMedal extra true for
 * medal exams and one with it false for ordinary exams; there is no data or network work, so
 * initPage and initViews stay empty.
 */
package com.wj.activity.question;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;

import com.wj.activity.base.BaseActivity;

import res.R;

/**
 * 考试类型
 */
public class QuestionTypeActivity extends BaseActivity {
    private LinearLayout medalLayout;//勋章
    private LinearLayout normalLayout;//普通

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setTitleBarSimple(true, "", false, false);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_question_type);
    }


    @Override
    protected void initPage() {

    }

    @Override
    public void setListeners() {
        // The two layouts are found here and get their listeners in initData, so onClick tells
        // them apart by view id.
        medalLayout = (LinearLayout) findViewById(R.id.layout_medal_exam);
        normalLayout = (LinearLayout) findViewById(R.id.layout_normal_exam);
    }

    @Override
    public void initViews() {
    }

    @Override
    public void initData() {
        medalLayout.setOnClickListener(this);
        normalLayout.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        int id = v.getId();
        // Both branches differ only in isMedal, which QuestionListActivity uses to pick its title
        // and its list parser.
        if (id == R.id.layout_medal_exam) {
            //勋章获得考试
            Intent medalIntent = new Intent(activityContext, QuestionListActivity.class);
            medalIntent.putExtra("isMedal", true);
            startActivity(medalIntent);
        } else if (id == R.id.layout_normal_exam) {
            //普通考试
            Intent normalIntent = new Intent(activityContext, QuestionListActivity.class);
            normalIntent.putExtra("isMedal", false);
            startActivity(normalIntent);
        }
    }
}
