/*
 * Builds a lecture hall screen inside a pull-to-refresh scroll view: a banner, a horizontal watch
 * history row, a horizontal hottest row, category tabs and a two-column folder grid. setListeners
 * finds the views and creates the adapters that initData, onDataLoaded, onResume and onPause use,
 * so it has to run before them. initPage fetches classroomGroupListUrl with UrlFetchTask and hands
 * the response to onDataLoaded. In MODE_FIRST that method requests banner placements through
 * ApiCommands.executeMapi, whose callback is applyBanner, fills the two rows and rebuilds the
 * tabs. It then shows the folders that match selectedType. Tab clicks filter the grid through
 * getFoldersByParent, and the "offline" tab opens OfflineActivity instead.
 */
package com.wj.activity.lecturehall;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.net.ApiUrls;

import display.DensityUtil;

import cn.dorvalio.app.util.ApiCommands;
import cn.dorvalio.app.util.DeepLinkRouter;
import cn.dorvalio.app.util.PropertyUtils;

import com.elvishew.xlog.XLog;
import com.google.android.flexbox.FlexboxLayout;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshScrollView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.wj.activity.base.BaseActivity;
import com.wj.adapter.LectureHallGridAdapter;
import com.wj.adapter.LectureHallHistoryAdapter;
import com.wj.adapter.LectureHallHottestAdapter;
import com.wj.bean.HomeBean;
import com.wj.bean.LectureHallBean;
import com.wj.bean.LectureHallBtnBean;
import com.wj.bean.LectureHallFolderBean;
import com.wj.bean.ViewPagerBean;
import com.wj.customview.AutoScrollPagerLayout;
import com.wj.customview.divider.GridDividerItemDecoration;
import com.wj.interfac.BeginSuccessListener;
import com.wj.taskload.UrlFetchTask;
import com.bramerel.util.ActionRouter;
import com.bramerel.util.ImageOptionsUtil;
import com.bramerel.util.JsonParser2;
import com.bramerel.util.NetworkUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;

import res.R;

public class LectureHallActivity extends BaseActivity {

	/**
	 * While mode equals this, onDataLoaded rebuilds the top sections and showFolders replaces the
	 * grid's data instead of appending; mode is never reassigned in this class.
	 */
	public static final int MODE_FIRST = 1;

	private AutoScrollPagerLayout banner;

	private LectureHallHistoryAdapter historyAdapter;
	private RelativeLayout historyContainer;

	private RelativeLayout hottestContainer;
	private LectureHallHottestAdapter hottestAdapter;

	private FlexboxLayout tabLayout; // 分类容器

	private RecyclerView gridView;
	private LectureHallGridAdapter gridAdapter;

	private int mode = 1;

	private ImageLoader imageLoader;
	private DisplayImageOptions displayOptions;

	private PullToRefreshScrollView refreshLayout;
	private ScrollView scrollView;

	/**
	 * Cleared when a fetch begins and set by showFolders once it gets a non-empty list.
	 */
	private boolean hasData = false;

	/**
	 * Set just before a fetch starts and cleared by finishRefresh; initPage returns early while it
	 * is true.
	 */
	private boolean loading;

	private HomeBean homeBean;
	private LectureHallBean lectureHall;
	private ArrayList<HomeBean> historyList;

	private ArrayList<LectureHallBtnBean> parentList;

	private ArrayList<LectureHallFolderBean> folders;

	/**
	 * Starts as "all" in initViews and is only changed by clicks on tabs other than "offline".
	 */
	private String selectedType; // 当前选中的上级分类 id
	
	/**
	 * Index of the tab updateTabs last highlighted.
	 */
	private int selectedIndex;
	
	/**
	 * This and the following static accessors are what the tab click listener in onDataLoaded uses
	 * to reach this activity's state.
	 */
	static ArrayList getFolders(LectureHallActivity activity) {
		return activity.folders;
	}

	
	static LectureHallGridAdapter getGridAdapter(LectureHallActivity activity) {
		return activity.gridAdapter;
	}
	
	static void setHasData(LectureHallActivity activity, boolean hasData) {
		activity.hasData = hasData;
	}

	static void setSelectedType(LectureHallActivity activity, String selectedType) {
		activity.selectedType = selectedType;
	}

	/**
	 * Opens a watch history entry from its url, tid and fid through ActionRouter, the same way
	 * openHottestItem does.
	 */
	private void openHistoryItem(HomeBean item) {
		ActionRouter.route(activityContext, item.getUrl(), item.getTid(), item.getFid());
	}

	private void openHottestItem(HomeBean item) {
		ActionRouter.route(activityContext, item.getUrl(), item.getTid(), item.getFid());
	}

	/**
	 * Opens the course list for one folder, passing its type id as "typeId".
	 */
	private static void openCourseList(LectureHallFolderBean item) {
		Map<String, Object> args = new HashMap<>();
		args.put("typeId", item.getTypeid());
		DeepLinkRouter.navigateResource(null, "lecture", 0L, "courseList", args);
	}

	/**
	 * A pull reloads the whole page, subject to the loading guard in initPage.
	 */
	private void onRefresh(PullToRefreshBase<ScrollView> e) {
		initPage();
	}

	/**
	 * Builds banner entries from "placementList", using only the first material of each placement.
	 * objectType 35 with objectId > 0 gives a video entry keyed by tid. Otherwise an entry is made
	 * only when the link passes StringUtils.isNotEmpty. An exception is logged, and entries collected
	 * before it are still shown. With no entries the banner is hidden.
	 */
	private void applyBanner(Object data, Map params) {
		ArrayList<ViewPagerBean> bannerBeans = new ArrayList<>();
		try {
			List<Map> result = (List<Map>) PropertyUtils.getProperty(data, "placementList");
			if (result != null && !result.isEmpty()) {
				for (Map p : result) {
					// 获取广告素材列表
					List<Map> materialList = (List<Map>) p.get("materialList");
					if (materialList == null || materialList.isEmpty()) {
						continue;
					}
					// 写死取第一个素材
					Map m = materialList.get(0);
					String materialUrl = PropertyUtils.getPropertyAs(m, "materialUrl", String.class, "");
					// A missing materialUrl defaults to an empty string, so it is skipped here as
					// blank.
					if (!StringUtils.isNotBlank(materialUrl)) {
						continue;
					}
					Long id = PropertyUtils.getPropertyAs(p, "id", Long.class, 0L);
					// 广告目标类型
					Integer objectType = PropertyUtils.getPropertyAs(p, "objectType", Integer.class, 0);
					// 广告目标 ID
					Long objectId = PropertyUtils.getPropertyAs(p, "objectId", Long.class, 0L);
					// 外链
					String link = PropertyUtils.getPropertyAs(p, "link", String.class, "");
					// 广告标题
					String title = PropertyUtils.getPropertyAs(p, "title", String.class, "");
					// A placement with a blank title falls back to its "name" property.
					if (StringUtils.isBlank(title)) {
						title = PropertyUtils.getPropertyAs(p, "name", String.class, "");
					}
					// Video entries ignore link. Example: objectType 35 with objectId 12 gives an
					// entry with tid "12"; with objectId 0 it becomes a link entry only if link is
					// non-empty, otherwise it is dropped.
					if (objectType == 35 && objectId > 0) {
						// 视频项
						ViewPagerBean bean = new ViewPagerBean();
						bean.setPlacementId(id);
						bean.setTitle(title);
						bean.setThumb(materialUrl);
						bean.setTid(objectId.toString());
						bannerBeans.add(bean);

					} else if (StringUtils.isNotEmpty(link)) {
						// 链接项
						ViewPagerBean bean = new ViewPagerBean();
						bean.setPlacementId(id);
						bean.setTitle(title);
						bean.setThumb(materialUrl);
						bean.setUrl(link);
						bannerBeans.add(bean);
					}
				}
			}
		} catch (Exception e) {
			XLog.e("请求更新开屏图广告位数据出错", e);
		}
		if (!bannerBeans.isEmpty()) {
			banner.setVisibility(View.VISIBLE);
			banner.setBeans(bannerBeans);
		} else {
			banner.setVisibility(View.GONE);
		}
	}

	/**
	 * 根据传入的上级分类id获取课程分类列表
	 */
	public ArrayList<LectureHallFolderBean> getFoldersByParent(String parentId) {
		ArrayList<LectureHallFolderBean> list = new ArrayList<>();
		// Returns an empty list when there are no folders or none match; parentId must be non-null
		// whenever folders is non-empty, since equals is called on it.
		if (folders != null && folders.size() > 0) {
			for (LectureHallFolderBean item : folders) {
				if (parentId.equals(item.getParentid())) {
					list.add(item);
				}
			}
		}
		return list;
	}

	@Override
	protected void initPage() {
		// A fetch already started and not yet finished blocks another one.
		if (loading) {
			return;
		}
		// With no connection nothing is fetched; only the pull animation is ended.
		if (NetworkUtil.isConnected(activityContext)) {
			loading = true;
			new UrlFetchTask(activityContext, new BeginSuccessListener() {
				@Override
				public void onBegin() {
					// The refresh animation ends as soon as the request begins, before the
					// response arrives.
					finishRefresh();
					hasData = false;
				}

				@Override
				public void onSuccess(String result) {
					finishRefresh();
					LectureHallActivity.this.onDataLoaded(result);
				}

			}).execute(ApiUrls.classroomGroupListUrl);
		} else {
			finishRefresh();
		}
	}

	/**
	 * Ends the pull-to-refresh animation and releases the loading guard; every path out of
	 * initPage calls it.
	 */
	public void finishRefresh() {
		loading = false;
		refreshLayout.onRefreshComplete();
	}

	/**
	 * Skipped when activityContext is null. A null or empty list leaves the grid as it was and
	 * only clears hasData.
	 */
	public void showFolders(ArrayList<LectureHallFolderBean> list) {
		if (activityContext != null) {
			if (list == null || list.size() <= 0) {
				hasData = false;
			} else {
				if (mode == MODE_FIRST) {
					gridAdapter.setData(list);
				} else {
					gridAdapter.addData(list);
				}
				hasData = true;
			}
		}
	}

	@Override
	public void initViews() {
		imageLoader = ImageLoader.getInstance();
		displayOptions = ImageOptionsUtil.defaultOptions();

		// Starting at "all" means the first load shows every folder and highlights the tab whose
		// id is "all".
		selectedType = "all";
	}

	/**
	 * Assumes every child of tabLayout is a TextView, which holds because onDataLoaded adds only
	 * TextViews.
	 */
	public void updateTabs(int selectedIndex) {
		this.selectedIndex = selectedIndex;
		if (tabLayout != null) {
			int childCount = tabLayout.getChildCount();
			for (int i = 0; i < childCount; i++) {
				TextView mTextView = (TextView) tabLayout.getChildAt(i);
				mTextView.setBackgroundResource(this.selectedIndex == i ? R.drawable.ie : R.drawable.he);
				mTextView.setTextColor(ContextCompat.getColor(activityContext, (this.selectedIndex == i ? R.color.j2 : R.color.L)));
			}
		}
	}

	public void onDataLoaded(String result) {
		// A response that parses to null leaves every section as it was.
		lectureHall = JsonParser2.parseLectureHallBean(result);
		if (lectureHall != null) {
			historyList = lectureHall.getHistorys();
			List<HomeBean> hottList = lectureHall.getHottest();

			parentList = lectureHall.getParents(); // 上级分类
			folders = lectureHall.getTypes(); // 课程分类

			if (mode == MODE_FIRST) {
				XLog.i("要渲染的广告位: %s", "classroom_ads");

				// 课堂 –首屏焦点图
				Map<String, Object> placeholders = new HashMap<>();
				placeholders.put("placeKey", "classroom_ads");
				// The response is handed to applyBanner, which shows or hides the banner.
				ApiCommands.executeMapi("500101", placeholders,
						false, 600000L, true, false, (data, params) -> applyBanner(data, params), null, null);


				if (historyList != null && historyList.size() > 0) {
					historyContainer.setVisibility(View.VISIBLE);
					// 观看历史
					historyAdapter.setData(historyList);
				} else {
					historyContainer.setVisibility(View.GONE);
				}

				if (hottList != null && !hottList.isEmpty()) {
					// 最热课程
					hottestContainer.setVisibility(View.VISIBLE);
					hottestAdapter.setData(hottList);

				} else {
					hottestContainer.setVisibility(View.GONE);
				}

				// Cleared before rebuilding so a refresh does not append a second set of tabs.
				tabLayout.removeAllViews(); // 首先清除全部

				if (parentList != null && parentList.size() > 0) {
					tabLayout.setVisibility(View.VISIBLE);
					for (int i = 0; i < parentList.size(); i++) {
						String name = parentList.get(i).getName();
						String id = parentList.get(i).getId();

						FlexboxLayout.LayoutParams headParams = new FlexboxLayout.LayoutParams(
								ViewGroup.LayoutParams.WRAP_CONTENT, DensityUtil.dip2px(activityContext, 30.0F));
						headParams.setMargins(0, 0, 0, DensityUtil.dip2px(activityContext, 10.0F));
						headParams.setFlexBasisPercent(0.23f);

						TextView textView = new TextView(activityContext);
						textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);

						// 判断默认选中分类
						textView.setTextColor(ContextCompat.getColor(activityContext, id.equals(selectedType) ? R.color.j2
								: R.color.Z));
						textView.setBackgroundResource(
								id.equals(selectedType) ? R.drawable.ie : R.drawable.he);
						textView.setGravity(Gravity.CENTER);
						textView.setText(name);
						textView.setLayoutParams(headParams);
						// Copied into a local that is never reassigned so the click listener can
						// capture it.
						int finalIndex = i;
						textView.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								// "offline" only opens another screen, so it leaves the current
								// selection and highlight as they were.
								if (!"offline".equals(id)) {
									LectureHallActivity.setSelectedType(LectureHallActivity.this, id);
									updateTabs(finalIndex);
								}
								if ("all".equals(id)) {
									getGridAdapter(LectureHallActivity.this).setData(getFolders(LectureHallActivity.this));
								} else if ("offline".equals(id)) {
									// 跳转线下活动
									Intent intent = new Intent(activityContext, OfflineActivity.class);
									startActivity(intent);
								} else {
									getGridAdapter(LectureHallActivity.this).setData(getFoldersByParent(id));
								}
							}
						});

						tabLayout.addView(textView); // 将tab添加到容器
					}
				} else {
					tabLayout.setVisibility(View.GONE);
				}
			}

			// The grid follows the current selection after each load; "offline" and an empty
			// selection both show every folder.
			if (!TextUtils.isEmpty(selectedType)) {
				if ("all".equals(selectedType) || "offline".equals(selectedType)) {
					showFolders(folders);
				} else {
					showFolders(getFoldersByParent(selectedType));
				}
			} else {
				showFolders(folders);
			}
		}
	}

	@Override
	public void initData() {
		// 观看历史点击事件
		historyAdapter.setOnItemClickListener(item -> openHistoryItem(item));

		// 最热门课程点击事件
		hottestAdapter.setOnItemClickListener(item -> openHottestItem(item));

		// 课程点击事件
		gridAdapter.setOnItemClickListener(item -> openCourseList(item));

		// Only a pull from the top triggers a refresh.
		refreshLayout.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
		refreshLayout.setOnRefreshListener(e -> onRefresh(e));
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.setTitleBarSimple(true, "大讲堂", false, false);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.Y);
	}

	@Override
	public void onPause() {
		super.onPause();
		// Auto-scroll runs only while the activity is in the foreground; onResume starts it again.
		banner.stopAutoScroll();
	}

	@Override
	public void onResume() {
		super.onResume();
		banner.startAutoScroll();
	}

	@Override
	public void setListeners() {

		// Finds every view and creates the adapters; the other lifecycle methods rely on these
		// fields being set.
		refreshLayout = (PullToRefreshScrollView) findViewById(R.id.Al);
		scrollView = (ScrollView) findViewById(R.id.Wq);

		// 初始化广告banner
		banner = findViewById(R.id.T);

		// 历史记录
		RecyclerView historyView = (RecyclerView) findViewById(R.id.bm);
		historyContainer = findViewById(R.id.En);
		LinearLayoutManager layoutManager1 = new LinearLayoutManager(activityContext);
		layoutManager1.setOrientation(LinearLayoutManager.HORIZONTAL);
		historyView.setLayoutManager(layoutManager1);
		historyAdapter = new LectureHallHistoryAdapter(activityContext);
		historyView.setAdapter(historyAdapter);

		// 最热课程
		hottestContainer = findViewById(R.id.In);
		RecyclerView topGridView = (RecyclerView) findViewById(R.id.Qq);
		LinearLayoutManager layoutManagerg = new LinearLayoutManager(activityContext);
		layoutManagerg.setOrientation(LinearLayoutManager.HORIZONTAL);
		topGridView.setLayoutManager(layoutManagerg);
		hottestAdapter = new LectureHallHottestAdapter(activityContext);
		topGridView.setAdapter(hottestAdapter);

		tabLayout = (FlexboxLayout) findViewById(R.id.K5);

		gridView = findViewById(R.id.cm);
		gridAdapter = new LectureHallGridAdapter(activityContext);
		// Two folders per row.
		GridLayoutManager layoutManager = new GridLayoutManager(activityContext, 2);
		gridView.setLayoutManager(layoutManager);
		RecyclerView.ItemDecoration itemDecoration = new GridDividerItemDecoration(activityContext);
		gridView.addItemDecoration(itemDecoration);
		gridView.setAdapter(gridAdapter);
		// The grid sits inside the outer ScrollView, so it scrolls with the page instead of on its
		// own.
		gridView.setNestedScrollingEnabled(false);
	}
}
