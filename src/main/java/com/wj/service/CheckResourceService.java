/*
 * Refreshes the forum resources each time an intent arrives, doing the work on the main thread.
 * fetchSettings records the "showUI" flag, starts a UrlFetchTask for the settings whose result
 * ResourceCallback passes to handleSettings, and requests the "splash_banner" placements. A
 * settings response is cached under "setting", starts EmotionDownLoadService, and runs the
 * forum-list check, which ends in finishLoading. finishLoading rebuilds the credit-exchange data
 * in AppPaths static fields from the cached settings and, if asked, broadcasts the result. The
 * placement response is hashed into a version string and handed to AdDownService. Versions are
 * kept in UserSession under keys prefixed with ApiUrls.baseUrl.
 */
package com.wj.service;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import json.JsonUtil;
import data.PostBeanStore;

import cn.dorvalio.app.util.ApiCommands;
import cn.dorvalio.app.util.PropertyUtils;

import com.elvishew.xlog.XLog;
import com.wj.bean.ExchangeCreditBean;
import com.wj.interfac.BeginSuccessListener;
import com.wj.taskload.UrlFetchTask;
import com.bramerel.util.AppPaths;
import com.bramerel.util.CacheManager;
import com.bramerel.util.JsonUtils;
import com.bramerel.util.TextUtil;
import com.bramerel.util.UserSession;

import app.net.ApiUrls;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CheckResourceService extends IntentService {
	private Context appContext;

	public CheckResourceService() {
		super("检查APK资源服务");
	}

	/**
	 * A static package-level entry point, so that ResourceCallback in the same package can reach
	 * the private handleSettings.
	 */
	static void applySettings(CheckResourceService service, HashMap<String, String> forumSet, String result) {
		service.handleSettings(forumSet, result);
	}

	// 处理获取的论坛设置数据
	private void handleSettings(HashMap<String, String> forumSet, String result) {
		// Both versions are compared later with compareVersion, so "10" counts as newer than "9".
		String smileyVersion = forumSet.get("smiley");
		// The settings object must be cached before checkForumsUpdate runs, because that call can
		// reach finishLoading at once, and loadExchangeSettings reads "setting" back from the
		// cache.
		String allForumVersion = forumSet.get("allforums");
		// 缓存论坛设置（积分兑换等）
		CacheManager.getInstance(appContext).put("setting",
				JsonUtil.getJsonObject("setting", JsonUtil.parseObject(result)).toString());
		// 表情版本变更？
		checkSmileyUpdate(smileyVersion);
		// 检查论坛列表更新
		checkForumsUpdate(allForumVersion);
	}

	// 从缓存的设置中初始化积分兑换数据
	private void loadExchangeSettings() {
		// The three static lists are cleared first, so calling this again rebuilds them rather
		// than appending duplicates.
		AppPaths.exchangeInCredits.clear();
		AppPaths.exchangeOutCredits.clear();
		AppPaths.allCredits.clear();

		JSONObject APP_SETTINGSJOson = CacheManager.getInstance(
				appContext).getJsonObject("setting");
		AppPaths.creditRatio = JsonUtil.getInt("ratio", APP_SETTINGSJOson);
		AppPaths.maxCredits = JsonUtil.getInt("ec_maxcredits",
				APP_SETTINGSJOson);
		AppPaths.minCredits = JsonUtil.getInt("ec_mincredits",
				APP_SETTINGSJOson);
		AppPaths.creditsTrans = JsonUtil.getString("creditstrans",
				APP_SETTINGSJOson);
		JSONObject excahgeJson = JsonUtil.getJsonObject("exchange",
				APP_SETTINGSJOson);
		AppPaths.toCredits = JsonUtil.getString("tocredits", excahgeJson);
		AppPaths.fromCredits = JsonUtil.getString("fromcredits", excahgeJson);
		JSONArray exchangeArrays = JsonUtil.getJsonArray(
				"extcredits", APP_SETTINGSJOson);
		// Each extcredits entry becomes one bean. It goes into the in list when allowexchangein is
		// 1 and into the out list when allowexchangeout is 1, so it can be in both.
		for (int index = 0; index < exchangeArrays.length(); index++) {
			try {
				JSONObject tempjson = exchangeArrays.getJSONObject(index);
				ExchangeCreditBean temp = new ExchangeCreditBean();
				temp.setImg(JsonUtil.getString("img", tempjson));
				String title = JsonUtil.getString("title", tempjson);
				temp.setTitle(title);
				temp.setUnit(JsonUtil.getString("unit", tempjson));
				temp.setRatio(JsonUtil.getDecimal("ratio", tempjson));
				temp.setShowinthread(JsonUtil.getString("showinthread",
						tempjson));
				temp.setExchangetype(JsonUtil.getString("exchangetype",
						tempjson));
				String creditid = JsonUtil.getString("creditid",
						tempjson);
				temp.setCreditid(creditid);
				// The title shown for creditstrans comes from the entry whose creditid matches it.
				if (AppPaths.creditsTrans.equals(creditid)) {
					AppPaths.creditsTransTitle = title;
				}
				int to = JsonUtil.getInt("allowexchangein",
						tempjson);
				int from = JsonUtil.getInt("allowexchangeout",
						tempjson);
				temp.setAllowexchangein(to);
				temp.setAllowexchangeout(from);
				if (to == 1) {
					AppPaths.exchangeInCredits.add(temp);
				}
				if (from == 1) {
					AppPaths.exchangeOutCredits.add(temp);
				}
				// Both lists are scanned again for every entry, and the first bean whose creditid
				// matches toCredits or fromCredits wins.
				for (ExchangeCreditBean item : AppPaths.exchangeInCredits) {
					if (AppPaths.toCredits.equals(item
							.getCreditid())) {
						AppPaths.toCreditBean = item;
						break;
					}
				}
				for (ExchangeCreditBean item : AppPaths.exchangeOutCredits) {
					if (AppPaths.fromCredits.equals(item
							.getCreditid())) {
						AppPaths.fromCreditBean = item;
						break;
					}
				}
				// Only adds the bean when the list holds no bean that equals it.
				if (!AppPaths.allCredits.contains(temp))
					AppPaths.allCredits.add(temp);
				// Recomputed on every entry; it is final once both beans are matched. For example, a from
				// ratio of 2 and a to ratio of 0.5 gives 4.
				AppPaths.exchangeRatio = AppPaths.fromCreditBean
						.getRatio() / AppPaths.toCreditBean.getRatio();
			} catch (JSONException e) {
				// A JSONException skips that one entry and the loop goes on with the next.
				e.printStackTrace();
			}
		}
	}
	/**
	 * Bound to the main looper, so posted work runs on the UI thread and not on the IntentService
	 * worker.
	 */
	private final Handler mainHandler = new Handler(Looper.getMainLooper());

    /**
     * Overwritten by each fetchSettings call and read in finishLoading, so the latest intent
     * decides whether a broadcast is sent.
     */
    private boolean showLoading;

	private void fetchSettings(final Intent intent) {
		showLoading = intent.getBooleanExtra("showUI", false);

		// The callback holds this service, so a response reaches handleSettings and a start event
		// reaches checkForumsUpdate("").
		UrlFetchTask ft = new UrlFetchTask(appContext,
				new ResourceCallback(this));
		ft.execute(ApiUrls.miscOperatorUrl
				+ "ads-ckupdate-setting&version=11");

		// The placement request runs on its own alongside the settings fetch, and neither waits
		// for the other.
		requestSplashBanner();
	}

	/**
	 * 处理返回的广告位数据
	 */
	private void onPlacementsLoaded(Object resultObj, Map extra) {
		// The placement list is turned back into JSON and digested, so any change in its content
		// gives a new version string and makes AdDownService rebuild every ad. Any exception is
		// only logged, and then AdDownService is not started.
		try {
			List<Map<String, Object>> data = (List<Map<String, Object>>) PropertyUtils
					.getProperty(resultObj, "placementList");
			String content = JsonUtils.toJsonList(data);
			String imageStr = TextUtil.digest(content);
			startAdDownload(content, imageStr);
		} catch (Exception e) {
			XLog.e("请求更新开屏图广告位数据出错", e);
		}

	}

	private void requestSplashBanner() {
		XLog.i("要渲染的广告位: %s", "splash_banner");
		// 请求广告更新
		Map<String, Object> reqVars = new HashMap<>();
		reqVars.put("placeKey", "splash_banner");
		ApiCommands.executeMapi("500101", reqVars, false, 10 * 60000L,
                true, false, this::onPlacementsLoaded, null, null);
	}

	// 完成资源加载
	public void finishLoading(boolean success) {
		// Exchange data is reloaded whether or not the forum fetch succeeded; only the broadcast
		// carries the success flag.
		loadExchangeSettings();
		if (showLoading) {
			Intent intent = new Intent("action_area_change_complete");
            // setPackage keeps the broadcast inside this app's own package.
            intent.setPackage(this.getPackageName());
			intent.putExtra("loadingSuccess", success);
			sendBroadcast(intent);
		}
	}

	/**
	 * 启动广告下载服务，广告版本变更时传入新的广告数据
	 */
	public void startAdDownload(String result, String adsVersion) {
		// When no version is stored, equals returns false and the extras are added, so the first
		// run always downloads.
		String adsLocal = UserSession.getString(ApiUrls.baseUrl + "ads");
		Intent adDown = new Intent(appContext, AdDownService.class);
		if (!adsVersion.equals(adsLocal)) { // 广告变更
			adDown.putExtra("result", result);
			adDown.putExtra("ads", adsVersion);
		}
		// The service starts even when there are no extras; AdDownService then takes its path that
		// re-downloads missing images.
		startService(adDown);
	}

	/**
	 * 检查论坛列表更新
	 */
	public void checkForumsUpdate(final String version) {
		// The download is skipped only when the incoming version is not newer and cached forums
		// exist. For example, ResourceCallback passes "" with a stored "12": both count as
		// digits-only and differ in length, so the result is 0 - 2 = -2.
		String cacheVersion = UserSession.getString(ApiUrls.baseUrl
				+ "allforums");
		String forums = PostBeanStore.getAllForums(appContext);
		if (compareVersion(version, cacheVersion) <= 0 && !TextUtils.isEmpty(forums)) {
			finishLoading(true);
		} else {
			UrlFetchTask ft = new UrlFetchTask(appContext,
					new BeginSuccessListener() {
						@Override
						public void onBegin() {
							finishLoading(false);
						}

						@Override
						public void onSuccess(String result) {
							// 保存论坛更新包内容
							CacheManager.getInstance(appContext).putString(
									ApiUrls.baseUrl
                                            + "allForum",
									result);
							// The version is stored only after the content has been cached, so a
							// failed fetch keeps the old version and the next check tries again.
							UserSession.putString(ApiUrls.baseUrl
									+ "allforums", version);
							finishLoading(true);

						}
					});
			ft.execute(ApiUrls.allForumUrl);
		}
	}

	/**
	 * 检查表情更新
	 */
	public void checkSmileyUpdate(String smileyVersion) {
		// EmotionDownLoadService is always started. The "smiley" extra, added only for a newer
		// version, is what makes it fetch a new list; without it, that service loads its local
		// files.
		String smileyLocal = UserSession.getString(ApiUrls.baseUrl
				+ "smiley");
		Intent smileyDown = new Intent(appContext, EmotionDownLoadService.class);

		if (compareVersion(smileyVersion, smileyLocal) > 0) { // 表情变更
			smileyDown.putExtra("smiley", smileyVersion);
		}
		startService(smileyDown);
	}

	/**
	 * Strings of different lengths that are both digits only are ordered by length, so "123" beats
	 * "99" by 1. Anything else uses String.compareTo, so "12" against "10" gives '2' - '0' = 2.
	 */
	private static int compareVersion(String a, String b) {
		if (a.length() != b.length() && TextUtils.isDigitsOnly(a) && TextUtils.isDigitsOnly(b)) {
			return a.length() - b.length();
		}
		return a.compareTo(b);
	}

	@Override
	public void onCreate() {
		super.onCreate();
		// Set after super.onCreate and before any intent is handled; every fetch task and cache
		// call uses the application context.
		appContext = this.getApplicationContext();
	}

	/**
	 * The worker thread only posts fetchSettings to the main thread and returns at once, so the
	 * tasks are created, and their callbacks run, on the main looper.
	 */
	@Override
	protected void onHandleIntent(final Intent intent) {
		// 主线程处理
		mainHandler.post(() -> fetchSettings(intent));
	}

}
