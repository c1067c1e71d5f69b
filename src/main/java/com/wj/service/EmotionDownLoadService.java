/*
 * Keeps the smiley emoticons in step with the server. With a "smiley" version extra and a network
 * connection, it fetches the list with a cookie GET, replaces every row in EmotionDao, and stores
 * the version only if the insert succeeds. Without the extra, it decodes each file in the cache
 * directory into EmotionHelper.bitmapCache. Then, when connected, it downloads every URL in the
 * DAO and after that any URL whose file is still missing. initStorage must run first in each
 * intent, because it sets the context, the DAO and the cache directory that every other method
 * uses.
 */
package com.wj.service;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;
import android.text.TextUtils;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.SyncHttpClient;
import com.wj.activity.message.chatview.EmotionHelper;
import com.wj.bean.Emotion;
import com.wj.dao.EmotionDao;
import com.bramerel.util.AppPaths;
import com.bramerel.util.ConfigUtil;
import com.bramerel.util.HttpUtil;
import com.bramerel.util.JsonParser2;
import com.bramerel.util.NetworkUtil;
import com.bramerel.util.UserSession;

import cz.msebera.android.httpclient.Header;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Set;

import media.VideoMediaHelper;

import app.net.ApiUrls;

/**
 * 表情下载服务：获取表情列表写入数据库，并下载表情文件到本地
 */
public class EmotionDownLoadService extends IntentService {

	/**
	 * Built once when the class loads, from the domain as it stands at that moment.
	 */
	public static final String smileyUrl = ApiUrls.domain
			+ "/api/mobile/index.php?module=smiley";
	public final static String emotionDir = AppPaths.rootDir
			+ File.separator + "emotions";// 表情保存目录
	/**
	 * Recreated by initStorage for each intent; files are named by the last path segment of their
	 * URL.
	 */
	private File cacheDir;

	private EmotionDao emotionDao;
	private Context appContext;

	public EmotionDownLoadService() {
		super("表情下载服务");
	}

	// 解析表情并生成表情缓存
	private void cacheEmotion(String path) {
		// Each image is scaled to a 20dp square and keyed by its absolute path; any decode failure
		// is swallowed, so an unreadable file is left out of the cache.
		try {
			Bitmap bmp = decodeScaledBitmap(path, ConfigUtil.dip2px(appContext, 20.0F), ConfigUtil.dip2px(appContext, 20.0F));
			EmotionHelper.bitmapCache.put(path, bmp);
		} catch (Exception e) {
		}
	}

	/**
	 * The first decode reads only the size. The sample factor is the larger of the two rounded-up
	 * ratios, and it is applied only when both ratios exceed 1. For 200x100 into 40x40 the ratios
	 * are 5 and 3, so it samples by 5; for 100x30 they are 3 and 1, so there is no sampling. The
	 * final resize ignores the aspect ratio.
	 */
	public static Bitmap decodeScaledBitmap(String pathName, int dstWidth,
			int dstHeight) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(pathName, options);
		int widthScale = (int) Math.ceil(options.outWidth / (float) dstWidth);
		int heightScale = (int) Math
				.ceil(options.outHeight / (float) dstHeight);

		if (widthScale > 1 && heightScale > 1) {
			if (widthScale > heightScale) {
				options.inSampleSize = widthScale;
			} else {
				options.inSampleSize = heightScale;
			}
		}
		options.inJustDecodeBounds = false;

		Bitmap srcBitmap = BitmapFactory.decodeFile(pathName, options);
		Bitmap scaledBmp = Bitmap.createScaledBitmap(srcBitmap, dstWidth,
				dstHeight, true);
		// 缩放完成
		return scaledBmp;
	}

	/**
	 * 初始化存储资源
	 */
	private void initStorage() {
		// mkdirs runs only when the directory is absent.
		appContext = this.getApplicationContext();
		emotionDao = new EmotionDao(appContext);
		cacheDir = VideoMediaHelper.getCacheSubDir(appContext,
				"demoapp_emotions");
		if (!cacheDir.exists()) {
			cacheDir.mkdirs();
		}
	}

	/**
	 * 下载缺失的本地表情
	 */
	private void downloadMissingEmotions() {
		// 解析并保存表情内容到缓存
		LinkedHashMap<String, String> emotionUrlMap = emotionDao.getEmotionUrlMap();
		EmotionHelper.addEmotionsFromDirectory(emotionUrlMap,
				cacheDir.getAbsolutePath());
		Set<String> keys = emotionUrlMap.keySet();
		for (String key : keys) {
			String url = emotionUrlMap.get(key);
			// The local name is the last segment of the URL, for example "a/b/c.gif" becomes
			// "c.gif", the same rule downloadEmotion uses, so a file present under that name
			// counts as downloaded.
			String[] dirs = url.split("/");
			File file = new File(cacheDir.getAbsolutePath() + "/"
					+ dirs[dirs.length - 1]);
			if (!file.exists()) { // 本地不存在该表情
				downloadEmotion(url);
			}
		}

	}

	/**
	 * 下载表情包至本地
	 * 
	 * @param url
	 *            表情的网络路径
	 */
	public void downloadEmotion(final String url) {

		// SyncHttpClient finishes the request and runs the handler on the calling worker thread
		// before get returns, so downloads run one after another.
		AsyncHttpClient syncHttpClient = new SyncHttpClient();
		// A URL without "/" gives lastIndexOf -1, so the whole URL becomes the file name.
		String filename = url.substring(url.lastIndexOf("/") + 1);
		final File target = new File(cacheDir.getAbsolutePath(), filename);
		syncHttpClient.get(url, new AsyncHttpResponseHandler() {

			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] responseBody,
                                  Throwable error) {
				// A failure only logs, so the file stays missing and downloadMissingEmotions tries
				// it once more in the same run.
				error.printStackTrace();
			}

			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
				try {
					OutputStream output = new FileOutputStream(target);
					output.write(responseBody);
					output.close();
					// The state is set to 1 only after the bytes are written and the stream
					// closed; a write exception leaves it as it was.
					emotionDao.updateState(url, 1);
					cacheEmotion(target.getAbsolutePath());
				} catch (FileNotFoundException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}

		});

	}

	/**
	 * 下载全部表情包
	 */
	public void downloadAllEmotions() {
		// Downloads only while external storage is mounted, and fetches every URL even when its
		// file already exists, overwriting it.
		ArrayList<String> embs = emotionDao
				.getEmotionUrls();
		if (android.os.Environment.MEDIA_MOUNTED.equals(Environment
				.getExternalStorageState())) {
			for (String path : embs) {
				downloadEmotion(path);
			}
		}
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		initStorage();
		String smileyVersion = intent.getStringExtra("smiley");
		// 消息中有最新的表情版本，则从远程下载
		if (!TextUtils.isEmpty(smileyVersion)) {
			// 获取表情列表
			String resultString;
			// When offline the list is treated as empty, the DAO is left alone and no version is
			// saved, so the next settings check still sees a newer version and asks again.
			if (NetworkUtil.isConnected(appContext)) {
				resultString = HttpUtil.getWithCookie(EmotionDownLoadService.smileyUrl, appContext);
			} else {
				resultString = null;
			}
			if (!TextUtils.isEmpty(resultString)) {
				// 删除所有记录
				List<Emotion> emotionList = JsonParser2
						.parseEmotions(resultString);
				// All rows are deleted before the insert; if insertAll fails, the table may not
				// hold the full new list and the version stays unsaved.
				emotionDao.deleteAll();
				if (emotionDao.insertAll(emotionList))// 写入本地
					UserSession.putString(ApiUrls.baseUrl
							+ "smiley", smileyVersion);
			}

		} else { // 消息中无表情版本，则从本地缓存中获取并解析
			// listFiles returns null when the directory cannot be read, and then nothing is
			// cached.
			File[] fs = cacheDir.listFiles();
			if (fs != null && fs.length > 0) {
				for (int i = 0; i < fs.length; i++) {
					cacheEmotion(fs[i].getAbsolutePath());
				}
			}
		}
		// 获取所有的表情包
		if (NetworkUtil.isConnected(appContext)) {// 有网络时
			// Full download first, then the pass for missing files, which picks up any file the
			// first pass failed to fetch.
			downloadAllEmotions();
			downloadMissingEmotions();
		}
	}

}
