/*
 * Runs the launch-time resource check and checks what it leaves cached. The welcome screen is
 * opened and its privacy dialog accepted, then CheckResourceService runs and fills in the forum
 * list and credit settings. It starts EmotionDownLoadService with the new smiley version, whose
 * emoticons are then stored and downloaded. It also asks the Flutter side for splash-ad
 * placements, and the answer reaches AdDownService, which stores the ad picture and its
 * description. Each stage is waited on, because the services work off the main thread.
 */
package com.wj.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.Intent;
import android.text.Spannable;
import android.text.style.ImageSpan;

import com.bramerel.util.AppPaths;
import com.bramerel.util.UserSession;
import com.wj.activity.common.WelcomeActivity;
import com.wj.activity.message.chatview.EmotionHelper;
import com.wj.adapter.EmotionGridViewAdapter;

import java.io.File;
import java.util.Collections;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import app.net.ApiUrls;
import data.PostBeanStore;
import res.R;
import testsupport.AppTest;
import testsupport.FlutterSide;
import testsupport.Services;
import testsupport.Waits;

@RunWith(RobolectricTestRunner.class)
public class CheckResourceServiceTest extends AppTest {

    @Test
    public void theLaunchCheckCachesSettingsForumsEmotionsAndTheSplashAd() {
        Context app = RuntimeEnvironment.getApplication();
        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        Robolectric.buildActivity(WelcomeActivity.class, launch).setup();
        // The privacy dialog must be accepted before the service runs, just as the app does on
        // first launch.
        ShadowDialog.getLatestDialog().findViewById(R.id.agree_button).performClick();
        Services.run(CheckResourceService.class);

        // settings and the board list
        Waits.until(() -> !PostBeanStore.getAllForums(app).isEmpty());
        assertEquals("综合讨论", PostBeanStore.getByFid("2", app).getSname());
        assertEquals("金币", AppPaths.creditsTransTitle);
        assertTrue(AppPaths.exchangeRatio > 0);

        // emotions: the new smiley version is fetched, stored and its pictures downloaded
        assertEquals("1", Services.started(EmotionDownLoadService.class).getStringExtra("smiley"));
        Services.run(EmotionDownLoadService.class);
        Waits.until(() -> "1".equals(UserSession.getString(ApiUrls.baseUrl + "smiley")));
        // The adapter is used only to resolve the local file path of :smile:.
        EmotionGridViewAdapter emotions = new EmotionGridViewAdapter(app, Collections.singletonList(":smile:"), 0);
        Waits.until(() -> {
            // The emoticon counts as installed once the text turns :smile: into exactly one
            // ImageSpan.
            Spannable shown = EmotionHelper.buildSpannable(app, "你好:smile:");
            return shown.getSpans(0, shown.length(), ImageSpan.class).length == 1;
        });
        Waits.until(() -> new File(emotions.getImageUri(":smile:")).isFile());

        // splash ad: the placements asked of the Flutter side are handed to AdDownService
        Waits.until(() -> FlutterSide.mapiRequested("500101"));
        String picture = ApiUrls.baseUrl + "/data/smiley/2.png";
        FlutterSide.answerMapi("500101", FlutterSide.args("placementList", Collections.singletonList(
                FlutterSide.args("id", 11, "objectType", 35, "objectId", 1, "link", "",
                        "materialList", Collections.singletonList(FlutterSide.args("materialUrl", picture))))));
        Services.run(AdDownService.class);
        // The ad file name is the absolute value of the picture URL's hashCode plus .png, in the
        // ads folder under AppPaths.rootDir.
        File ad = new File(AppPaths.rootDir + File.separator + "ads", Math.abs(picture.hashCode()) + ".png");
        Waits.until(() -> ad.isFile() && UserSession.getString(ApiUrls.baseUrl + "ads").length() > 0);
        String stored = UserSession.getString(ApiUrls.baseUrl + "adsContent");
        // The stored content must carry tid "1", which comes from the placement's objectId 1, and
        // must mark the picture as downloaded.
        assertTrue(stored, stored.contains("\"tid\":\"1\"") && stored.contains("\"downloaded\":true"));
    }
}
