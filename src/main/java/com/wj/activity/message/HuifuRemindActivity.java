/*
 * Lists reply reminders for the current user and opens the related thread on tap. initPage fetches
 * them through RemindListTask, and onRemindsLoaded appends the result to reminds. The adapter is
 * given that same list, so a tapped position is used directly as an index into reminds. Setting up
 * the screen also clears the stored reminder time.
 */
package com.wj.activity.message;

import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.bramerel.util.NetworkUtil;
import com.bramerel.util.UserSession;
import com.wj.activity.base.BaseActivity;
import com.wj.adapter.HuiFuRemindAdapter;
import com.wj.bean.HuiFuRemindBean;
import com.wj.interfac.RemindListener;
import com.wj.taskload.RemindListTask;
import app.net.ApiUrls;
import res.R;

import java.util.ArrayList;
import java.util.List;

public class HuifuRemindActivity extends BaseActivity implements RemindListener, OnClickListener {

	private ListView listView;
	private HuiFuRemindAdapter adapter;
	private List<HuiFuRemindBean> reminds;
	private ImageButton backButton;

	private ImageLoader imageLoader;

	public HuifuRemindActivity() {
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_huifu_remind);
	}


	@Override
	protected void initPage() {
		if (NetworkUtil.isNetworkAvailable(activityContext)) {
			showWaitDialog();
			// Without a network only a toast appears; the wait dialog is never shown.
			new RemindListTask(HuifuRemindActivity.this, this).execute(ApiUrls.noticeThreadUrl);
		} else {
			Toast.makeText(this, "网络不给力，请稍后重试!", Toast.LENGTH_SHORT).show();
		}
	}

	@Override
	public void onRemindsLoaded(List<HuiFuRemindBean> result) {
		// Appends rather than replaces, so each delivery adds to what is already listed.
		reminds.addAll(result);
		adapter.setData(reminds, this, imageLoader);
		adapter.notifyDataSetChanged();
		dismissWaitDialog();
	}

	@Override
	public void initData() {
		imageLoader = ImageLoader.getInstance();
		reminds = new ArrayList<HuiFuRemindBean>();
		adapter = new HuiFuRemindAdapter(this, imageLoader);
		// Attached while empty; onRemindsLoaded fills it later.
		listView.setAdapter(adapter);
	}

	@Override
	public void initViews() {
		backButton.setOnClickListener(this);

		listView.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				HuiFuRemindBean huiFuRemindBean = reminds.get(position);
				String tid = huiFuRemindBean.getTid();
				String detailurl = "";
				String tag = huiFuRemindBean.getPid();
				// Opens the thread by tid with an empty detail URL, passing the post id as the
				// tag.
				openDetailWithAll(tid, detailurl, tag, true);

			}
		});
	}


	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.remind_back) {
			finish();
		}
	}


	@Override
	public void setListeners() {
		// Resets the stored reminder time to an empty string each time the screen is set up.
		UserSession.putString(ApiUrls.baseUrl + "RemindTime", "");
		listView = (ListView) findViewById(R.id.remind_list);
		backButton = (ImageButton) findViewById(R.id.remind_back);
	}

}
