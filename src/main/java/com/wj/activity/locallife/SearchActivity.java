/*
 * Search entry screen: typing a keyword, pressing Enter or tapping a saved history entry opens
 * LocalSearchActivity for a result. Tabs are picked inside a SearchHistoryFragment, and selectTab
 * keeps tabIndex, searchType and searchTypeValue in step while replacing the fragment. When
 * LocalSearchActivity returns, its keyword map is saved through the current fragment under
 * searchTypeValue. Result code 2 keeps this screen open; any other code closes it too.
 */
package com.wj.activity.locallife;

import android.content.Context;
import android.content.Intent;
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

import androidx.fragment.app.FragmentTransaction;

import com.wj.activity.base.BaseActivity;
import com.exam.fragment.SearchHistoryFragment;
import res.R;

import java.util.HashMap;

public class SearchActivity extends BaseActivity implements View.OnClickListener,
        SearchHistoryFragment.HistoryItemClickListener, SearchHistoryFragment.TabSelectListener {

    private EditText keywordInput;
    private Button searchButton;
    private String keyword;
    private int pendingTab = 0;
    private LinearLayout tabContainer;
    private int tabIndex = 0;
    /**
     * These start on the tab-0 values, which initViews sets again through selectTab(0).
     */
    private String searchType = "tiezi";
    private String searchTypeValue = "";
    /**
     * Replaced on every tab switch; onActivityResult saves through whichever fragment is current.
     */
    private SearchHistoryFragment resultFragment;

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.search_button) {
            // The label reads cancel only when the trimmed input is empty; then this screen just
            // closes.
            if (searchButton.getText().toString().equals("取消")) {
                finish();
            } else {
                Intent itn = new Intent(this, LocalSearchActivity.class);
                itn.putExtra("tabIndex", tabIndex);
                itn.putExtra("searchKey", keywordInput.getText().toString().trim());
                itn.putExtra("searchType", searchType);
                // Request code 1 is passed, but onActivityResult decides only by the result code.
                startActivityForResult(itn, 1);
                hideKeyboard3();
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void initPage() {

    }

    @Override
    public void initViews() {
        selectTab(0);
    }

    @Override
    public void initData() {
        searchButton.setOnClickListener(this);
        keywordInput.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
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
                if (keyCode == KeyEvent.KEYCODE_ENTER) {
                    if (event.getAction() == KeyEvent.ACTION_UP) {
                        if (!TextUtils.isEmpty(keyword)) {
                            Intent itn = new Intent(SearchActivity.this, LocalSearchActivity.class);
                            itn.putExtra("tabIndex", tabIndex);
                            itn.putExtra("searchKey", keywordInput.getText().toString().trim());
                            itn.putExtra("searchType", searchType);
                            startActivityForResult(itn, 1);
                            hideKeyboard3();
                        }
                        return false;
                    }
                    return false;
                }
                return false;
            }
        });
    }
    /**
     * Sets the three tab fields together: tab 0 gives "tiezi" for both, tab 1 gives "service" and
     * "10000", and any other value gives "house" and "2000". The second value is also the
     * fragment's type argument.
     */
    private void selectTab(int tab) {
        if (tab == 0) {
            searchType = "tiezi";
            searchTypeValue = "tiezi";
            tabIndex = 0;
            showFragment(0,"tiezi");
        }else if(tab ==1){
            searchType = "service";
            searchTypeValue = "10000";
            tabIndex = 1;
            showFragment(1,"10000");
        }else {
            searchType="house";
            searchTypeValue="2000";
            tabIndex=2;
            showFragment(2,"2000");
        }
    }


    @Override
    public void onTabSelected(int tabIndex) {
        // Clearing the input fires the text watcher, which turns the button back to cancel.
        keywordInput.setText("");
        // Tab 0 gets the post hint; every other tab gets the user hint.
        keywordInput.setHint("请输入" + (tabIndex==0?"帖子":"用户") + "名称或关键字");
        selectTab(tabIndex);
    }
    private void hideKeyboard3() {
        InputMethodManager imm = (InputMethodManager) SearchActivity.this.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(getCurrentFocus().getApplicationWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Code 2 comes from back in LocalSearchActivity: save and stay. Any other code, such as 1
        // from its cancel button, saves when data is present and then closes this screen.
        if (resultCode == 2) {
            if (data != null) {
                HashMap<String, String> map = (HashMap<String, String>) data.getSerializableExtra("searchMap");
                if(map.size()>0){
                    resultFragment.saveSearches(map, searchTypeValue);
                }
            }
        } else {
            if (data != null) {
                HashMap<String, String> map = (HashMap<String, String>) data.getSerializableExtra("searchMap");
                if(map.size()>0){
                    resultFragment.saveSearches(map,searchTypeValue);
                }
            }
            finish();
        }
    }
    private void showFragment(int tab, String type) {
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        // A new fragment is built on each call and replace drops the old one from the container.
        // commitAllowingStateLoss lets the change commit even after state has been saved.
        resultFragment = SearchHistoryFragment.newInstance(tab, type, "SearchActivity");
        resultFragment.setTabSelectListener(this);
        resultFragment.setItemClickListener(this);
        ft.replace(R.id.search_fragment_container, resultFragment);
        ft.commitAllowingStateLoss();
    }


    @Override
    public void onHistoryItemClick(AdapterView<?> parent, View view, String key, long position) {
        Intent itn = new Intent(this, LocalSearchActivity.class);
        itn.putExtra("tabIndex", tabIndex);
        itn.putExtra("searchKey", key);
        itn.putExtra("searchType", searchType);
        startActivityForResult(itn, 1);
    }



    @Override
    public void setListeners() {
        keywordInput = (EditText) findViewById(R.id.search_input);
        searchButton = (Button) findViewById(R.id.search_button);
        // Holds the same container that showFragment fills with the history fragment.
        tabContainer = (LinearLayout) findViewById(R.id.search_fragment_container);
    }
}
