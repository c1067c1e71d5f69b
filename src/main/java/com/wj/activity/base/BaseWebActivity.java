/*
 * Base activity for in-app web pages. When the layout is set, it registers a receiver for
 * login-success and refresh broadcasts and binds ProcessService over AIDL. Once bound,
 * refreshUserInfo pulls the base URL, ids and cookie from that process, writes the cookie into the
 * WebView CookieManager and calls initPage, which subclasses override to load content. Login
 * broadcasts repeat that path, while refresh broadcasts only call initPage. finish may route back
 * to MainActivity, and onDestroy undoes the binding and can end the process.
 */
package com.wj.activity.base;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.os.Build;
import android.os.IBinder;
import android.os.RemoteException;
import android.text.TextUtils;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.WebSettings;
import android.webkit.WebView;

import cn.dorvalio.app.activity.main.MainActivity;
import cn.dorvalio.app.util.WebViewInterface;

import app.net.ApiUrls;

import com.elvishew.xlog.XLog;
import com.wj.aidl.ProcessService;
import com.wj.aidl.WebAidlInterface;
import com.wj.app.AppApplication;
import com.wj.bean.AreaBean;
import com.wj.interfac.FragmentView;
import com.bramerel.util.ActivityStack;
import com.bramerel.util.CookieUtils;
import com.bramerel.util.TextUtil;
import com.bramerel.util.UserSession;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.HashMap;
import java.util.Map;

/**
 * 加载网页的基类，用于本APP 的网页
 */
public abstract class BaseWebActivity extends BaseActivity implements FragmentView {
    private LoginRefreshReceiver loginReceiver;// 登录完成后，刷新页面的接收器
    public String pageTitle;
    protected boolean needsRefresh;// 是否需要进行刷新
    /**
     * These three are filled in refreshUserInfo: userToken from getSessionId, userId from getToken
     * and userAccount from getAppVersion.
     */
    protected String userToken;
    protected String userId;
    protected String userAccount;
    /**
     * Null until onServiceConnected runs; syncCookies and refreshUserInfo call it directly, so
     * they must not run before the binding completes.
     */
    protected WebAidlInterface processService;// 进程通信，获取用户信息
    private ProcessServiceConnection serviceConnection;

    /**
     * Consecutive codes 1000 to 1003, so onActivityResult can tell the four request kinds apart.
     */
    public static final int REQUEST_CODE_CAPTURE = 1000;
    public static final int REQUEST_CODE_PICK = REQUEST_CODE_CAPTURE + 1;
    public static final int REQUEST_CODE_SCAN = REQUEST_CODE_PICK + 1;
    public static final int REQUEST_CODE_SELECT = REQUEST_CODE_SCAN + 1;

    @Override
    public void setContentView(int layoutResID) {
        // Set before calling super so the flag is already in place while BaseActivity's
        // setContentView runs.
        autoInitView = false;// 不自动初始化布局
        super.setContentView(layoutResID);
        needsRefresh = false;
        // The receiver and the binding made here are released in onDestroy, so both depend on
        // setContentView having run.
        registerNetworkReceiver();
        bindProcessService();// 绑定服务端进程，获取用户信息
    }

    /**
     * 绑定服务端进程，获取用户信息
     */
    private void bindProcessService() {
        serviceConnection = new ProcessServiceConnection();
        bindService(new Intent(this, ProcessService.class), serviceConnection, Context.BIND_AUTO_CREATE);
    }

    private void registerNetworkReceiver() {
        loginReceiver = new LoginRefreshReceiver();
        IntentFilter intentFilter = new IntentFilter();
        // 登录成功后，刷新页面
        intentFilter.addAction("action_loginsuccess");
        // 刷新页面
        intentFilter.addAction("action_web_refresh");
        // From API 33 the flagged overload is used, so broadcasts from other apps do not reach
        // this receiver.
        if (Build.VERSION.SDK_INT >= 33) {
            registerReceiver(loginReceiver, intentFilter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(loginReceiver, intentFilter);
        }
    }

    /**
     * 解析链接后面的参数 abcefg.html?a=1&b=2 解析参数，不用系统的方式
     */
    public HashMap<String, String> parseQueryParams(String urlStr) {
        // Splits by hand: "p.html?a=1&b=2" gives {a=1, b=2} with keys and values URL-decoded; a
        // URL without "?" returns an empty map.
        HashMap<String, String> params = new HashMap<String, String>();
        try {
            String urls = urlStr;
            if (urlStr.contains("?")) {// 如果有"?"，解析
                urls = urls.substring(urls.indexOf("?") + 1);
            } else {
                return params;
            }
            if (urls.contains("&")) {
                String[] ss = urls.split("&");
                for (String s : ss) {
                    String[] sp = s.split("=");
                    // With several pairs, only an exact key=value is kept, so "a=" or "x=1=2" is
                    // dropped.
                    if (sp.length == 2)
                        params.put(URLDecoder.decode(sp[0], "UTF-8"), URLDecoder.decode(sp[1], "UTF-8"));
                }
            } else {
                String[] sp = urls.split("=");
                // With a single pair, extra parts are ignored: "x=1=2" gives {x=1}.
                if (sp.length >= 2) {
                    params.put(URLDecoder.decode(sp[0], "UTF-8"), URLDecoder.decode(sp[1], "UTF-8"));
                }
            }
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return params;
    }

    /**
     * 广播接收器，登录成功后，刷新用户信息
     */
    class LoginRefreshReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // The filter admits only the two registered actions, so action is one of them here.
            if (action.equals("action_loginsuccess")) {// 登录成功
                // refreshUserInfo already reloads the page; the hook then gets the original
                // broadcast intent.
                refreshUserInfo();
                onLoginSuccess(intent);
            } else if (action.equals("action_web_refresh")) {// 刷新网页
                initPage();
            }
        }
    }

    /**
     * 登录成功后，刷新页面，子类继承
     */
    protected void onLoginSuccess(Intent intent) {
    }

    /**
     * 设置浏览器的参数
     */
    protected void configureWebView(WebView webView) {
        WebSettings setting = webView.getSettings();
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setBuiltInZoomControls(false); // 不显示缩放控件
        setting.setDomStorageEnabled(true);
        // Appends to the default agent instead of replacing it, so the WebView's own identifiers
        // stay.
        String useragent = setting.getUserAgentString() + " " + "ClinicApp/85 5.8.1";// 设置浏览器的用户代理

        setting.setUserAgentString(useragent);
        // Every load goes to the network and ignores cached responses.
        webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);// 不使用缓存
        webView.setScrollBarStyle(View.SCROLLBARS_OUTSIDE_OVERLAY);
        webView.getSettings().setUseWideViewPort(true);
        webView.getSettings().setAllowFileAccess(true); // 允许访问文件
        webView.getSettings().setSupportZoom(true);
        webView.getSettings().setLoadWithOverviewMode(true);
        webView.getSettings().setJavaScriptEnabled(true);
        // Page scripts reach WebViewInterface's annotated methods as window.NativeAndroid.
        webView.addJavascriptInterface(new WebViewInterface(this), "NativeAndroid");
        setting.setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
        // 数据库
        setting.setDatabaseEnabled(true);
        setting.setDefaultTextEncodingName("utf-8");

    }

    /**
     * 从服务端进程获取cookie，同步到网页
     */
    @SuppressWarnings("deprecation")
    protected void syncCookies() {
        String cookie;
        try {
            // If either remote call fails, the catch skips everything below, so the existing
            // cookies stay untouched.
            cookie = processService.getCookie();
            String domain = processService.getDomain(); // 获得域名
            UserSession.refresh(activityContext);
            CookieUtils.sync(activityContext);
            CookieSyncManager.createInstance(this);
            CookieManager cookieManager = CookieManager.getInstance();
            cookieManager.setAcceptCookie(true);
            // Old cookies are cleared first, so cookies from a previous session do not survive
            // next to the new ones.
            cookieManager.removeAllCookie();
            if (!TextUtil.isEmpty(cookie)) {
                // cookie更新
                String[] cookies = cookie.split(";");
                for (int i = 0; i < cookies.length; i++) {
                    // For example, cookie "a=1;b=2" sets "a=1;" + domain and "b=2;" + domain, each
                    // on ApiUrls.baseUrl.
                    String cook = cookies[i] + ";" + domain;
                    cookieManager.setCookie(ApiUrls.baseUrl, cook);
                }
            }
            CookieSyncManager.getInstance().sync();
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    /**
     * 从服务端获取用户信息
     */
    protected void refreshUserInfo() {
        // 获取当前登录用户的cookie，并设置给客户端
        try {
            // Assigned before syncCookies because that method sets cookies on ApiUrls.baseUrl.
            ApiUrls.baseUrl = processService.getBaseUrl();
            userId = processService.getToken();
            userToken = processService.getSessionId();
            userAccount = processService.getAppVersion();

            CookieUtils.sync(activityContext);
            syncCookies();// 将app进程和手机进程同步cookie
            initPage();// 刷新页面，页面初始化
        } catch (RemoteException e) {
            e.printStackTrace();
        }

    }

    /**
     * 绑定服务端进程
     */
    class ProcessServiceConnection implements ServiceConnection {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            // Wraps the binder in the AIDL proxy; all later calls go across processes and can
            // throw RemoteException.
            processService = WebAidlInterface.WebAidlStub.asInterface(service);
            // 绑定时刷新页面
            refreshUserInfo();// 更新cookie ，获取用户信息
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
        }
    }

    @Override
    protected void onAreaSelected(AreaBean bean) {
        // This activity closes itself before the base class handles the selection.
        finish();
        super.onAreaSelected(bean);
    }

    @Override
    protected void initPage() {
        // 此方法为空

    }

    @SuppressWarnings({"unchecked", "static-access"})
    @Override
    public void finish() {
        // Limited to this package with setPackage, so only this app's receivers get it.
        sendBroadcast(new Intent("action_web_toast").setPackage(getPackageName()));// 清除
        // 发送一个广播，用于清除
        // toast，避免这边关闭，toast 未关闭掉
        // 上次可能传入了arguments，如果为来自开屏广告，返回时需要调用mainActivity
        try {
            // If the extra is not a Map, the cast throws, and the catch below logs it; finishing
            // still goes on.
            Map<String, String> arguments = (Map<String, String>) getIntent().getSerializableExtra("arguments");
            if (arguments != null && !TextUtils.isEmpty(arguments.get("advert"))) {
                Intent intent = new Intent(this, MainActivity.class);
                startActivity(intent);
            }
        } catch (Exception e) {
            XLog.e("处理开屏广告进入返回跳转出错", e);
        }
        // Reached on every path, including after starting MainActivity.
        super.finish();
    }

    /**
     * 描述 网页activity销毁的方法，在这里进程退出
     */
    @Override
    protected void onDestroy() {
        // Releases the binding and receiver created in setContentView.
        unbindService(serviceConnection);
        unregisterReceiver(loginReceiver);
        AppApplication.launchCount++;
        // 没有其他页面且计数达到8时退出进程
        if (ActivityStack.activities.size() == 0 && AppApplication.launchCount >= 8) {
            XLog.d("进程退出");
            sendBroadcast(new Intent("action_web_system_out").setPackage(getPackageName()));// 发送广播后退出进程
            // In this branch the process ends here, so super.onDestroy never runs.
            System.exit(0);
        }
        super.onDestroy();
    }
}
