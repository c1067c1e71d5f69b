/*
 * Shows the user's fans in a pull-to-refresh list, loading them through FansListTask and receiving
 * each batch in onFansLoaded. A load type of 0 marks the first load, 1 a pull-down refresh and 2
 * loading more. These types choose whether the shared fans list is appended to, replaced, or
 * re-bound to the list. Refresh and load-more both wait 300 ms through handler6 before sending
 * their request. As in the other screens, setListeners looks up the views that initViews and
 * initData then use, so it has to run first.
 */
package com.wj.activity.user;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.wj.activity.base.BaseActivity;
import com.wj.adapter.MyFansAdapter;
import com.wj.appmessage.AppMessage;
import com.wj.bean.MyFansBean;
import com.wj.interfac.MyFansListener;
import com.wj.taskload.FansListTask;
import com.bramerel.util.NetworkUtil;
import app.net.ApiUrls;
import res.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 我的粉絲列表
 */
public class MyFansActivity extends BaseActivity implements View.OnClickListener, MyFansListener {
	
	private PullToRefreshListView listView;
	private ImageButton backButton;
	private Button reloadButton;
	private RelativeLayout emptyView;
	private RelativeLayout networkErrorLayout;
	
	private MyFansAdapter adapter;
	private List<MyFansBean> fans;
	private ImageLoader imageLoader;
	/**
	 * Last page requested; load-more pre-increments it and refresh resets it to 1.
	 */
	private int page = 1;
	private View footerView;
	/**
	 * Guards the footer so it is inflated and added at most once.
	 */
	private boolean hasFooter = true;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activityMyFans);
	}
	
 /**
  * Message 0 closes the pull-to-refresh indicator.
  */
 private Handler handler6 = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (msg.what == 0) {
				listView.onRefreshComplete();
			} 
		};
	};

	@Override
	protected void initPage() {
		if(NetworkUtil.isConnected(activityContext)){
			showWaitDialog();
			FansListTask task = new FansListTask(this,this,0);
			// The first load uses the bare fans URL with no page parameter.
			task.execute(ApiUrls.fansUrl);
		}else{
			showEmptyView(listView, networkErrorLayout);
		}
	}


	@Override
	public void initViews() {

		fans = new ArrayList<MyFansBean>();
		imageLoader = ImageLoader.getInstance();
		adapter = new MyFansAdapter(this, imageLoader);
		listView.setAdapter(adapter);
	}

	@Override
	public void initData() {
		backButton.setOnClickListener(this);
		reloadButton.setOnClickListener(this);
		
		listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {

			@Override
			public void onRefresh(PullToRefreshBase<ListView> refreshView) {
				// 下拉刷新
				handler6.postDelayed(new Runnable() {
					
					@Override
					public void run() {
						if(NetworkUtil.isConnected(activityContext)){
							FansListTask stask = new FansListTask(MyFansActivity.this, MyFansActivity.this, 1);
							page = 1;
							// Refresh always asks for page 1 and resets the page counter to match.
							stask.execute(ApiUrls.fansUrl + "&page=" + 1);
						}else{
							listView.onRefreshComplete();
							showAppMessage(getResources().getString(R.string.noNetworkMessage), AppMessage.errorStyle, R.id.messageContainer);
						}
					}
				}, 300);
			}
		});

		// 滑動最底部自動加載
		listView.setOnLastItemVisibleListener(new PullToRefreshBase.OnLastItemVisibleListener() {

			@Override
			public void onLastItemVisible() {
				handler6.postDelayed(new Runnable() {
					
					@Override
					public void run() {
						if(NetworkUtil.isConnected(activityContext)){
						FansListTask stask = new FansListTask(MyFansActivity.this,MyFansActivity.this, 2);
						// The pre-increment takes page from 1 to 2 on the first load-more, so the
						// URL ends in &page=2.
						stask.execute(ApiUrls.fansUrl + "&page=" + ++page);
						}else{
							// Offline load-more only closes the indicator and shows no message.
							listView.onRefreshComplete();
						}
					}
				}, 300);
			}
		});
	}

	@Override
	public void onClick(View v) {
		int viewId = v.getId();
		if (viewId == R.id.fansBack) {
			finish();
		} else if (viewId == R.id.fansReloadButton) {
			// initPage checks connectivity itself and falls back to the network-error layout.
			initPage();
		}
	}

	@Override
	public void onFansLoaded(List<MyFansBean> fans,int loadType) {
		dismissWaitDialog();
		listView.onRefreshComplete();
		hideEmptyView(listView, networkErrorLayout);
		// A null or empty batch attaches the empty layout without changing the rows already shown.
		if (fans == null) {
			listView.setEmptyView(emptyView);
		} else if (fans.size() <= 0) {
			listView.setEmptyView(emptyView);
		} else if (fans.size() > 0) {
			int count = fans.size();
			if (count > 0) {
				// The footer appears only for a batch larger than 10, for example 11 fans, and
				// only once.
				if (count > 10 && hasFooter) {
					footerView = LayoutInflater.from(this).inflate(R.layout.listFooter, null);
					listView.getRefreshableView().addFooterView(footerView);
					hasFooter = false;
				}
				if (2 == loadType) {

					/*------添加当前页数目并刷新列表数据-------*/
					this.fans.addAll(fans);
					adapter.setData(this.fans, this);
					adapter.notifyDataSetChanged();
				} else if (1 == loadType) {

					/*------刷新列表数据-------*/
					this.fans.clear();
					this.fans.addAll(fans);
					adapter.setData(this.fans, this);
					adapter.notifyDataSetChanged();
				} else {
					// Only the first load hides emptyView directly and re-binds the adapter to the
					// list.
					emptyView.setVisibility(View.GONE);
					/*------添加当前页数目并构造新列表数据-------*/
					this.fans.addAll(fans);
					adapter.setData(this.fans, this);
					listView.setAdapter(adapter);
					adapter.notifyDataSetChanged();
				}
			}
		}
	}
	
	
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		imageLoader.clearMemoryCache();
		// The callbacks on both static adapter fields are cleared, but only when both are
		// non-null.
		if (MyFansAdapter.draAttenationCancel != null && MyFansAdapter.draAttenationed != null) {
			MyFansAdapter.draAttenationCancel.setCallback(null);
			MyFansAdapter.draAttenationed.setCallback(null);
			
		}
	}
	
	@Override
	public void setListeners() {
		listView = (PullToRefreshListView) findViewById(R.id.fansList);
		backButton = (ImageButton) findViewById(R.id.fansBack);
		emptyView = (RelativeLayout) findViewById(R.id.fansEmptyLayout);
		networkErrorLayout = (RelativeLayout) findViewById(R.id.fansNoNetLayout);
		reloadButton = (Button) findViewById(R.id.fansReloadButton);
	}
	
}
