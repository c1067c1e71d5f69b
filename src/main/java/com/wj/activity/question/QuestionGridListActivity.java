/*
 * Shows an exam's questions as a grid so the user can jump to one of them. The question list,
 * current position, an is_see_answer flag and an optional answer-parameter map all arrive as
 * Intent extras. The title reads "position/total" and closes the screen when tapped. Tapping a
 * cell returns its grid position to the caller with RESULT_OK. In answering mode the cell first
 * posts the collected answers through PostFormTask and only returns after that succeeds.
 */
package com.wj.activity.question;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.Toast;

import app.net.ApiUrls;
import com.elvishew.xlog.XLog;
import com.wj.activity.base.BaseActivity;
import com.wj.adapter.QuestionGridListAdapter;
import com.wj.bean.MapSerializable;
import com.wj.bean.QuestionBean;
import com.wj.interfac.BeginSuccessListener;
import com.wj.taskload.PostFormTask;
import com.bramerel.util.NetworkUtil;
import display.DensityUtil;
import res.R;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 考题列表页
 *
 */
public class QuestionGridListActivity extends BaseActivity {
	private GridView gridView;
	private QuestionGridListAdapter adapter;
	private ArrayList<QuestionBean> questions;
	/**
	 * Only used for the title; the click handler's own position parameter hides this field.
	 */
	private int position;
	/**
	 * Value 0 combined with a non-empty answerParams selects the submit-then-return path; any
	 * other value returns at once.
	 */
	private int isSeeAnswer;
	private MapSerializable params;
	/**
	 * Stays null when no "params" extra was passed, which also selects the direct-return path.
	 */
	private HashMap<String,String> answerParams;
	/**
	 * Set while the answer post is in flight, so repeated taps do not send the answers twice.
	 */
	private boolean submitting;
	
	@Override
	protected void initPage() {}
	
	@Override
	public void initViews() {
		position = getIntent().getIntExtra("position", 0);
		isSeeAnswer = getIntent().getIntExtra("is_see_answer", 0);
		questions = (ArrayList<QuestionBean>) getIntent().getSerializableExtra("questions");
		//答案参数
		params = (MapSerializable) getIntent().getSerializableExtra("params");
        if(params != null){
        	answerParams = params.getParams();
        }
		adapter.setIsSeeAnswer(isSeeAnswer);
		adapter.setData(questions);
		// The questions extra must be present because its size is read here. For example, position
		// 3 with 20 questions shows "3/20".
		titleView.setText(position+"" + "/" +questions.size());
		Drawable drawable2 = getResources().getDrawable(R.drawable.ic_title_arrow);
		// setCompoundDrawables draws a drawable using its existing bounds, so the bounds are set
		// first to its intrinsic minimum size.
		drawable2.setBounds(0, 0, drawable2.getMinimumWidth(), drawable2.getMinimumHeight());
		titleView.setCompoundDrawables(null, null, drawable2, null);
		// The 15 dp gap is converted to pixels for the current screen density.
		titleView.setCompoundDrawablePadding(DensityUtil.dip2px(activityContext, 15.0F));
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setTitleBarSimple(true, "", false, false);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_question_grid_list);
	}

	@Override
	public void setListeners() {
		gridView = (GridView) findViewById(R.id.question_grid);
		adapter = new QuestionGridListAdapter(activityContext);
		gridView.setAdapter(adapter);
	}

	@Override
	public void initData() {
		titleView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Closing from the title sets no result, so the caller gets no selected position.
				finish();
			}
		});
		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					final int position, long id) {
	            if(answerParams != null && answerParams.size() > 0 && isSeeAnswer==0){
	            	//直接交卷时
	            	if (submitting) {
						// While a submission is running, further taps do nothing.
						return;
					}
	        		if(NetworkUtil.isNetworkAvailable(activityContext)){
	        			XLog.d("提交考题参数: " + answerParams.toString());
	        			submitting = true;
	    				// The answers are posted to the answer endpoint. The onBegin callback is
	    				// handled as a failure and only shows a toast. On success the tapped
	    				// position is returned, using the final parameter captured by this
	    				// callback.
	    				new PostFormTask(activityContext, answerParams, new BeginSuccessListener() {
	    					@Override
	    					public void onBegin() {
	    						submitting = false;
	    						Toast.makeText(activityContext, "网络不给力,请稍后重试", Toast.LENGTH_SHORT).show();
	    					}
	    					
	    					@Override
	    					public void onSuccess(String response) {
	    						XLog.d("提交答案结果: " + response);
	    						submitting = false;
	    						Intent intent = new Intent();
	    			            intent.putExtra("position", position);
	    			            setResult(RESULT_OK, intent);
	    			            finish();
	    					}
	    				}, false).execute(ApiUrls.examAnswerUrl);
	        		}else {
	        			// Without a network nothing is sent and the grid stays open.
	        			Toast.makeText(activityContext, "网络不给力,请稍后重试", Toast.LENGTH_SHORT).show();
	        		}
	            }else{
	            	//查看答案时
		            Intent intent = new Intent();
		            // The tapped grid index is returned to the caller in the "position" extra.
		            intent.putExtra("position", position);
		            setResult(RESULT_OK, intent);
	            	finish();
	            }
			}
		});
	}
}
