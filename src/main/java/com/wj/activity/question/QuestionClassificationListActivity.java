/*
 * Lists exam categories that the caller passes in through the Intent: a serialized list under
 * "params" and an optional "title". Nothing is fetched, which is why initPage is empty. A tapped
 * row sends a user with no session id to LoginActivity. For a logged-in user it opens
 * QuestionIntroduceActivity, passing that exam's fields as extras.
 */
package com.wj.activity.question;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.wj.activity.base.BaseActivity;
import com.wj.activity.common.LoginActivity;
import com.wj.adapter.QuestionListAdapter;
import com.wj.bean.QuestionList;
import com.bramerel.util.UrlUtil;
import com.bramerel.util.UserSession;
import res.R;

import java.util.ArrayList;

public class QuestionClassificationListActivity extends BaseActivity{
	private ListView listView;
	private QuestionListAdapter adapter;
	/**
	 * Comes only from the "params" extra; when it is null or empty the adapter is left without
	 * data.
	 */
	private ArrayList<QuestionList> questionList;

	@Override
	protected void initPage() {
		
	}

	@Override
	public void initViews() {
		String title = getIntent().getStringExtra("title");
		// An empty or missing title keeps the "考题分类" text set in onCreate.
		if (!TextUtils.isEmpty(title)) {
			titleView.setText(title);
		}
        questionList = (ArrayList<QuestionList>) getIntent().getSerializableExtra("params");
		if (questionList != null && questionList.size() > 0) {
			adapter.setData(questionList);
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setTitleBarSimple(true, "考题分类", false, false);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_question_classification_list);
	}

	@Override
	public void setListeners() {
		listView = (ListView) findViewById(R.id.question_classification_list);
		adapter = new QuestionListAdapter(activityContext);
		listView.setAdapter(adapter);
	}

	@Override
	public void initData() {
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Any tap while no user id is stored goes to login instead of the exam.
				if(UrlUtil.isEmpty(UserSession.getUserId())){
					Intent intent = new Intent();
					intent.setClass(activityContext, LoginActivity.class);
					startActivity(intent);
				}else{
					// The click is skipped when the adapter has no data list or the position is
					// greater than its size.
					if (adapter.getData() != null && position <= adapter.getData().size()) {
						QuestionList bean = (QuestionList) adapter.getItem(position);
						Intent intent = new Intent(activityContext, QuestionIntroduceActivity.class);
						intent.putExtra("status", bean.getStatus());
						intent.putExtra("examId", bean.getExamId());
						intent.putExtra("authorId", bean.getAuthorId());
						intent.putExtra("subject", bean.getTitle());
						intent.putExtra("diamondNum", bean.getCreditNum());
						intent.putExtra("answersNum", bean.getNumber());
						intent.putExtra("introduceContent", bean.getDescription());
						intent.putExtra("hide", bean.getHide());
						// isMedal is only added for a non-empty medal id other than "0"; the
						// receiver sees no extra otherwise.
						if (!TextUtils.isEmpty(bean.getMedals_id()) && !"0".equals(bean.getMedals_id())) {
							intent.putExtra("isMedal", true);
						}
						activityContext.startActivity(intent);
					}
				}
			}
		});
	}
}
