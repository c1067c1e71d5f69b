/*
 * Shows the user's followed subscriptions in a pull-to-refresh list, loading pages through
 * SubscriptionListTask2 and receiving them in onSubscriptionsLoaded. Each request passes a load
 * type: 0 for the first load, 1 for pull-down refresh and 2 for loading more at the bottom. The
 * result handler merges each page into the shared subscriptions list and uses the load type to
 * choose whether to append, replace, or attach the adapter. The views are looked up in
 * setListeners, and initViews writes to titleTextView, so setListeners must run before initViews
 * and initData.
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
import android.widget.TextView;
import android.widget.Toast;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.wj.activity.base.BaseActivity;
import com.wj.adapter.SubListAdapter;
import com.wj.bean.SubscriptionBean;
import com.wj.interfac.SubscriptionListener;
import com.wj.taskload.SubscriptionListTask2;
import com.bramerel.util.NetworkUtil;
import app.net.ApiUrls;
import res.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 我的關注列表
 */
public class MyAttenationActivity extends BaseActivity implements View.OnClickListener, SubscriptionListener {

	private TextView titleTextView;
	private PullToRefreshListView listView;
	private RelativeLayout emptyView;
	private RelativeLayout networkErrorLayout;
	private ImageButton backButton;
	private Button reloadButton;
	
	private View footerView;
	private SubListAdapter adapter;
	/**
	 * Next page number to request; the first page is 1 and refresh resets it to 1.
	 */
	private int page = 1;
	/**
	 * True until the footer is added, so the footer view is inflated and attached at most once.
	 */
	private boolean hasFooter = true;
	/**
	 * Accumulated rows across all loaded pages, handed to the adapter on every result.
	 */
	private List<SubscriptionBean> subscriptions;
	private ImageLoader imageLoader;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activityMyAttention);

	}
	
	/**
	 * Message 1 attaches emptyView as the list's empty view, so it shows only while the list has
	 * no rows.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (msg.what == 1) {
				listView.setEmptyView(emptyView);
			}
		};
	};
	@Override
	protected void initPage() {
	
		if(NetworkUtil.isConnected(activityContext)){
			showWaitDialog();
			// Load type 0 is the first load; its result is the only one that calls setAdapter on
			// the list.
			SubscriptionListTask2 task = new  SubscriptionListTask2(this,this,0);
			// The page number is appended directly to the URL, here page 1.
			task.execute(ApiUrls.myFollowUrl + "1");
		}else{
		
			// Offline, the base class swaps the list for the network-error layout and no request
			// is made.
			showEmptyView(listView, networkErrorLayout);
		}
	}
	
	
	@Override
	public void initViews() {
		
		imageLoader = ImageLoader.getInstance();
		// The adapter is created here but only attached to the list in the load-type-0 branch of
		// onSubscriptionsLoaded.
		adapter = new SubListAdapter(1, imageLoader);
		subscriptions = new ArrayList<SubscriptionBean>();
		titleTextView.setText("我的关注");
	}
	@Override
	public void initData() {
		backButton.setOnClickListener(this);
		reloadButton.setOnClickListener(this);
		
		listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {

			@Override
			public void onRefresh(PullToRefreshBase<ListView> refreshView) {
				// 下拉刷新
				listView.postDelayed(new Runnable() {
					@Override
					public void run() {
						if(NetworkUtil.isConnected(activityContext)){
							SubscriptionListTask2 stask = new SubscriptionListTask2(MyAttenationActivity.this, MyAttenationActivity.this, 1);
							stask.execute(ApiUrls.myFollowUrl +1);
						}else{
							listView.onRefreshComplete();
							Toast.makeText(MyAttenationActivity.this, "网络错误", Toast.LENGTH_SHORT).show();
						}
					}
				}, 300);
			}
		});

		// 滑動最底部自動加載
		listView.setOnLastItemVisibleListener(new PullToRefreshBase.OnLastItemVisibleListener() {

			@Override
			public void onLastItemVisible() {
				if(NetworkUtil.isConnected(activityContext)){
					// page is incremented before the request, so with page 2 the URL ends in 3.
					page++;
					SubscriptionListTask2 stask = new SubscriptionListTask2(MyAttenationActivity.this, MyAttenationActivity.this, 2);
					stask.execute(ApiUrls.myFollowUrl + page);
				}else{
					Toast.makeText(MyAttenationActivity.this, "网络错误", Toast.LENGTH_SHORT).show();
				}
			}
		});
	}

	@Override
	public void onClick(View v) {
		int viewId = v.getId();
		if (viewId == R.id.attentionBack) {
			finish();
		} else if (viewId == R.id.attentionReloadButton) {
			// Reload retries the first load only when the device is online.
			if(NetworkUtil.isConnected(activityContext)){
				initPage();
			}
		}
	}

	@Override
	public void onSubscriptionsLoaded(List<SubscriptionBean> subs,int loadType) {
		dismissWaitDialog();
		listView.onRefreshComplete();
		// Any result, empty or not, hides the network-error layout first.
		hideEmptyView(listView, networkErrorLayout);
		if (subs != null && subs.size() > 0) {
			int count = subs.size();
			if (count > 0) {
				// The footer is added when a single page has more than 10 rows, for example an
				// 11-row page; a 10-row page adds none.
				if (hasFooter && subs.size() > 10) {
					footerView = LayoutInflater.from(this).inflate(R.layout.listFooter, null);
					listView.getRefreshableView().addFooterView(footerView);
					hasFooter = false;
				}
				if (2 == loadType) {
					
					/*------添加当前页数目并刷新列表数据-------*/
					subscriptions.addAll(subs);
					adapter.setData(subscriptions,this);
					adapter.notifyDataSetChanged();
				} else if (1 == loadType) {
					
					/*------刷新列表数据-------*/
					page = 1;
					// Refresh clears the accumulated rows so the first page replaces everything
					// rather than duplicating it.
					subscriptions.clear();
					subscriptions.addAll(subs);
					adapter.setData(subscriptions, this);
					adapter.notifyDataSetChanged();
				} else {
					/*------添加当前页数目并构造新列表数据-------*/
					subscriptions.addAll(subs);
					adapter.setData(subscriptions,this);
					listView.setAdapter(adapter);
					adapter.notifyDataSetChanged();
				}
			}
		}else{
			// After 300 ms, handler attaches the empty layout and drops any footer.
			handler.postDelayed(new Runnable() {
				@Override
				public void run() {
					// The empty view is attached through the handler's message 1, and the footer
					// is removed if one was added.
					handler.sendEmptyMessage(1);
					if (footerView != null) {
						listView.getRefreshableView().removeFooterView(footerView);
					}
				}
			},300);
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		imageLoader.clearMemoryCache();
		// Both static adapter fields have their callbacks cleared, and only when both are
		// non-null.
		if (SubListAdapter.draAttenationCancel != null && SubListAdapter.draAttenationed != null) {
			SubListAdapter.draAttenationCancel.setCallback(null);
			SubListAdapter.draAttenationed.setCallback(null);
			
		}
	}

	@Override
	public void setListeners() {
		
		backButton = (ImageButton) findViewById(R.id.attentionBack);
		backButton.setVisibility(View.VISIBLE);
		titleTextView = (TextView) findViewById(R.id.titleText);
		listView = (PullToRefreshListView) findViewById(R.id.attentionList);
		emptyView = (RelativeLayout) findViewById(R.id.attentionEmptyLayout);
		networkErrorLayout = (RelativeLayout) findViewById(R.id.attentionNoNetLayout);
		reloadButton = (Button) findViewById(R.id.attentionReloadButton);
	}
}
