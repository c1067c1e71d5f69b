/*
 * onCreate builds the Flutter engine and event handlers, starts GlobalTimerService, initialises
 * WorkManager and enqueues NetworkChangeWorker, then sets up xUtils. The SDKs that depend on
 * consent start only through initSDK, which other code calls once the terms are accepted. The
 * static fields are the state that the rest of the app reads.
 */
package com.wj.app;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.text.TextUtils;

import com.bramerel.util.AppInfoUtil;
import com.bramerel.util.CookieUtils;
import com.bramerel.util.UserSession;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.umeng.commonsdk.UMConfigure;
import com.umeng.socialize.UMShareAPI;

import androidx.work.Configuration;
import androidx.work.OneTimeWorkRequest;
import androidx.work.WorkManager;

import cn.dorvalio.app.event.FlutterEvent;
import cn.dorvalio.app.framework.flutter.CustomFlutterEngineProvider;
import cn.dorvalio.app.service.GlobalTimerService;
import cn.dorvalio.app.util.NetworkChangeWorker;
import cn.jpush.android.api.JPushInterface;
import io.flutter.plugin.common.MethodChannel;

/**
 * The app's Application. Holds what the rest of the app reaches statically (the application
 * context, the Flutter method channel, the share API) and starts the third-party SDKs once the
 * user has accepted the privacy terms (initSDK).
 */
public class AppApplication extends Application {

    /** The application context, available from onCreate on. */
    public static Context appContext;
    /**
     * The same object as appContext.
     */
    public static Context context;
    public static AppApplication instance;
    /** The channel to the Flutter side; set when the Flutter engine is built. */
    public static MethodChannel methodChannel;
    /** Umeng's share and third-party login API; set by initSDK. */
    public static UMShareAPI shareApi;
    /** The manifest's versionName, sent with every request. */
    public static String versionName;
    /** How many web pages have been closed in this process. */
    public static int launchCount;

    /** JPush sequence number of the alias requests. */
    private static final int ALIAS_SEQUENCE = 1;

    /**
     * Volatile so that a change made by setReady on one thread is seen by isReady on another.
     */
    private static volatile boolean ready;
    /**
     * Read and written only under the class lock in initSDK.
     */
    private static boolean sdkInitialized;

    @Override
    public void onCreate() {
        super.onCreate();
        // The static fields are set first because the steps that follow may read them.
        instance = this;
        appContext = getApplicationContext();
        context = appContext;
        versionName = AppInfoUtil.getVersionName(this);
        // Reset to 0 on every process start.
        launchCount = 0;
        // The Flutter engine with its method channel and FlutterEvent's handler on it, then the
        // FlutterBoost events and the app's event bus subscriptions.
        new CustomFlutterEngineProvider().provideFlutterEngine(this);
        FlutterEvent.registerEventHandlers();
        // Queues the popup and logout commands; its worker starts on "StartBroadcastHandler".
        startService(new Intent(this, GlobalTimerService.class));
        // The app declares no WorkManager initializer of its own, so it starts it here.
        WorkManager.initialize(this, new Configuration.Builder().build());
        // Enqueues one NetworkChangeWorker run on each process start.
        WorkManager.getInstance(this).enqueue(OneTimeWorkRequest.from(NetworkChangeWorker.class));
        // xUtils (the chat's voice upload) needs the application before its first request.
        org.xutils.x.Ext.init(this);
    }

    /**
     * Set once the user has accepted the privacy terms; analytics events are sent only after.
     */
    public static void setReady(boolean isReady) {
        ready = isReady;
    }

    public static boolean isReady() {
        return ready;
    }

    /**
     * Starts the SDKs that may only run after the privacy consent: Umeng analytics and share
     * (app key and channel from the manifest's UMENG_APPKEY / UMENG_CHANNEL meta-data), JPush and
     * the image loader, and tells the Flutter side that the terms were accepted; then runs
     * callback. The SDKs are started once per process; the callback
     * runs on every call.
     */
    public static void initSDK(Runnable callback) {
        // The class lock makes concurrent first calls start the SDKs only once.
        synchronized (AppApplication.class) {
            if (!sdkInitialized) {
                UMConfigure.init(appContext, metaData("UMENG_APPKEY"), metaData("UMENG_CHANNEL"),
                        UMConfigure.DEVICE_TYPE_PHONE, "");
                shareApi = UMShareAPI.get(appContext);
                JPushInterface.init(appContext);
                FlutterEvent.agreePrivacy(null);
                // Skips the image loader if other code has already initialised it, because it is
                // set up only once.
                if (!ImageLoader.getInstance().isInited()) {
                    ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(appContext));
                }
                // Set only after every step has returned; if one throws, the flag stays false and
                // the next call tries all of them again.
                sdkInitialized = true;
            }
        }
        // Runs outside the lock, on every call, including when the SDKs were already started.
        if (callback != null) {
            callback.run();
        }
    }

    /**
     * After a login: reads the new session, copies its cookies to the web views and binds the
     * push alias to the user.
     */
    public static void refreshLoginState() {
        UserSession.refresh(appContext);
        CookieUtils.sync(appContext);
        bindJPushAlias();
    }

    /**
     * Makes the signed-in user's uid this device's push alias, so pushes for the user reach it;
     * with no one signed in the alias is removed.
     */
    public static void bindJPushAlias() {
        String uid = UserSession.getUid();
        // An empty uid or "0" counts as signed out, and the alias is removed.
        if (TextUtils.isEmpty(uid) || "0".equals(uid)) {
            JPushInterface.deleteAlias(appContext, ALIAS_SEQUENCE);
        } else {
            JPushInterface.setAlias(appContext, ALIAS_SEQUENCE, uid);
        }
    }

    /**
     * Returns "" when the key is missing, has a null value or the package cannot be found, e.g. a
     * manifest without UMENG_CHANNEL gives "".
     */
    private static String metaData(String key) {
        try {
            ApplicationInfo info = appContext.getPackageManager()
                    .getApplicationInfo(appContext.getPackageName(), PackageManager.GET_META_DATA);
            if (info.metaData != null && info.metaData.get(key) != null) {
                // String.valueOf also covers values stored as numbers, not only as strings.
                return String.valueOf(info.metaData.get(key));
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return "";
    }
}
