/*
 * Fetches a forum's posts page by page and shows them in a pull-to-refresh list, with pinned posts
 * drawn into a list header and a wrapping row of category tabs above the list. setListeners finds
 * the views and attaches the header container, initViews then reads the arguments into requestUrl
 * and the adapter, and initData wires pull-to-refresh, load-more and no-network retry to
 * loadContent. Every load posts selectedOptions as form fields to requestUrl plus the page number.
 * The page, loading, selectedTab and selectedOptions fields are shared by all of these paths: tab
 * clicks and filter changes write options and reset page to the first page before reloading.
 */
package com.exam.fragment;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.elvishew.xlog.XLog;
import com.google.android.flexbox.FlexboxLayout;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.wj.adapter.TabAdapter;
import com.wj.bean.PostsList;
import com.wj.bean.TitleBean;
import com.wj.bean.TitlelistBean;
import com.wj.customview.AutoScrollPagerLayout;
import com.wj.customview.FilterItemView;
import com.wj.customview.FilterManager;
import com.wj.customview.PullListView;
import com.exam.fragment.base.BaseFragment;
import com.wj.interfac.TaskHandler;
import com.wj.taskload.PostFormTask;
import com.bramerel.util.JsonParser2;
import com.bramerel.util.NetworkUtil;
import com.zf.iosdialog.widget.AlertDialog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

import app.net.ApiUrls;
import display.DensityUtil;
import json.JsonUtil;
import res.R;

/**
 * 论坛内帖子显示（分类帖子或全部帖子）
 */
public class ForumPostsFragment extends BaseFragment implements FilterManager.FilterListener{

	private TabAdapter tabAdapter;
	private PullListView pullListView;
	private LinearLayout headerContainer;
	/**
	 * Keyed by the filter key a FilterItemView reports; the index is the position in that filter's
	 * title list, used to reopen the popup at the same item.
	 */
	private HashMap<String, Integer> selectedIndexes;//筛选条件对应的选中的下标
	/**
	 * Sent as form fields with every request; selectTab and onFilterChanged add entries and
	 * nothing removes them.
	 */
	private HashMap<String, String> selectedOptions;//筛选条件对应的选中的值
	private FilterManager filterManager;
	private Intent intent;
	private int page;
	private int selectedTab;// 选中项
	private List<TitleBean> titleBeans;
	
	private TextView titleText0, titleText1, titleText2, titleText3, titleText4, titleText5,titleText6,titleText7;
	private LinearLayout titleContainer;
	private HorizontalScrollView titleScrollView;
	private SharedPreferences prefs;
	private int showSearch = 1;
	private String requestUrl;
	private String fid,forumName;
	private FlexboxLayout tabFlexLayout;
	private String optionKey,optionValue;
	private String fromNewComm;
	private String pendingKey;
	private static final int FIRST_PAGE = 1;
	private String url = "";
	private AsyncTask<String, Void, String> loadTask;
	/**
	 * Set when a request starts and cleared in finishRefresh; every entry point returns early
	 * while it is true so only one request runs at a time.
	 */
	private boolean loading;
	/**
	 * False once a page comes back with no posts; load-more then requests the same page again
	 * instead of advancing.
	 */
	private boolean hasMore;
	private String messageVal;
	private String messageStr;
	private String myPosts = "";
	private View placeholderView;
	private AutoScrollPagerLayout bannerPager;
	private View pagerHeaderView;
	private String keyWord;
	/**
	 * Records that headerContainer was taken out of the ListView, so it is put back exactly once
	 * when posts return.
	 */
	private boolean headerRemoved;
	
	@Override
	protected void loadContent() {
		// Repeated triggers from refresh, scroll, tab or filter are dropped here rather than
		// queued.
		if (loading) {
			return;
		}
	
		loading = true;
		if (NetworkUtil.isNetworkAvailable(context)) {
				TaskHandler handler=new TaskHandler() {
				
				@Override
				public void onBegin() {
					finishRefresh();
				}
				
				@Override
				public void onSuccess(String result) {
					XLog.d("normal数据: "+result);
					JSONObject jo=JsonUtil.parseObject(result);
					messageVal = JsonUtil.getString("messageval", jo);
					messageStr = JsonUtil.getString("messagestr", jo);
					// On any messageval other than "success" the list and tabs keep their previous
					// contents; only the refresh state is reset.
					if("success".equals(messageVal)){
						List<PostsList> mPostsStick = JsonParser2.parseStickPosts(result);
						List<PostsList> mPostsList = JsonParser2.parsePostList(result);
						ArrayList<TitlelistBean> titles=JsonParser2.parseTitleList(result);
						
						// The tab row is rebuilt from each response, so the tabs always match the
						// latest server data and selectedTab decides which one is highlighted.
						tabFlexLayout.removeAllViews();
						
						if(titles!=null&&titles.size()>0){
							tabFlexLayout.setVisibility(View.VISIBLE);
							// Only the first title group in the response becomes tabs; their name
							// and value are what selectTab later puts into selectedOptions.
							titleBeans = titles.get(0).getTitleList();
							if(titleBeans!=null&&titleBeans.size()>0){
								for (int i = 0; i < titleBeans.size(); i++) {
									String itemStr = titleBeans.get(i).getTitle();
									
									FlexboxLayout.LayoutParams layoutParams = new FlexboxLayout.LayoutParams(FlexboxLayout.LayoutParams.WRAP_CONTENT,DensityUtil.dp2px(context, 25));
									layoutParams.setMargins(0, 0, 0, DensityUtil.dp2px(context,10));
									// Each tab starts from 23% of the row width, 25dp tall with a
									// 10dp bottom gap.
									layoutParams.setFlexBasisPercent(0.23f);
									
									TextView itemView = new TextView(context);
									itemView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
									itemView.setTextColor(ContextCompat.getColor(context, selectedTab == i ? R.color.white:R.color.black));
									itemView.setBackgroundResource(selectedTab == i ? R.drawable.search_ad_item_selector : R.drawable.search_post_item_backgroud);
									itemView.setGravity(Gravity.CENTER);
									itemView.setText(itemStr);
									
									itemView.setLayoutParams(layoutParams);
									
									// The loop index is copied into a final local so each click
									// handler keeps its own tab position.
									final int index = i;
									itemView.setOnClickListener(new View.OnClickListener() {
										@Override
										public void onClick(View v) {
											selectTab(index);
										}
									});
									tabFlexLayout.addView(itemView);
								}
							}
						}else{
							tabFlexLayout.setVisibility(View.GONE);
						}
						
						// Example: page 3 returns zero posts, so hasMore becomes false and the
						// next scroll reloads page 3.
						hasMore = mPostsList.size()>0;
						
						if (page == FIRST_PAGE) {
							headerContainer.removeAllViews();
							
							if(mPostsList.size()==0){
								// removeHeaderView returns false when the header is already gone;
								// the OR keeps the flag true across repeated empty first pages.
								headerRemoved = pullListView.getRefreshableView().removeHeaderView(headerContainer) || headerRemoved;
							}else{
								if (headerRemoved) {
									pullListView.getRefreshableView().addHeaderView(headerContainer);
									headerRemoved = false;
								}
								for (PostsList post : mPostsStick) {
									inflatePost(post);
								}
							}
							// A first-page load replaces the adapter's rows, later pages append to
							// them.
							tabAdapter.setData(mPostsList);
							
						} else {
							tabAdapter.addData(mPostsList);
						}
						
					}
					finishRefresh();
					
				}		
			};
			// Example: requestUrl "...&fid=7" with page 2 is fetched as "...&fid=7&page=2"; the
			// task is kept in loadTask.
			loadTask = new PostFormTask(context, selectedOptions, handler, false).execute(requestUrl+"&page="+page);
			
		}else {
			finishRefresh();
			
			// The page asked for offline is asked for again on the next scroll.
			if (page > FIRST_PAGE) {
				page--;
			}
		}
	}
	
	/**结束加载，更新列表的刷新状态及空视图*/
	private void finishRefresh() {
		// Ends both the pull-down and the load-more indicators, whichever one started the request.
		pullListView.onRefreshComplete();
		pullListView.onLoadMoreComplete();
		dismissLoadingDialog();
		// The placeholder only appears when the list has no rows; with existing rows an empty or
		// failed page leaves them on screen.
		if (tabAdapter.getCount() == 0) {
			if (NetworkUtil.isNetworkAvailable(context)) {
				pullListView.showEmptyView();
			} else {
				pullListView.showNoNetView();
			}
		}
		loading = false;
	}
	@Override
	public void initViews() {
		// Pagination always starts at the first page when the views are set up.
		page = FIRST_PAGE;
		selectedIndexes = new HashMap<String, Integer>();
		selectedOptions = new HashMap<String, String>();
		
		
		// titleContainer and pullListView are found in setListeners, so that must already have
		// run.
		filterManager = new FilterManager(titleContainer,context);
		prefs = context.getSharedPreferences("Http", Context.MODE_PRIVATE);		
		Bundle extras = getArguments();

		fid = extras.getString("fid");
		forumName = extras.getString("fName");
		showSearch = extras.getInt("showSearch", 1);
		url=extras.getString("url");
		
		
		keyWord= extras.getString("keyWord");
		optionKey= extras.getString("optionKey");
		optionValue= extras.getString("optionValue");
		
		fromNewComm = extras.getString("isFromNewComm");
		myPosts=extras.getString("myPosts");
		
		// A non-empty url argument replaces the default forum display address built from fid.
		if(TextUtils.isEmpty(url)){
			requestUrl = ApiUrls.forumDisplayUrl + fid;			
		}else{
			requestUrl = url;			
		}
		
		tabAdapter = new TabAdapter(context);
		pullListView.setAdapter(tabAdapter);
	}
	
	@Override
	public void initData() {
		
		filterManager.setFilterListener(this);
		

		//刷新
		pullListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
			@Override
			public void onRefresh(PullToRefreshBase<ListView> refreshView) {
				// The 50 ms delay runs the reload on a later pass of the UI thread; loading is
				// checked again because a load may have started in between.
				pullListView.postDelayed(new Runnable() {
					@Override
					public void run() {
						if (loading) {
							return;
						}
						if (NetworkUtil.isNetworkAvailable(context)) {
							page = FIRST_PAGE;
							loadContent();
						} else {
							// Offline, the pull indicator is closed without touching the page
							// number or the current rows.
							loading = false;
							pullListView.onRefreshComplete();
						}
					}
				}, 50);
			}
		});
		
		//加载更多
		pullListView.setOnLastItemVisibleListener(new PullToRefreshBase.OnLastItemVisibleListener() {
			@Override
			public void onLastItemVisible() {
				if (loading) {
					return;
				}
				// Without more data the page number stays, so the last page is requested again.
				if (hasMore) {
					page++;
				}
				pullListView.showLoadingMore();
				loadContent();
			}
		});
		
		pullListView.setOnNoNetViewClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (loading) {
					return;
				}
				page = FIRST_PAGE;
				loadContent();
			}
		});
		
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// rootView must be set before the base implementation runs, since its return value is
		// handed back as the fragment's view.
		rootView = inflater.inflate(R.layout.fragment_forum_posts, null);
		return super.onCreateView(inflater, container, savedInstanceState);
	}

	@Override
	public void setListeners() {
		initScreenMetrics();
		pullListView = (PullListView) rootView.findViewById(R.id.forumPosts_pullLV);
		titleScrollView = (HorizontalScrollView) rootView.findViewById(R.id.forumPosts_title_scrollView);
		titleContainer = (LinearLayout) rootView.findViewById(R.id.forumPosts_title_container);
		headerContainer = new LinearLayout(context);
		headerContainer.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT,AbsListView.LayoutParams.WRAP_CONTENT));
		headerContainer.setOrientation(LinearLayout.VERTICAL);
		// headerContainer is added once here; loadContent removes and re-adds it depending on
		// whether the first page has posts.
		pullListView.getRefreshableView().addHeaderView(headerContainer);
		pagerHeaderView = LayoutInflater.from(context).inflate(R.layout.gude_pager_on_header_view, null);
		bannerPager = (AutoScrollPagerLayout) pagerHeaderView.findViewById(R.id.guide_auto_viewPager);
		
		tabFlexLayout = (FlexboxLayout) rootView.findViewById(R.id.tab_flexboxLayout);
	}

	
	@Override
	public void onClick(View v) {
	}

	
	
	public void showMessageDialog(){
		new AlertDialog(context).builder().setMsg(messageStr).show();
	}
	/**
	 * 根据单个帖子文章的数据来设置view item视图
	 * @param post
	 */
	private void inflatePost(final PostsList post){
		// Each pinned post becomes its own clickable row in headerContainer; a click passes the
		// post's tid and fid to sendActivityPair.
		View itemView = LayoutInflater.from(context).inflate(R.layout.item_header_forum_post, null);
		TextView subjectText = (TextView) itemView.findViewById(R.id.tv_post_subject);
		subjectText.setText(post.getSubject());
		itemView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				sendActivityPair(post.getTid(), post.getFid());
			}
		});
		headerContainer.addView(itemView);
	}
	
	public String getMessageValue(){
		return this.messageVal;
	}
	
	
	/***
	 * 构建过滤布局
	 * @param filterList
	 */
	private void buildFilterViews(ArrayList<TitlelistBean> filterList){
		titleContainer.removeAllViews();
		for (int i = 0; i < filterList.size(); i++) {
			// Filters split the screen width evenly, e.g. 1080 px across 4 filters gives each 270
			// px.
			int itemWidth = screenWidth / filterList.size();
			TitlelistBean titlelistBean = filterList.get(i);
			final FilterItemView itemView = new FilterItemView(context, itemWidth, titlelistBean);
			final ArrayList<TitleBean> titles = titlelistBean.getTitleList();
			
			// The first title's name serves as the filter's key when looking up a previous
			// selection.
			final String key = titlelistBean.getTitleList().get(0).getName();
			boolean hasSelection = selectedIndexes.containsKey(key);
			if (hasSelection) {
				itemView.setTitle(titles.get(selectedIndexes.get(key)).getTitle());
			}
			itemView.setOnItemClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (hasSelection) {
						//若已被选过，从已选中的下标开始
						filterManager.showFilterPopup(itemView, titles, selectedIndexes.get(key));
					}else {
						//从首项开始筛选
						filterManager.showFilterPopup(itemView, titles, 0);
					}
				}
			});
			//将筛选控件加入容器布局
			titleContainer.addView(itemView.getView());
		}
		// With an empty list the loop adds nothing and the whole filter bar is hidden.
		if(filterList.size()==0){//隐藏筛选项
			titleScrollView.setVisibility(View.GONE);
		}
	}
	
	/***
	 * filter筛选完成的回调
	 */
	@Override
	public void onFilterChanged(String chooseItemValue, FilterItemView filterView, int chooseIndex) {
		// Both the index and the value are stored under the same key so the label and the request
		// stay in step.
		String filterKey = filterView.getFilterKey();
		//保存已选择的结果
		selectedIndexes.put(filterKey, chooseIndex);
		
		selectedOptions.put(filterKey, chooseItemValue);
		
		// A changed filter always reloads from the first page with the loading dialog shown.
		page = FIRST_PAGE;
		showLoading();
		loadContent();
	}
	
	
	/**
	 * 选中分类标签，并按该标签的筛选条件重新加载
	 */
	public void selectTab(int index){
		// Clicks during a load are ignored entirely, so the highlight and the options stay as they
		// were.
		if (loading) {
			return;
		}
		selectedTab= index;
		if(tabFlexLayout!=null){
			int childCount = tabFlexLayout.getChildCount();
			for (int i = 0; i < childCount; i++) {
				// Assumes every child of tabFlexLayout is a TextView, as loadContent builds them.
				TextView childView = (TextView) tabFlexLayout.getChildAt(i);
				childView.setBackgroundResource(selectedTab == i?R.drawable.search_ad_item_selector : R.drawable.search_post_item_backgroud);
				childView.setTextColor(ContextCompat.getColor(context,selectedTab == i? R.color.white:R.color.lv_text_setting));
			}
			
			if(titleBeans!=null&&titleBeans.size()>0){
				String type = titleBeans.get(index).getName();
				String value = titleBeans.get(index).getValue();
				
				// A tab without a name changes no option but still triggers a reload of the first
				// page.
				if(!TextUtils.isEmpty(type))
					selectedOptions.put(type,value);
				
				page = FIRST_PAGE;
				showLoading();
				loadContent();
				
			}
		}
		
	}
	
	
}
