/*
 * Lists the user's collected threads in a pull-to-refresh list, fetching pages with UrlFetchTask
 * and parsing them in handleResponse. A loading flag keeps only one request in flight, and page
 * and hasMore decide which page the next load asks for. resetLoadingState is the common end of
 * every path, closing the refresh and load-more indicators and the wait dialog. Deleting a row
 * goes through a confirmation dialog, a MessageTask request, and then onOpen, which removes the
 * row whose position was stored in the adapter.
 */
package com.wj.activity.user;

import android.app.Dialog;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.wj.activity.base.BaseActivity;
import com.wj.adapter.MyCollectAdapter;
import com.wj.bean.MyCollectBean;
import com.wj.customview.PullListView;
import com.wj.interfac.FileActionListener;
import com.wj.interfac.BeginSuccessListener;
import com.wj.taskload.MessageTask;
import com.wj.taskload.UrlFetchTask;
import com.bramerel.util.JsonParser2;
import com.bramerel.util.NetworkUtil;
import com.bramerel.util.DialogUtil2;
import app.net.ApiUrls;
import res.R;

import java.util.HashMap;
import java.util.List;

/***
 * 我的收藏
 */
public class MyCollectActiviy extends BaseActivity implements View.OnClickListener, FileActionListener,
		MyCollectAdapter.OnItemClickListener {
	public static final int FIRST_PAGE = 1;
	private PullListView listView;
	private MyCollectAdapter adapter;
	/**
	 * Page to request next; FIRST_PAGE means the result replaces the list instead of appending to
	 * it.
	 */
	private int page;
	/**
	 * Set while a request is pending; initPage and both list listeners return early while it is
	 * true.
	 */
	private boolean loading;
	/**
	 * True when the last page returned at least one row.
	 */
	private boolean hasMore;
	private Dialog dialog;
	private View confirmButton;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setTitleBarSimple(true, "我的收藏",false, false);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activityMyCollect);
	}
	
	
	@Override
	public void initViews() {
		page = FIRST_PAGE;
		adapter = new MyCollectAdapter(this);
		listView.setAdapter(adapter);
	}
	@Override
	public void initData() {
		leftButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
				
		adapter.setOnItemClickListener(this);
		listView.setOnNoNetViewClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				page = FIRST_PAGE;
				initPage();
			}
		});
		adapter.setOnDeleteItemListener(new MyCollectAdapter.OnDeleteItemListener() {
			@Override
			public void onDeleteItem() {
				listView.showEmptyView();
			}
		});
		
		listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
			@Override
			public void onRefresh(PullToRefreshBase<ListView> refreshView) {
				listView.postDelayed(new Runnable() {
					@Override
					public void run() {
						// A refresh during a pending load only closes the indicator, so
						// overlapping requests are not started.
						if (loading) {
							listView.onRefreshComplete();
							return;
						}
						page = FIRST_PAGE;
						initPage();
					}
				}, 50);
			}
		});
	
		listView.setOnLastItemVisibleListener(new PullToRefreshBase.OnLastItemVisibleListener() {
			@Override
			public void onLastItemVisible() {
				if (loading) {
					return;
				}
				// page advances only when the last page had rows; otherwise the same page is
				// requested again, for example page 3 stays 3 after an empty page 3.
				if (hasMore) {
					page++;
				}
				listView.showLoadingMore();
				initPage();
			}
		});
	}

	
	@Override
	public void setListeners() {
		listView = (PullListView) findViewById(R.id.collectList);
	}
	
	
	
	private String getCollectUrl() {
		return ApiUrls.myFavThreadUrl;
	}
	
	
	@Override
	protected void initPage() {
		if (loading) {
			return;
		}
		if(NetworkUtil.isConnected(activityContext)){
			// The blocking wait dialog is shown only while the list is still empty.
			if (adapter.getCount() == 0) {
				showWaitDialog();
			}
			loading = true;
			UrlFetchTask task = new UrlFetchTask(activityContext, new BeginSuccessListener() {
				@Override
				public void onSuccess(String result) {
					handleResponse(result);
				}
				@Override
				public void onBegin() {
					// onBegin clears hasMore and applies the same reset as a finished load.
					hasMore = false;
					resetLoadingState();
				}
			});
			// The page number is appended to the collection URL, for example page 2 gives the base
			// URL followed by 2.
			task.execute(getCollectUrl() + page);
		}else{

			hasMore = false;
			// Offline with no rows, the full no-network view is shown; with rows already present,
			// the overload taking titleBar is used instead.
			if (adapter.getCount() == 0) {
				listView.showNoNetView();
			} else {
			listView.showNoNetView(titleBar);
			}
			resetLoadingState();
		}
	}
	
	private void resetLoadingState() {
		loading = false;
		listView.onRefreshComplete();
		listView.onLoadMoreComplete();
		dismissWaitDialog();
	}
	
	
	/**
	 * 处理服务器响应
	 */
	public void handleResponse(String response) {
		List<MyCollectBean> list = JsonParser2.parseCollectList(response);
		// On the first page an empty result shows the empty view; on later pages it shows the
		// no-more-data footer and keeps the existing rows.
		if (page == FIRST_PAGE) {
			if (list.size() == 0) {
				listView.showEmptyView();
			} else {
				adapter.setData(list);
			}
		} else {
			if (list.size() == 0) {
				listView.showNoMoreData();
			} else {
				adapter.addData(list);
			}
		}
		if(list.size() == 0 ){
			hasMore = false;
		}else{
			hasMore = true;
		}
		// Pull mode is set back to pull-from-start after every parsed response.
		listView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
		resetLoadingState();
	}

	@Override
	public void onItemClick(MyCollectBean collection,int position) {
		collection.getIdType();
		openDetailByIdAndFid(collection.getId(), collection.getFid());
	}
	
	@Override
	public void onDeleteRequested(MyCollectBean collection,int position) {
				dialog = DialogUtil2.createFullWidthDialog(this);
				dialog.show();
				// The position is stored in the adapter so the confirm click and the later
				// deleteItem call both act on this row.
				adapter.setDeletePosition(position);
				confirmButton = dialog.findViewById(R.id.confirm);
				confirmButton.setOnClickListener(this);
	}
	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.confirm) {
			if (NetworkUtil.isConnected(activityContext)) {
				HashMap<String,String> collectId = new HashMap<String, String>();
				// The request is built from the favid of the row at the stored delete position,
				// together with op=delete.
				collectId.put("favid", adapter.getItem(adapter.getDelPosition()).getFavid());
				collectId.put("op", "delete");
				MessageTask task = new MessageTask(collectId, MyCollectActiviy.this, this);
				task.execute(ApiUrls.favThreadPath);
			}
			// The dialog is dismissed even when offline, in which case no request is sent.
			dialog.dismiss();
		}
	}
	
	@Override
	public void onOpen(String folder) {
		// Shows the returned text as a toast, then removes the stored row from the adapter.
		DialogUtil2.showToast(folder, this);
		adapter.deleteItem();
	}

	@Override
	public void onUpload(String fileId) {
	}

	@Override
	public void onLocal(String fileId) {
	}
}
