/*
 * Two-way bridge between native code and the Flutter app, built on AppApplication.methodChannel
 * and FlutterBoost events. Outgoing static calls (login check, privacy, logout, preferences, tab
 * switch, sign task, login sync) invoke named Flutter methods, and the ones that take a callback
 * run it only on success. Incoming calls go through handleMethodCall once registerMethodHandler
 * has run: toasts, deep-link navigation, Umeng events, and notifications relayed as package-local
 * broadcasts. Flutter's "init" call and any AccountChangeEvent, once registerEventHandlers has
 * run, push the native cookies to Flutter and then request the sign task.
 */
package cn.dorvalio.app.event;

import android.content.Intent;
import android.widget.Toast;

import androidx.annotation.Nullable;

import app.net.ApiUrls;

import cn.dorvalio.app.util.DeepLinkRouter;
import cn.dorvalio.app.util.PropertyUtils;

import com.elvishew.xlog.XLog;
import com.idlefish.flutterboost.FlutterBoost;
import com.umeng.analytics.MobclickAgent;
import com.wj.app.AppApplication;
import com.bramerel.util.CookieUtils;

import event.AccountChangeEvent;

import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.atomic.AtomicBoolean;

import org.apache.commons.lang3.StringUtils;
import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

/**
 * Flutter-Native 各类事件统一管理
 */
public class FlutterEvent {

    /**
     * FlutterBoost event names shared with Flutter: it sends SEND_COOKIE and gets the cookie map
     * back under RECEIVE_COOKIE.
     */
    public static final String SEND_COOKIE = "SendCookie";
    public static final String RECEIVE_COOKIE = "ReceiveCookie";

    /**
     * Single subscriber that registerEventHandlers registers with EventBus.
     */
    private static final NativeEventAdapter nativeEventAdapter = new NativeEventAdapter();

    // Flutter APP 初始化完成事件
    private static final AtomicBoolean initialized = new AtomicBoolean(false);
    /**
     * initLock makes setting the flag and the pass over pendingInitCallbacks one step when Flutter
     * reports init.
     */
    private static final Object initLock = new Object();
    private static final BlockingQueue<VoidCallback> pendingInitCallbacks = new LinkedBlockingQueue<>();

    /**
     * 通知 Flutter 侧用户已同意隐私协议
     *
     * @param callback Flutter 侧处理完成后回调
     */
    public static void agreePrivacy(VoidCallback callback) {
        // Runs the request at once on the calling thread; the initialized flag is not consulted.
        VoidCallback task = () -> FlutterEvent.requestAgreePrivacy(callback);
        task.run();
    }

    /**
     * Java 查询 Flutter 侧用户登录状态
     *
     * @param callback Flutter 侧检查用户是否登录回调
     */
    public static void checkLogin(LoginCheckCallback callback) {
        Map<String, Object> arguments = new HashMap<>();
        // Flutter's reply is read for isLogin, which becomes false when absent; errors and
        // notImplemented never reach the callback.
        AppApplication.methodChannel.invokeMethod("checkLogin", arguments,
                new MethodChannel.Result() {

                    @Override
                    public void success(@Nullable Object result) {
                        LoginStatus status = new LoginStatus();
                        status.isLogin = PropertyUtils.getPropertyAs(
                                result, "isLogin", Boolean.class, false);
                        if (callback != null) {
                            callback.onResult(status);
                        }
                    }

                    @Override
                    public void error(String code, @Nullable String message, @Nullable Object details) {
                    }

                    @Override
                    public void notImplemented() {
                    }
                });
    }

    /**
     * Java 调用 Flutter 侧清除缓存
     */
    public static void clearCache() {
        Map<String, Object> arguments = new HashMap<>();
        // No result handler, so completion or failure is not observed.
        AppApplication.methodChannel.invokeMethod("clearCache", arguments);
    }

    /**
     * 注册 Flutter 侧 MethodChannel 的调用
     */
    public static void registerMethodHandler() {
        // Needs AppApplication.methodChannel to exist; setting a handler replaces any handler set
        // before.
        AppApplication.methodChannel.setMethodCallHandler(
                (call, result) -> FlutterEvent.handleMethodCall(call, result));
    }

    // 读取数值参数并转为 Long
    private static Long getLongArgument(MethodCall call, String argument, Long defaultValue) {
        // The Flutter codec sends small whole numbers as Integer and larger ones as Long, so the
        // value is read as Number and widened; e.g. 42 arriving as Integer becomes 42L. A missing
        // argument yields defaultValue.
        final Number number = (Number) call.argument(argument);
        return number != null ? Long.valueOf(number.longValue()) : defaultValue;
    }

    // 构建 Map 类型的 Cookies 给 Flutter 侧使用
    private static Map<String, Object> buildCookieMap() {
        // Cookies for the base URL come as a single string; with none, an empty map is returned.
        String cookie = CookieUtils.getCookie(ApiUrls.baseUrl);
        Map<String, Object> cookies = new HashMap<>();
        if (cookie != null) {
            // key1=value1; key2=value2
            String[] keyAndValueArray = StringUtils.split(cookie, "; ");
            for (String keyAndValue : keyAndValueArray) {
                String[] pairs = StringUtils.split(keyAndValue, "=");
                // Only exact key=value pairs are kept; a bare key or "t=a=b" (three parts) is left
                // out.
                if (pairs.length == 2) {
                    cookies.put(pairs[0], pairs[1]);
                }
            }
        }
        return cookies;
    }

    public static void getPreference(String name, ValueCallback callback) {
        Map<String, Object> arguments = new HashMap<>();
        arguments.put("action", "get");
        arguments.put("name", name);
        // Asks Flutter's preference method to read name; the raw result, possibly null, reaches
        // the callback only on success.
        AppApplication.methodChannel.invokeMethod("preference", arguments,
                new MethodChannel.Result() {

                    @Override
                    public void success(@Nullable Object result) {
                        if (callback != null) {
                            callback.onValue(result);
                        }
                    }

                    @Override
                    public void error(String code, @Nullable String message, @Nullable Object details) {
                    }

                    @Override
                    public void notImplemented() {
                    }
                });
    }

    // 同意隐私协议业务处理
    private static void requestAgreePrivacy(VoidCallback callback) {
        Map<String, Object> arguments = new HashMap<>();
        // PrivacyAgreementCallback runs callback once Flutter reports success.
        AppApplication.methodChannel.invokeMethod("agreePrivacyAgreement", arguments,
                new PrivacyAgreementCallback(callback));
    }

    /**
     * Java 侧负责实现的方法, 供 Flutter 侧进行调用
     */
    @SuppressWarnings("unchecked")
    private static void handleMethodCall(MethodCall call, MethodChannel.Result result) {
        // Each handled branch falls through to a single result.success(null); unknown names answer
        // notImplemented and return early, so exactly one reply is sent per call.
        if (call.method.equals("toast")) {
            String message = (String) call.argument("message");
            Toast.makeText(AppApplication.appContext, message, Toast.LENGTH_SHORT).show();
        } else if (call.method.equals("navigate")) {
            // 通过 Deep Link 进行跳转
            String resource = (String) call.argument("resource");
            // A missing resourceId becomes 0 here, while the notification branch keeps it null.
            Long resourceId = getLongArgument(call, "resourceId", 0L);
            String action = (String) call.argument("action");
            Map<String, Object> arguments = (Map<String, Object>) call.argument("arguments");
            XLog.i("收到跳转请求: resource=%s, resourceId=%d", resource, resourceId);
            // Both navigation kinds give the router a null context.
            DeepLinkRouter.navigateResource(null, resource, resourceId, action, arguments);
        } else if (call.method.equals("navigateUrl")) {
            // 通过统一 URL 地址进行跳转
            XLog.i("收到统一链接跳转请求");
            String url = (String) call.argument("url");
            Map<String, Object> arguments = (Map<String, Object>) call.argument("arguments");
            XLog.i("跳转链接: url=%s", url);
            // handleUrl's boolean only picks the log line; Flutter gets success either way.
            if (DeepLinkRouter.handleUrl(null, url, arguments, true)) {
                XLog.i("统一链接跳转请求处理成功: url=%s", url);
            } else {
                XLog.w("不支持的统一链接跳转请求: url=%s", url);
            }
        } else if (call.method.equals("init")) {
            // 通知 Native Flutter APP 已经初始化完成
            XLog.i("Flutter APP 初始化完成");
            synchronized (initLock) {
                // compareAndSet leaves the flag true after the first init; iterating does not
                // remove the queued callbacks.
                initialized.compareAndSet(false, true);
                for (VoidCallback callback : pendingInitCallbacks) {
                    callback.run();
                }
            }
            // 同步用户登录状态
            syncLogin(FlutterEvent::signTask);
        } else if (call.method.equals("initMethodChannel")) {
            XLog.d("Flutter APP 初始化 MethodChannel");
        } else if (call.method.equals("mounted")) {
            XLog.i("Flutter APP 加载完成");
        } else if (call.method.equals("notification")) {
            // 通知消息广播到 Native
            String action = (String) call.argument("action");
            XLog.i("收到 Flutter 发送的通知: action=%s", action);
            // With no resourceId the broadcast carries no resourceId extra.
            Long resourceId = getLongArgument(call, "resourceId", null);
            Map<String, Object> arguments = (Map<String, Object>) call.argument("arguments");
            // The action becomes the broadcast action, so e.g. ShowSharePopup reaches
            // MainActivity's PopupReceiver.
            sendBroadcastEvent(action, resourceId, arguments);
        } else if (call.method.equals("umengEvent")) {
            XLog.v("收到 Flutter 发送的友盟事件");
            String eventType = (String) call.argument("eventType");
            Map<String, String> properties = (Map<String, String>) call.argument("properties");
            // Umeng events are sent only once AppApplication reports ready; otherwise they are
            // dropped after a log line.
            if (AppApplication.isReady()) {
                MobclickAgent.onEvent(AppApplication.appContext, eventType, properties);
            } else {
                XLog.i("未同意隐私协议, 不发送友盟事件");
            }
        } else {
            result.notImplemented();
            return;
        }
        result.success(null);
    }

    // Flutter 请求 Cookie 时，将当前 Cookie 推送给 Flutter
    private static void onSendCookie(String message, Map<String, Object> args) {
        // The request's message and args are unused; the reply is always the current cookie map.
        FlutterBoost.instance().sendEventToFlutter(RECEIVE_COOKIE, buildCookieMap());
    }

    public static void logout(LogoutCallback callback) {
        XLog.i("调用 Flutter 退出登录");
        Map<String, Object> arguments = new HashMap<>();
        // The callback runs only when Flutter reports success.
        AppApplication.methodChannel.invokeMethod("logout", arguments,
                new MethodChannel.Result() {

                    @Override
                    public void success(@Nullable Object o) {
                        if (callback != null) {
                            callback.onComplete();
                        }
                    }

                    @Override
                    public void error(String s, @Nullable String s1, @Nullable Object o) {

                    }

                    @Override
                    public void notImplemented() {

                    }
                });
    }

    public static void registerEventHandlers() {
        // 注册 Flutter 请求 Cookie 事件
        FlutterBoost.instance().addEventListener(SEND_COOKIE,
                (message, args) -> FlutterEvent.onSendCookie(message, args));

        // 注册用户刷新事件处理器
        EventBus.getDefault().register(nativeEventAdapter);
    }

    public static void removePreference(String name) {
        Map<String, Object> arguments = new HashMap<>();
        arguments.put("action", "remove");
        arguments.put("name", name);
        // No result handler; savePreference uses the same preference method with action save.
        AppApplication.methodChannel.invokeMethod("preference", arguments);
    }

    public static void savePreference(String name, Object value) {
        Map<String, Object> arguments = new HashMap<>();
        arguments.put("action", "save");
        arguments.put("name", name);
        // value must be a type the channel's codec can encode.
        arguments.put("value", value);
        AppApplication.methodChannel.invokeMethod("preference", arguments);
    }

    public static void sendBroadcastEvent(String action, Long resourceId, Map<String, Object> arguments) {
        // The broadcast stays inside this package. A Serializable map is attached as is; any other
        // map is copied into a HashMap, which is Serializable, so putExtra accepts it.
        Intent event = new Intent(action);
        event.setPackage(AppApplication.appContext.getPackageName());
        if (resourceId != null) {
            event.putExtra("resourceId", resourceId);
        }
        if (arguments != null) {
            if (arguments instanceof Serializable) {
                event.putExtra("arguments", (Serializable) arguments);
            } else {
                event.putExtra("arguments", new HashMap<>(arguments));
            }
        }
        AppApplication.appContext.sendBroadcast(event);
    }

    public static void signTask() {
        XLog.i("通知 Flutter 签到");
        Map<String, Object> arguments = new HashMap<>();
        // No arguments and no result handler.
        AppApplication.methodChannel.invokeMethod("signTask", arguments);
    }

    public static void switchTabBar(int index) {
        XLog.i("调用 Flutter 切换底部 TabBar 导航");
        Map<String, Object> arguments = new HashMap<>();
        arguments.put("index", index);
        // Flutter receives the tab position under the index key.
        AppApplication.methodChannel.invokeMethod("switchTabBar", arguments);
    }

    public static void syncLoginSilently() {
        // Same sync with no follow-up callback.
        syncLogin(null);
    }

    public static void syncLogin(LogoutCallback callback) {
        Map<String, Object> arguments = new HashMap<>();
        // Flutter receives the native cookies as a map under the cookies key.
        arguments.put("cookies", buildCookieMap());
        AppApplication.methodChannel.invokeMethod("syncLogin", arguments,
                new MethodChannel.Result() {

                    @Override
                    public void success(@Nullable Object result) {
                        // On success a package-local LogoutCompleted broadcast goes out before the
                        // callback, for every caller including syncLoginSilently.
                        Intent intent = new Intent("LogoutCompleted");
                        intent.setPackage(AppApplication.appContext.getPackageName());
                        AppApplication.appContext.sendBroadcast(intent);
                        if (callback != null) {
                            callback.onComplete();
                        }
                    }

                    @Override
                    public void error(String code, @Nullable String message, @Nullable Object details) {
                    }

                    @Override
                    public void notImplemented() {
                    }
                });
    }

    // 自定义事件回调定义
    @FunctionalInterface
    public interface LoginCheckCallback {
        void onResult(LoginStatus status);
    }

    @FunctionalInterface
    public interface LogoutCallback {
        void onComplete();
    }

    @FunctionalInterface
    public interface ValueCallback {
        void onValue(Object value);
    }

    @FunctionalInterface
    public interface VoidCallback {
        void run();
    }

    /**
     * Filled from Flutter's checkLogin reply.
     */
    public static class LoginStatus {
        public boolean isLogin;
    }

    // Native 端 EventBus 事件回调转发
    public static class NativeEventAdapter {

        /**
         * Any AccountChangeEvent triggers a login sync followed by signTask; isRefresh is only
         * logged, and with the default thread mode this runs on the posting thread.
         */
        @Subscribe
        public void refreshUser(AccountChangeEvent event) {
            XLog.w("接收到用户刷新事件, isRefresh=%s", event.isRefresh());
            syncLogin(FlutterEvent::signTask);
        }
    }
}
