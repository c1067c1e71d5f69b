/*
 * Lets the user reorder the cached forum sections in a drag grid and write the new order back to
 * the cache. initViews reads the "common-forum" entry from the "no_clear_cache" cache, parses it
 * into forums and binds an adapter to the grid, and initPage hands that list to the adapter. Each
 * drag result arrives through onNewForumsLoaded and is held until the user confirms. Confirming,
 * or choosing the positive button of the back-key dialog, saves and broadcasts an update; the
 * negative button closes without saving.
 */
package com.wj.activity.community;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;

import com.wj.activity.base.BaseActivity;
import com.wj.adapter.DgUserForumAdapter;
import com.wj.bean.NewForum;
import com.wj.customview.DragGridComm;
import com.wj.interfac.NewForumListener;
import com.bramerel.util.CacheManager;
import com.bramerel.util.ForumJsonUtil;
import com.zf.iosdialog.widget.AlertDialog;
import res.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 论坛板块定制
 *
 */
public class CommPlateActivity extends BaseActivity implements NewForumListener {
	private DragGridComm dragGrid;

	private DgUserForumAdapter forumAdapter;

	private Button confirmButton;

	private ArrayList<NewForum> forums;//缓存中的论坛版块数组

	/**
	 * Stays null until the grid reports a drag, in which case saveForums stores the list that was
	 * loaded from the cache.
	 */
	private ArrayList<NewForum> pendingForums;//拖拽后论坛版块数

	private CacheManager cacheManager;

	@Override
	public void setListeners() {
		dragGrid = (DragGridComm) findViewById(R.id.userGridView);
		confirmButton = (Button) findViewById(R.id.confirm_post);
	}

	@Override
	public void initData() {
		confirmButton.setOnClickListener(this);
		dragGrid.setCommSaveListener(this);
	}

	@Override
	public void onClick(View v) {
		int vid = v.getId();
		if (vid == R.id.confirm_post) {
			saveForums();
			finish();
		}
	}

	/*
	 * 缓存板块
	 */
	private void saveForums() {
		if (pendingForums != null) {
			forums = pendingForums;
		}
		// The list is serialised to JSON and stored under the same key that initViews reads, so
		// the next open shows the saved order.
		cacheManager.put("common-forum", ForumJsonUtil.getInstance().toJson(forums));
		sendUpdateBroadcast();
	}

	/**
	 * 发送更新板块数据的广播
	 */
	private void sendUpdateBroadcast() {
		Intent intent = new Intent("action_comm_updata");
		// Restricting the broadcast to this package means only receivers inside the app see the
		// update.
		intent.setPackage(getPackageName());
		sendBroadcast(intent);
	}

	/*
	 * 获取到拖拽后的结果数组
	 */
	@Override
	public void onNewForumsLoaded(List<NewForum> newUserForums) {
		// The cast assumes the grid passes an ArrayList; any other List implementation would throw
		// ClassCastException here.
		pendingForums = (ArrayList) newUserForums;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setTitleBarWithRight("板块定制", "完成");
		setContentView(R.layout.comm_edit_plate);
		super.onCreate(savedInstanceState);
	}

	/*
	 * 初始化
	 */
	@Override
	protected void initPage() {
		forumAdapter.setListDate(forums);
	}

	/*
	 * 把论坛数组缓存中取出，出现在拖拽视图中
	 */
	@Override
	public void initViews() {
		// dragGrid is used below, so setListeners must have run before this.
		cacheManager = CacheManager.getByName(activityContext, "no_clear_cache");
		forums = ForumJsonUtil.getInstance().parseForums(cacheManager.getAsString("common-forum"));
		// commMode is static, so this setting applies to every DragGridComm, not only this grid.
		DragGridComm.commMode = true;
		forumAdapter = new DgUserForumAdapter(activityContext, null, null, null, this);
		// 设置gridview的adapter
		dragGrid.setAdapter(forumAdapter);
	}


	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Checking for a repeat count of zero means holding the back key opens the dialog once
		// rather than on every repeat.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			new AlertDialog(activityContext).builder().setMsg("你确定保存当前社区版块吗").setPositiveButton("确定", new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					saveForums();
					finish();
				}
			}).setNegativeButton("取消", new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					finish();
				}
			}).setCancelable(false).show();
			// Returning true consumes the key, so the activity closes only through one of the
			// dialog buttons, which cannot be dismissed any other way.
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
}
