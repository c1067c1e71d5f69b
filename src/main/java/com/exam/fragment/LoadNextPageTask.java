/*
 * Loads the next page of today's list, using the OtherPlateFragment's page and loading state.
 * Online it requests the page from the network; offline it reads that page from the response
 * cache.
 */
package com.exam.fragment;

import android.text.TextUtils;

import com.wj.bean.HomeBean;
import com.bramerel.util.CacheManager;
import com.bramerel.util.JsonParser2;
import com.bramerel.util.NetworkUtil;
import app.net.ApiUrls;

import java.io.File;
import java.util.ArrayList;

class LoadNextPageTask implements Runnable {
	final LastItemVisibleListener listener;

	LoadNextPageTask(final LastItemVisibleListener listener) {
		this.listener = listener;
	}

	@Override
	public void run() {
		if (NetworkUtil.isConnected(listener.fragment.context)) {// 有网络
			// The loading flag stops repeated callbacks from overlapping requests until
			// finishRefresh clears it; pageNo 2 makes showItems append.
			if (!listener.fragment.isLoading()) {
				listener.fragment.getListView().showLoadingMore();
				listener.fragment.setLoading(true);
				int nextPage = listener.fragment.getPage() + 1;
				listener.fragment.setPage(nextPage);
				listener.fragment.requestPage(ApiUrls.todayUrl + listener.fragment.getPage(), 2);
				// Remembers the page just requested on the listener.
				listener.setPage(listener.fragment.getPage());
			}
		} else {// 无网络
			File file = new File(listener.fragment.getHostActivity().getCacheDir() + "");
			String result;
			// Needs more than one cache entry; the page is advanced first and set back when no
			// response is cached under that URL, so the next attempt asks for the same page.
			if (file.list().length > 1) {
				int cache_page = listener.fragment.getPage() + 1;
				listener.fragment.setPage(cache_page);
				result = CacheManager.get(listener.fragment.getHostActivity()
						.getCacheDir())
						.getAsString(ApiUrls.todayUrl + listener.fragment.getPage());
				if (!TextUtils.isEmpty(result)) {
					ArrayList<HomeBean> beanlist = JsonParser2.parseHomeList(result);
					listener.fragment.showItems(beanlist, 2);
				} else {
					if (TextUtils.isEmpty(result)) {
						listener.fragment.setPage(cache_page - 1);
					}
				}
			} else {
				listener.fragment.finishRefresh();
			}
		}
	}
}
