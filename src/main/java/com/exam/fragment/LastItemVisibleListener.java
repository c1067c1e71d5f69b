/*
 * Turns the list's last-item-visible callback into paging: each call posts a LoadNextPageTask on
 * the fragment's list view to run 50 ms later.
 */
package com.exam.fragment;

import com.handmark.pulltorefresh.library.PullToRefreshBase;

class LastItemVisibleListener implements PullToRefreshBase.OnLastItemVisibleListener {
	private int page;
	final OtherPlateFragment fragment;

	LastItemVisibleListener(final OtherPlateFragment fragment) {
		this.fragment = fragment;
		this.page = 1;
	}

	int getPage() {
		return page;
	}

	void setPage(int page) {
		this.page = page;
	}

	@Override
	public void onLastItemVisible() {
		fragment.getListView().postDelayed(new LoadNextPageTask(this), 50L);
	}
}
