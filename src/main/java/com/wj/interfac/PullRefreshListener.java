/*
 * Default refresh callback: after a one-second delay it reports refresh or load-more complete with
 * code 0, through a Handler on the calling thread's looper.
 */
package com.wj.interfac;

import android.os.Handler;
import android.os.Message;

import com.wj.customview.PullToRefreshLayout;

public class PullRefreshListener implements PullToRefreshLayout.RefreshCallback {
	
	@Override
	public void onRefresh(final PullToRefreshLayout layout) {
		new Handler() {
			@Override
			public void handleMessage(Message msg) {
				layout.refreshComplete(0);
			};
		}.sendEmptyMessageDelayed(0, 1000);
	}
	
	@Override
	public void onLoadMore(final PullToRefreshLayout layout) {
		new Handler() {
			@Override
			public void handleMessage(Message msg) {
				layout.loadMoreComplete(0);
			};
		}.sendEmptyMessageDelayed(0, 1000);
	}
}
