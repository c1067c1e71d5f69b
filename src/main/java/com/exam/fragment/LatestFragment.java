/*
 * Lists the newest forum threads page by page. loadContent fetches postsPageUrl with the page
 * number appended and parses the reply into posts. It replaces the adapter's rows for page 1 and
 * appends them for later pages; finishLoading then ends the dialog and the list's loading state.
 * Pull-to-refresh and the no-network view reset page to 1, reaching the end of the list asks for
 * the next page, and the loading flag keeps two fetches from overlapping.
 */
package com.exam.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.bramerel.util.JsonParser2;
import com.bramerel.util.NetworkUtil;
import com.exam.fragment.base.BaseFragment;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.wj.adapter.TabAdapter;
import com.wj.bean.PostsList;
import com.wj.customview.PullListView;
import com.wj.interfac.BeginSuccessListener;
import com.wj.taskload.UrlFetchTask;

import java.util.List;

import app.net.ApiUrls;
import res.R;

/**
 * "新帖": the forum's newest threads (postsPageUrl), a page at a time, with pull-to-refresh and
 * the next page at the end of the list. A tap opens the thread.
 */
public class LatestFragment extends BaseFragment implements PullToRefreshBase.OnLastItemVisibleListener,
        PullToRefreshBase.OnRefreshListener<ListView> {

    private static final int FIRST_PAGE = 1;

    private PullListView listView;
    private TabAdapter adapter;
    /**
     * 1-based page of the next fetch; only reaching the end of the list makes it grow.
     */
    private int page;
    /**
     * True when the last reply had any posts; an empty reply, or the onBegin path, keeps the page
     * from advancing.
     */
    private boolean hasMore;
    /**
     * Set from the start of a fetch until finishLoading clears it.
     */
    private boolean loading;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_latest, container, false);
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void setListeners() {
        listView = (PullListView) rootView.findViewById(R.id.latest_list_view);
    }

    @Override
    public void initViews() {
        page = FIRST_PAGE;
        adapter = new TabAdapter(context);
        listView.setAdapter(adapter);
    }

    @Override
    public void initData() {
        listView.setOnRefreshListener(this);
        listView.setOnLastItemVisibleListener(this);
        listView.setOnNoNetViewClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                page = FIRST_PAGE;
                loadContent();
            }
        });
    }

    @Override
    protected void loadContent() {
        if (loading) {
            return;
        }
        if (!NetworkUtil.isNetworkAvailable(context)) {
            // Without a network nothing is fetched, but the list still leaves its loading state
            // and is told whether it has no rows.
            hasMore = false;
            finishLoading();
            return;
        }
        loading = true;
        // The loading dialog only covers the very first load into an empty list; later loads rely
        // on the list's own indicators.
        if (page == FIRST_PAGE && adapter.getCount() == 0) {
            showLoading();
        }
        new UrlFetchTask(context, new BeginSuccessListener() {
            @Override
            public void onBegin() {
                hasMore = false;
                // attached keeps the views from being touched after the fragment has left its
                // activity.
                if (attached) {
                    finishLoading();
                }
            }

            @Override
            public void onSuccess(String result) {
                if (!attached) {
                    return;
                }
                List<PostsList> posts = JsonParser2.parsePosts(result);
                // An empty page ends paging: with hasMore false, the page number stays where it
                // is.
                hasMore = posts.size() > 0;
                if (page == FIRST_PAGE) {
                    adapter.setData(posts);
                } else {
                    adapter.addData(posts);
                }
                finishLoading();
            }
        }).execute(ApiUrls.postsPageUrl + page);
    }

    private void finishLoading() {
        dismissLoadingDialog();
        listView.finishLoading(adapter.getCount() == 0);
        loading = false;
    }

    @Override
    public void onRefresh(PullToRefreshBase<ListView> refreshView) {
        if (loading) {
            // A pull during a fetch is ended at once instead of starting a second fetch.
            listView.onRefreshComplete();
            return;
        }
        page = FIRST_PAGE;
        loadContent();
    }

    @Override
    public void onLastItemVisible() {
        if (loading) {
            return;
        }
        if (hasMore) {
            page++;
        }
        listView.showLoadingMore();
        loadContent();
    }

    @Override
    public void onClick(View v) {
    }
}
