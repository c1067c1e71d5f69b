/*
 * Runs a keyword search and shows paged results in a pull-to-refresh list: tab 0 fetches posts,
 * and tabs 1 and 2 fetch users. The tab, keyword and search type come from the launching intent.
 * loadData picks the request by tab, and showPosts, showUsers or onLoadFailed then fill or keep
 * the list, advance pageIndex and clear the loading flag. Every trigger shares that flag and
 * pageIndex: the search button, the Enter key, pull-to-refresh, reaching the last item and the
 * no-network view. Searched keywords collect in searchMap, which goes back to the caller in the
 * result intent when the screen closes.
 */
package com.wj.activity.locallife;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;

import app.net.ApiUrls;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.wj.activity.base.BaseActivity;
import com.wj.adapter.NewPostListAdapter;
import com.wj.adapter.SearchUserAdapter;
import com.wj.bean.PostsList;
import com.wj.customview.PullListView;
import com.wj.interfac.BeginSuccessListener;
import com.wj.taskload.PostsListTask;
import com.wj.taskload.UrlFetchTask;
import com.bramerel.util.JsonParser2;
import res.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class LocalSearchActivity extends BaseActivity implements PullToRefreshBase.OnRefreshListener<ListView>,
        AdapterView.OnItemClickListener, PullToRefreshBase.OnLastItemVisibleListener {
    /**
     * Rows shown for tab 0; page 1 replaces this list with the parsed one and later pages append
     * to it.
     */
    private List<PostsList> posts;
    private String keyword, searchType;
    /**
     * True while a request is running; loadData and searchUsers ignore new requests until a
     * handler resets it.
     */
    private boolean loading;
    private EditText keywordInput;
    private Button searchButton;
    private NewPostListAdapter postAdapter;
    private SearchUserAdapter userAdapter;
    private PullListView listView;
    private int tabIndex;
    private LinearLayout backButton;
    private LinearLayout rootLayout;
    /**
     * Keyword to search type for each search run here; a repeated keyword overwrites its entry, so
     * each keyword appears once.
     */
    private HashMap<String, String> searchMap;
    /**
     * Next page to request, starting at 1; a handler increments it only when the page it received
     * had items.
     */
    private int pageIndex;

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.local_search_button) {
            // The button reads cancel only while the trimmed input is empty. This branch returns
            // result code 1, which makes SearchActivity close as well, unlike the code 2 that back
            // sends.
            if (searchButton.getText().toString().equals("取消")) {
                Intent data = new Intent();
                data.putExtra("searchMap", searchMap);
                setResult(1, data);
                finish();
            } else {
                // The label reads search only when the trimmed input is non-empty, so keyword is
                // non-empty here.
                keyword = keywordInput.getText().toString().trim();
                pageIndex = 1;
                loadData();
                searchMap.put(keyword, searchType);
                hideKeyboard2();
            }
        } else if (v.getId() == R.id.local_search_back) {
            finishWithResult();
        }
    }

    /**
     * Used by the back button and the system back key; result code 2 tells SearchActivity to save
     * the history and stay open.
     */
    private void finishWithResult() {
        Intent ii = new Intent();
        ii.putExtra("searchMap", searchMap);
        setResult(2, ii);
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_local_search);
    }

    @Override
    protected void initPage() {
        pageIndex = 1;
        loadData();
    }



    public void onLoadFailed() {
        // On page 1 the whole list gives way to the no-network view. For later pages the loaded
        // rows stay and only a popup shows for 1000 ms. Either way both indicators stop and
        // loading is cleared so another request can start.
        if (pageIndex != 1) {
            showPopupTip(rootLayout, R.layout.popup_load_failed, 1000);
        } else {
            listView.showNoNetView();
        }
        dismissWaitDialog();
        listView.onRefreshComplete();
        listView.onLoadMoreComplete();
        loading = false;
    }

    @Override
    public void initViews() {
        searchMap = new HashMap<String, String>();
        Intent inte = getIntent();
        tabIndex = inte.getIntExtra("tabIndex", 0);
        keyword = inte.getStringExtra("searchKey");
        searchType = inte.getStringExtra("searchType");
        keywordInput.setText(keyword);
        // The starting keyword is recorded at once, so the caller gets it back even if no further
        // search is run.
        searchMap.put(keyword, searchType);
        // Tab 0 uses the post adapter and tabs 1 and 2 share the user adapter; only the matching
        // adapter is created, so the other field stays null.
        switch (tabIndex) {
            case 0:
                posts = new ArrayList<PostsList>();
                postAdapter = new NewPostListAdapter(activityContext,null);
                postAdapter.setData(posts);
                listView.setAdapter(postAdapter);
                break;
            case 1:
            case 2:
                userAdapter = new SearchUserAdapter(activityContext);
                listView.setAdapter(userAdapter);
                break;
        }
        // Sets the starting label the same way the text watcher in initData does later.
        if (keywordInput.getText().toString().trim().length() == 0) {
            searchButton.setText("取消");
        } else {
            searchButton.setText("搜索");
        }
    }

    @Override
    public void onLastItemVisible() {
        listView.showLoadingMore();
        // No loading check here; if a request is already running, loadData ignores this call.
        loadData();
    }

    @Override
    public void onRefresh(PullToRefreshBase<ListView> refreshView) {
        // A pull during a running request only closes the refresh indicator; the running request's
        // handler updates the list.
        if (loading) {
            listView.onRefreshComplete();
            return;
        }
        pageIndex = 1;
        loadData();
    }

    private void searchUsers() {
        if (!loading) {
            loading = true;
            UrlFetchTask task = new UrlFetchTask(activityContext, new BeginSuccessListener() {
                @Override
                public void onSuccess(String result) {
                    ArrayList<SearchUserAdapter.SearchUser> users = JsonParser2.parseSearchUsers(result);
                    showUsers(users);
                }

                @Override
                public void onBegin() {
                    onLoadFailed();
                }
            });
            // The keyword is URL-encoded; for page 2 and keyword "a b" the appended part is
            // "&page=2&keyword=a%20b".
            task.execute(new String[]{ApiUrls.searchUserUrl+"&page="+pageIndex+"&keyword="+ Uri.encode(keyword)});
        }
    }

    private void hideKeyboard2() {
        InputMethodManager imm = (InputMethodManager) LocalSearchActivity.this.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(getCurrentFocus().getApplicationWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
    }

    private void showUsers(ArrayList<SearchUserAdapter.SearchUser> users) {
        // Page 1 replaces the adapter data and later pages append. The empty view appears only
        // when the adapter holds no rows at all.
        if (pageIndex == 1) {
            userAdapter.setData(users);
        } else {
            userAdapter.addData(users);
        }
        if (userAdapter.getCount() == 0) {
            listView.showEmptyView();
        }
        // An empty page leaves pageIndex as it is, so the next scroll to the end asks for the same
        // page again.
        if (users.size() > 0) {
            pageIndex++;
        }
        dismissWaitDialog();
        listView.onRefreshComplete();
        listView.onLoadMoreComplete();
        loading = false;
    }

    private void showPosts(List<PostsList> mPosts) {
        if (pageIndex == 1) {
            // The parsed list itself becomes posts, so later addAll calls grow that same list.
            posts = mPosts;
        } else {
            posts.addAll(mPosts);
        }

        postAdapter.refreshDate(posts);
        if (posts.size() == 0) {
            listView.showEmptyView();
        }
        if (mPosts.size() > 0) {
            pageIndex++;
        }
        listView.onRefreshComplete();
        listView.onLoadMoreComplete();
        dismissWaitDialog();
        loading = false;
    }

    @Override
    public void initData() {
        backButton.setOnClickListener(this);
        searchButton.setOnClickListener(this);
        listView.setOnItemClickListener(this);
        listView.setOnRefreshListener(this);
        listView.setOnLastItemVisibleListener(this);
        listView.setOnNoNetViewClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Retrying from the no-network view starts over at page 1.
                pageIndex = 1;
                loadData();
            }
        });
        keywordInput.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Keeps keyword in step with every edit, so the Enter key searches the current
                // text.
                keyword = keywordInput.getText().toString().trim();
                if (keyword.length() == 0) {
                    searchButton.setText("取消");
                } else {
                    searchButton.setText("搜索");
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        keywordInput.setOnKeyListener(new View.OnKeyListener() {

            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Only the key-up of Enter searches, so one press starts one search. Returning
                // false leaves the key to default handling. Unlike the button, this path neither
                // records the keyword in searchMap nor hides the keyboard.
                if (keyCode == KeyEvent.KEYCODE_ENTER) {
                    if (event.getAction() == KeyEvent.ACTION_UP) {
                        if (!TextUtils.isEmpty(keyword)) {
                            pageIndex = 1;
                            loadData();
                        }
                        return false;
                    }
                    return false;
                }
                return false;
            }
        });

    }

    private void loadData() {
        switch (tabIndex) {
            case 0:
                if (!loading) {
                    loading = true;
                    UrlFetchTask task = new UrlFetchTask(activityContext, new BeginSuccessListener() {
                        @Override
                        public void onSuccess(String result) {
                            List<PostsList> mPosts = PostsListTask.parsePostsList(result);
                            showPosts(mPosts);
                        }

                        @Override
                        public void onBegin() {
                            onLoadFailed();
                        }
                    });
                    // The encoded keyword follows searchUrl directly, then the page; keyword "a"
                    // on page 3 appends "a&page=3".
                    task.execute(new String[]{ApiUrls.searchUrl + Uri.encode(keyword) + "&page=" + pageIndex});
                }
                break;
            // Tabs 1 and 2 send the same user search; the tab does not change the request.
            case 1:
                searchUsers();
                break;
            case 2:
                searchUsers();
                break;
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        switch (tabIndex) {
            case 0:
                if (posts != null && posts.size() > 0) {
                    // Positions run one ahead of the list index, so position 1 opens posts.get(0);
                    // only tab 0 reacts to clicks.
                    openDetailById(posts.get(position - 1).getTid());
                }
                break;
        }
    }

    @Override
    public void onBackPressed() {
        // The back key goes through finishWithResult so the keyword map still reaches the caller.
        finishWithResult();
    }

    @Override
    public void setListeners() {
        // Binds the views that initViews and initData use, so this must run before them.
        rootLayout = (LinearLayout) findViewById(R.id.local_search_root);
        keywordInput = (EditText) findViewById(R.id.local_search_input);
        searchButton = (Button) findViewById(R.id.local_search_button);
        listView = (PullListView) findViewById(R.id.local_search_list);
        backButton = (LinearLayout) findViewById(R.id.local_search_back);
    }
}
