/*
 * Checks the settings screen, which every test opens logged in as the seeded test user through
 * Routes. Logging out must finish the screen with RESULT_LOGOUT, empty the stored auth, broadcast
 * action_logout and send one logout message to FlutterSide. The other rows must clear the image
 * loader's disk cache, open ReplyActivity with fixed ids, lead through About to the agreement
 * page, and share the download link from the recommend screen.
 */
package com.wj.activity.user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.WebView;
import android.widget.TextView;

import com.bramerel.util.UserSession;
import com.nostra13.universalimageloader.cache.disc.DiskCache;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.wj.activity.post.ReplyActivity;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import app.net.ApiUrls;
import res.R;
import testsupport.AppTest;
import testsupport.FlutterSide;
import testsupport.Login;
import testsupport.Routes;
import testsupport.Waits;

@RunWith(RobolectricTestRunner.class)
public class SettingActivityTest extends AppTest {

    private static SettingActivity open() {
        Login.as("test", "123456");
        return Robolectric.buildActivity(SettingActivity.class, Routes.open("setting", null)).setup().get();
    }

    @Test
    public void logoutClearsTheSessionAndTellsTheAppAndFlutter() {
        SettingActivity screen = open();
        screen.findViewById(R.id.layout_logout).performClick();

        // Logout takes effect on the click itself, so everything is checked without waiting.
        assertTrue(screen.isFinishing());
        assertEquals(SettingActivity.RESULT_LOGOUT, shadowOf(screen).getResultCode());
        assertEquals("", UserSession.getAuth());
        List<Intent> sent = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents();
        assertTrue(sent.stream().anyMatch(i -> "action_logout".equals(i.getAction())));
        // Exactly one logout message is expected, so sending it twice per logout would fail here.
        assertEquals(1, FlutterSide.sent("logout").size());
    }

    @Test
    public void theOtherRowsClearTheCacheAndOpenFeedbackAboutAndRecommend() throws Exception {
        SettingActivity screen = open();
        DiskCache images = ImageLoader.getInstance().getDiskCache();
        // 4096 bytes are saved under a made-up URL so that the cache holds a real file for
        // clearing to delete.
        images.save("http://127.0.0.1/a.png", new ByteArrayInputStream(new byte[4096]), null);
        File cached = images.get("http://127.0.0.1/a.png");
        assertTrue(cached.exists());
        screen.findViewById(R.id.layout_clear_cache).performClick();
        assertEquals("清除缓存成功", ShadowToast.getTextOfLatestToast());
        // After clearing, the size label must read 0M and the cached file must be gone from disk.
        assertEquals("0M", ((TextView) screen.findViewById(R.id.tv_cache_size)).getText().toString());
        assertFalse(cached.exists());

        screen.findViewById(R.id.layout_reply).performClick();
        Intent feedback = shadowOf(screen).getNextStartedActivity();
        assertEquals(ReplyActivity.class.getName(), feedback.getComponent().getClassName());
        // The feedback row opens ReplyActivity with fixed tid and reppid extras, asserted as they
        // stand.
        assertEquals("1696605", feedback.getStringExtra("tid"));
        assertEquals("418", feedback.getStringExtra("reppid"));

        screen.findViewById(R.id.layout_about).performClick();
        AboutUsActivity about = Robolectric.buildActivity(AboutUsActivity.class, shadowOf(screen).getNextStartedActivity()).setup().get();
        about.findViewById(R.id.tv_user_agreement).performClick();
        UserAgreementActivity agreement = Robolectric.buildActivity(UserAgreementActivity.class, shadowOf(about).getNextStartedActivity()).setup().get();
        // The agreement WebView's last loaded URL must be ApiUrls.shareUrl.
        assertEquals(ApiUrls.shareUrl, shadowOf((WebView) agreement.findViewById(R.id.webview_agreement)).getLastLoadedUrl());

        screen.findViewById(R.id.layout_recommend).performClick();
        RecommendUsActivity recommend = Robolectric.buildActivity(RecommendUsActivity.class, shadowOf(screen).getNextStartedActivity()).setup().get();
        // As in the invitation test, counting the shares before the click identifies the new share
        // as the last entry.
        int before = ShareAction.getShares().size();
        recommend.findViewById(R.id.ib_share_wechat).performClick();
        List<ShareAction> shares = ShareAction.getShares();
        assertEquals(before + 1, shares.size());
        ShareAction share = shares.get(shares.size() - 1);
        assertEquals(SHARE_MEDIA.WEIXIN, share.getPlatform());
        // The shared link must be the base URL followed by /e/download.
        assertEquals(ApiUrls.baseUrl + "/e/download", share.getWeb().toUrl());
    }
}
