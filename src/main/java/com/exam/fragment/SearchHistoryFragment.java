/*
 * Shows the stored search history for one search type in a ListView whose header holds three tab
 * buttons and whose footer is a single clear-history or no-history row. The tabIndex argument
 * picks the type ("tiezi", "service" or "house"); the tab buttons only report clicks to a
 * TabSelectListener and do not switch the type here. Reads and writes go through SearchDao: when
 * activity_type is "SearchActivity" history is queried and cleared by type alone, otherwise by
 * type and fid. onAttach stores context2, onCreate reads the arguments, onCreateView builds the
 * list and the DAOs, setListeners finds the header views and the footer, and initViews needs all
 * of these to load the first list.
 */
package com.exam.fragment;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.wj.adapter.HistorySearchListAdapter;
import com.wj.dao.SearchDao;
import com.wj.db.CommDBUtil;
import com.wj.db.DbCallback;
import com.exam.fragment.base.BaseFragment;

import java.util.ArrayList;
import java.util.HashMap;

import res.R;

/**
 * 按类型分标签显示的搜索历史记录
 */
public class SearchHistoryFragment extends BaseFragment implements DbCallback{

	private int tabIndex;
	private TabSelectListener tabSelectListener;
	
	private HistoryItemClickListener itemClickListener;
	
	private LinearLayout tabLayout0, tabLayout1, tabLayout2;
	private TextView tabText0, tabText1, tabText2;
	private ImageView tabIcon0, tabIcon1, tabIcon2;
	private ListView listView;
	private TextView clearHistoryView;
	private View headerView;
	private CommDBUtil dbUtil;

	/**
	 * The adapter is built over this same list, so clearing or refilling it changes what the
	 * adapter shows.
	 */
	private ArrayList<String> historyList = new ArrayList<>(); // 历史记录列表
	private HistorySearchListAdapter adapter;
	/**
	 * Compared with "SearchActivity" to choose between type-only and type-plus-fid queries; a null
	 * value throws in loadHistory.
	 */
	private String activityType;//跳转activity的类型，用于区分调用的查询和删除方法
	private SearchDao searchDao;
	/**
	 * Set in onAttach and used for views, adapter and DAOs because those are created before any
	 * other context is used here.
	 */
	private Context context2;
	private String searchType;
	private String searchKey;
	private String fid;
	
	public interface HistoryItemClickListener{
		public void onHistoryItemClick(AdapterView<?> parent, View view,
				String searchText, long id);
	}
	
	public interface TabSelectListener{
		public void onTabSelected(int tabIndex);
	}

	public TabSelectListener getTabSelectListener() {
		return tabSelectListener;
	}

	
	/**
	 * Re-sends the current history unchanged; the typed text is not used to filter it.
	 */
	public void onTextChanged(Editable editable) {
		adapter.setData(historyList);
	}

	/**
	 * A new adapter is created on every call and the footer is refreshed to match the new count.
	 */
	public void loadHistory(String type,String fid) {
		if (historyList != null) {
			historyList.clear();
		}
		if(activityType.equals("SearchActivity")){
			historyList.addAll(searchDao.getHistoryByType(type));
		}else{
			historyList.addAll(searchDao.getHistoryByTypeAndFid(type,fid));
		}
		adapter = new HistorySearchListAdapter(context2,
				historyList);
		listView.setAdapter(adapter);
		updateFooter();
		adapter.notifyDataSetChanged();
	}

	/**
	 * 保存历史记录并加载处理后的历史记录
	 * 
	 * @param key
	 * @param type
	 * @param fid
	 */

	public void saveAndReload(String key, String type,String fid) {
			saveHistory(key, type,fid);
			loadHistory(type,fid);
	}

	/**
	 * 保存历史记录并加载处理后的历史记录
	 * 
	 * @param searches
	 * @param fid
	 */

	public void saveSearches(HashMap<String, String> searches,String fid) {
		// Each map key is a search text and its value that text's type; the reload uses the type
		// of whichever entry is iterated last, and an empty map reloads with type "".
		String type = "";
		for (String key : searches.keySet()) {
			type = searches.get(key);
			saveHistory(key, type,fid);
		}
		loadHistory(type,fid);
	}

	public void setItemClickListener(HistoryItemClickListener itemClickListener) {
		this.itemClickListener = itemClickListener;
	}

	public void setTabSelectListener(TabSelectListener tabSelectListener) {
		this.tabSelectListener = tabSelectListener;
	}

	@Override
	protected void loadContent() {
	}
	@Override
    public void onAttach(Activity activity) {
        this.context2 = activity;
        super.onAttach(activity);
    }
	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == R.id.ll_tab_0) {
			// Tab clicks call tabSelectListener without a null check, so a listener must be set
			// before the header is tapped.
			tabSelectListener.onTabSelected(0);
		} else if (id == R.id.ll_tab_1) {
			tabSelectListener.onTabSelected(1);
		} else if (id == R.id.ll_tab_2) {
			tabSelectListener.onTabSelected(2);
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Bundle bundle = getArguments();
		tabIndex = bundle.getInt("tabIndex");
		fid = bundle.getString("fid");
		activityType =  bundle.getString("activity_type");
		// A tabIndex outside 0 to 2 leaves searchType null.
		switch (tabIndex) {
		case 0:// 帖子
			searchType = "tiezi";
			break;
		case 1:// 服务
			searchType = "service";
			break;
		case 2:// 房产
			searchType = "house";
			break;
		default:
			break;
		}
	}

	@Override
	public void initViews() {
		updateTabs(tabIndex);
		loadHistory(searchType,fid);
	}
	
	@Override
	public void initData() {
		tabLayout0.setOnClickListener(this);
		tabLayout1.setOnClickListener(this);
		tabLayout2.setOnClickListener(this);
		
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				if(itemClickListener != null){
					// The header view takes list position 0, so position 1 is history item 0.
					// Example: with 3 items, positions 1 to 3 map to 0 to 2 and the footer at
					// position 4 gives pos 3, which equals the count and is ignored.
					int pos = position - 1;
					if (pos == adapter.getCount()) {
						//do nothing for last adapter item
					}else{
						String searchText = historyList.get(pos);
						itemClickListener.onHistoryItemClick(parent, view, searchText, id);
					}
				}
			}
		});
		
		listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(final AdapterView<?> parent, final View view,final int position, long id) {
				// Returning true consumes the long press, so no item click follows it.
				return true;
			}
			
		});
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		headerView=inflater.inflate(R.layout.gridview_header,null);
		// The ListView itself is the fragment's root view, with no wrapping layout.
		rootView = listView = new ListView(context2);
		dbUtil=new CommDBUtil(context2);
		searchDao=new SearchDao(context2);
		return super.onCreateView(inflater, container, savedInstanceState);
	}
	@Override
	public void setListeners() {
		
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,LinearLayout.LayoutParams.MATCH_PARENT);
		listView.setLayoutParams(params);
		
		tabLayout0 = (LinearLayout) headerView.findViewById(R.id.ll_tab_0);
		tabLayout1 = (LinearLayout) headerView.findViewById(R.id.ll_tab_1);
		tabLayout2 = (LinearLayout) headerView.findViewById(R.id.ll_tab_2);
		
		tabText0 = (TextView) headerView.findViewById(R.id.tv_tab_0);
		tabText1 = (TextView) headerView.findViewById(R.id.tv_tab_1);
		tabText2 = (TextView) headerView.findViewById(R.id.tv_tab_2);
		
		tabIcon0 = (ImageView) headerView.findViewById(R.id.iv_tab_0);
		tabIcon1 = (ImageView) headerView.findViewById(R.id.iv_tab_1);
		tabIcon2 = (ImageView) headerView.findViewById(R.id.iv_tab_2);
		// Passing false makes the tab header row not selectable as a list item.
		listView.addHeaderView(headerView,  null,  false);
		
		clearHistoryView = (TextView) LayoutInflater.from(context2).inflate(R.layout.search_history_clear, null);
		clearHistoryView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Stored rows are deleted only when something is shown, but the in-memory list and
				// the footer are reset either way.
				if(historyList.size()>0){
					if(activityType.equals("SearchActivity")){
						searchDao.clearHistoryByType(searchType);
					}else{
						searchDao.clearHistoryByTypeAndFid(searchType,fid);
					}
				}
				historyList.clear();
				adapter.setData(historyList);
				updateFooter();
			}
		});
		// The footer is attached here, before the first loadHistory, so it is present even with no
		// history.
		updateFooter();
	}
	
	private void saveHistory(String searchKey, String searchType, String fid) {
		// Empty search text or type is never saved.
		if (TextUtils.isEmpty(searchKey) || TextUtils.isEmpty(searchType)) {
			return;
		}
		//查重，如果有与之值相同字段，先清除
		ArrayList<String> hisddList = new ArrayList<String>();
		// Duplicates are looked up by type and fid regardless of activity_type, and every stored
		// copy equal to the new text is deleted before inserting, so the text is stored once.
		hisddList=searchDao.getHistoryByTypeAndFid(searchType, fid);

		for (int i = 0; i < hisddList.size(); i++) {
			String temp = hisddList.get(i);
			if(searchKey.equals(temp)){
				searchDao.deleteHistory(temp, searchType, fid);
			}
		}
		
		HashMap<String, String> map = new HashMap<String, String>();
		// The map keys are the column names SearchDao receives for the new history row.
		map.put("searchkey", searchKey);
		map.put("searchtype", searchType);
		map.put("fid", fid);
		searchDao.insertHistory(map);

	}
	
	/**
	 * Arguments go through the Bundle so onCreate can read them back after the fragment is
	 * recreated.
	 */
	public static SearchHistoryFragment newInstance(int tabIndex,String fid,String activityType) {
		SearchHistoryFragment histFragment = new SearchHistoryFragment();
		Bundle bundle = new Bundle();
		bundle.putInt("tabIndex", tabIndex);
		bundle.putString("fid", fid);
		bundle.putString("activity_type", activityType);
		histFragment.setArguments(bundle);
		return histFragment;
	}
	private void updateFooter() {
		if (historyList.size() > 0) {
			clearHistoryView.setText("清除历史记录");
			clearHistoryView.setClickable(true);
			// Removing before adding keeps exactly one footer instance when this runs repeatedly.
			listView.removeFooterView(clearHistoryView);
			listView.addFooterView(clearHistoryView);
		} else {
			clearHistoryView.setText("无历史记录");
			clearHistoryView.setClickable(false);
			listView.removeFooterView(clearHistoryView);
			listView.addFooterView(clearHistoryView);
		}
	}

	/**
	 * Each case highlights the chosen tab and gives the middle tab an edge variant facing the
	 * selected neighbour; other indexes change nothing.
	 */
	private void updateTabs(int index) {
		switch (index) {
		case 0:
			tabIcon0.setBackgroundResource(R.drawable.search_tab_first_selected);
			tabIcon1.setBackgroundResource(R.drawable.search_tab_middle_after_selected);
			tabIcon2.setBackgroundResource(R.drawable.search_tab_last_normal);
			
			tabText0.setTextColor(getResources().getColor(R.color.search_tab_text_selected));
			tabText1.setTextColor(getResources().getColor(R.color.search_tab_text_normal));
			tabText2.setTextColor(getResources().getColor(R.color.search_tab_text_normal));
			break;
			
		case 1:
			tabIcon0.setBackgroundResource(R.drawable.search_tab_first_normal);
			tabIcon1.setBackgroundResource(R.drawable.search_tab_middle_selected);
			tabIcon2.setBackgroundResource(R.drawable.search_tab_last_normal);
			
			tabText0.setTextColor(getResources().getColor(R.color.search_tab_text_normal));
			tabText1.setTextColor(getResources().getColor(R.color.search_tab_text_selected));
			tabText2.setTextColor(getResources().getColor(R.color.search_tab_text_normal));

			break;
			
		case 2:
			tabIcon0.setBackgroundResource(R.drawable.search_tab_first_normal);
			tabIcon1.setBackgroundResource(R.drawable.search_tab_middle_before_selected);
			tabIcon2.setBackgroundResource(R.drawable.search_tab_last_selected);
			
			tabText0.setTextColor(getResources().getColor(R.color.search_tab_text_normal));
			tabText1.setTextColor(getResources().getColor(R.color.search_tab_text_normal));
			tabText2.setTextColor(getResources().getColor(R.color.search_tab_text_selected));

			break;

		default:
			break;
		}
	}
}
