/*
 * Keeps the splash advert images on disk in step with the server on the IntentService worker
 * thread. When the intent carries a "result" JSON list of placements, it builds one AdvertBean per
 * placement that has a first material URL, empties the ads directory, downloads each thumbnail,
 * and stores the list and the version under the UserSession keys baseUrl+"adsContent" and
 * baseUrl+"ads". Without "result" it reloads the stored list, clears every downloaded flag if the
 * ads directory is empty, fetches the thumbnails still marked as not downloaded, and saves the
 * flags back.
 */
package com.wj.service;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.text.TextUtils;

import cn.dorvalio.app.util.PropertyUtils;

import app.net.ApiUrls;

import com.wj.bean.AdvertBean;
import com.wj.db.DbCallback;
import com.bramerel.util.AppPaths;
import com.bramerel.util.HttpUtil;
import com.bramerel.util.ImageSaver;
import com.bramerel.util.JsonUtils;
import com.bramerel.util.UserSession;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class AdDownService extends IntentService implements DbCallback {

    /**
     * Set to "ads" in onCreate, so it is null until the service has been created; countCachedAds
     * and onHandleIntent both resolve it under AppPaths.rootDir.
     */
    private String adsDir;


    /**
     * The name passed to IntentService is the name given to its worker thread.
     */
    public AdDownService() {
        super("downAdvert");
    }

    private Context appContext;

    /**
     * 下载并保存广告图片
     */
    public void downloadThumb(Context ctx, AdvertBean ad) {
        // A failed download returns null and leaves the downloaded flag as it was, so the else
        // branch of onHandleIntent retries that ad on its next run.
        Bitmap bmp = HttpUtil.downloadBitmap(ctx, ad.getThumb());

        if (bmp != null) {
            // The name depends only on the thumb URL, for example a hashCode of -123 gives
            // "123.png", so downloading the same URL again reuses one file name.
            String filename = Math.abs(ad.getThumb().hashCode()) + ".png";
            if (ImageSaver.saveBitmap(ctx, bmp, filename))
                ad.setDownloaded(true);
        }
    }


    /**
     * Creates the root directory first when it is absent, then counts the entries in the ads
     * subdirectory; onHandleIntent treats a count of zero as "all images lost".
     */
    public int countCachedAds() {
        final File storageDir = new File(AppPaths.rootDir);
        // 若目录不存在，创建之
        if (!storageDir.exists()) {
            storageDir.mkdirs();
        }
        return ImageSaver.listFiles(AppPaths.rootDir + File.separator + adsDir).size();
    }

    @Override
    public void onCreate() {
        // Both fields are set before onHandleIntent can run, because the worker thread starts
        // handling intents only after onCreate.
        appContext = this.getApplicationContext();
        adsDir = "ads";
        super.onCreate();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        // CheckResourceService.startAdDownload adds these extras only when the placement digest
        // differs from the stored one, so an absent "result" means the ads have not changed.
        String adResult = intent.getStringExtra("result");
        String adsVersion = intent.getStringExtra("ads");
        List<AdvertBean> adList;
        if (!TextUtils.isEmpty(adResult)) {
            adList = new ArrayList<AdvertBean>();
            List<Map<String, Object>> data = (List<Map<String, Object>>) JsonUtils
                    .fromJsonMapList(adResult);
            for (Map<String, Object> d : data) {
                // Missing keys fall back to these defaults: id 0L, objectType 0, link "".
                Long pid = PropertyUtils.getPropertyAs(d,
                        "id", Long.class, 0L);
                Integer objectType = PropertyUtils
                        .getPropertyAs(d, "objectType",
                                Integer.class, 0);
                String adLink = PropertyUtils.getPropertyAs(d,
                        "link", String.class, "");
                AdvertBean ad = new AdvertBean();
                ad.setUrl(adLink);
                ad.setPlacementId(pid);
                // 额外元数据：帖子ID
                if (objectType == 35) {
                    Integer tid = PropertyUtils.getPropertyAs(d,
                            "objectId", Integer.class, 0);
                    if (tid > 0)
                        ad.setTid(tid.toString());
                }
                // 素材
                List<Map<String, Object>> materials = (List<Map<String, Object>>) PropertyUtils
                        .getProperty(d, "materialList");
                // Placements with no materials, or with an empty URL on the first material, are
                // dropped entirely, so adList can be shorter than data.
                if (materials != null && !materials.isEmpty()) {
                    // 只处理第1个素材
                    String materialUrl = PropertyUtils.getPropertyAs(
                            materials.get(0), "materialUrl",
                            String.class, "");
                    if (!materialUrl.isEmpty()) {
                        ad.setThumb(materialUrl);
                        adList.add(ad);
                    }
                }
            }
            // An existing directory is emptied and the stored list is blanked before any download,
            // so if the run stops early no old list points at deleted images.
            final File storageDir = new File(AppPaths.rootDir + File.separator + adsDir);
            // 若目录不存在，创建之
            if (!storageDir.exists()) {
                storageDir.mkdirs();
            } else { // 清空广告图片文件
                ImageSaver.deleteFiles(AppPaths.rootDir + File.separator + adsDir);
                UserSession.putString(ApiUrls.baseUrl
                        + "adsContent", "");
            }
            // 下载图片
            for (AdvertBean ad : adList) {
                downloadThumb(appContext, ad);
            }
            // Saved after the download loop so that the downloaded flags set by downloadThumb are
            // kept; the version is written last.
            UserSession.putString(ApiUrls.baseUrl + "adsContent",
                    JsonUtils.toJsonList(adList));

            UserSession.putString(ApiUrls.baseUrl + "ads", adsVersion); // 保存广告版本号
        } else { // 自动重新下载被删除的广告图片
            // A missing key, or JSON that parses to null, leaves an empty list, and the loops
            // below then do nothing.
            String adsJson = UserSession.getString(ApiUrls.baseUrl
                    + "adsContent");
            if (adsJson != null) {
                adList = JsonUtils.fromJsonList(adsJson, AdvertBean.class);
            } else {
                adList = null;
            }
            if (adList == null)
                adList = new ArrayList<AdvertBean>();
            // 检查广告图片目录下的文件数
            if (countCachedAds() == 0) {
                // 数量为零则清空下载标记
                for (AdvertBean ad : adList) {
                    // If the directory was emptied from outside, resetting every flag makes the
                    // loop below download every ad again.
                    ad.setDownloaded(false);
                }
            }
            // 找出未下载的广告
            for (AdvertBean ad : adList) {
                if (!ad.isDownloaded())
                    downloadThumb(appContext, ad);
            }
            // Writes the list back so that ads downloaded in this run are not fetched again next
            // time.
            UserSession.putString(ApiUrls.baseUrl + "adsContent",

                    JsonUtils.toJsonList(adList)); // 更新下载标记
        }

    }

}
