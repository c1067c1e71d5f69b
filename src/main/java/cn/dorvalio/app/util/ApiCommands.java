/*
 * Sends a named command to the Flutter side by invoking executeMAPI on the app's shared method
 * channel, then routes the reply to up to three optional callbacks. Any successful reply reaches
 * rawResultCallback first. A reply that is a map with a code key then goes to successCallback when
 * the code equals SUCCESS_CODE, and to failureCallback otherwise. Channel errors are only logged
 * and notImplemented does nothing, so a caller may receive no callback at all.
 */
package cn.dorvalio.app.util;

import androidx.annotation.Nullable;

import com.elvishew.xlog.XLog;
import com.wj.app.AppApplication;

import io.flutter.plugin.common.MethodChannel;

import java.util.HashMap;
import java.util.Map;

public class ApiCommands {
    /**
     * Command codes passed as the command argument of executeMapi.
     */
    public static final String COMMAND_500101 = "500101";
    public static final String COMMAND_200101 = "200101";
    public static final String COMMAND_201001 = "201001";
    public static final String COMMAND_202003 = "202003";
    public static final String COMMAND_210101 = "210101";
    public static final String COMMAND_710201 = "710201";
    public static final String COMMAND_740101 = "740101";
    public static final String COMMAND_700108 = "700108";
    public static final String COMMAND_300004 = "300004";
    public static final int SUCCESS_CODE = 0;


    /**
     * 调用命令
     *
     * @param command               命令
     * @param request               请求数据
     * @param useNotEstimateProtocol 是否强制刷新
     * @param cacheMilliseconds     缓存时间（毫秒）
     * @param getExpiredBeforeRefresh 获取过期缓存后再刷新
     * @param refreshAfterGet       获取后刷新缓存
     */
    public static void executeMapi(String command, Map<String, Object> request, boolean useNotEstimateProtocol, long cacheMilliseconds, boolean getExpiredBeforeRefresh,
                                          boolean refreshAfterGet, SuccessCallback successCallback,
                                          FailureCallback failureCallback, RawResultCallback rawResultCallback) {
        // useNotEstimateProtocol is sent under the forceRefresh key, and the other keys match
        // their parameter names.
        Map params = new HashMap();
        params.put("command", command);
        params.put("request", request);
        params.put("forceRefresh", useNotEstimateProtocol);
        params.put("cacheMilliseconds", cacheMilliseconds);
        params.put("getExpiredBeforeRefresh", getExpiredBeforeRefresh);
        params.put("refreshAfterGet", refreshAfterGet);
        // Method channel invocations belong on the platform main thread; GlobalTimerService posts
        // its requests through its main-thread handler before calling here.
        AppApplication.methodChannel.invokeMethod("executeMAPI", params, new MethodChannel.Result() {

            @Override
            public void success(@Nullable Object result) {
                if (rawResultCallback != null) {
                    rawResultCallback.onResult(result);
                }
                // Replies that are not maps, or maps without a code, reach only the raw callback.
                if (result instanceof Map && ((Map<?, ?>) result).containsKey("code")) {
                    Map<String,Object> response = (Map<String, Object>) result;
                    // The code must arrive as an Integer and is unboxed for the comparison. For
                    // example, 0 goes to success with the data field, and 1 goes to failure with
                    // the whole response.
                    Integer code = (Integer) response.get("code");
                    if (code == SUCCESS_CODE) {
                        // 请求成功
                        if (successCallback != null) {
                            successCallback.onSuccess(response.get("data"),response);
                        }
                    } else {
                        // 请求失败
                        if (failureCallback != null) {
                            failureCallback.onFailure(response);
                        }
                    }
                }
            }

            @Override
            public void error(String errorCode, @Nullable String errorMessage, @Nullable Object errorDetails) {
                // Errors are not passed on to failureCallback.
                XLog.w("调用 Flutter 执行 executeMAPI 出错, errorCode=%s, errorMessage=%s", errorCode, errorMessage);
            }

            @Override
            public void notImplemented() {

            }

        });
    }

    /**
     * 请求成功回调函数
     */
    @FunctionalInterface
    public interface SuccessCallback {
        /**
         * @param result   业务请求成功后响应的数据
         * @param response 响应体
         */
        void onSuccess(Object result, Map<String, Object> response);
    }

    /**
     *  请求失败回调函数
     */
    @FunctionalInterface
    public interface FailureCallback {
        /**
         *
         * @param response 响应体
         */
        void onFailure( Map<String, Object> response);
    }

    /**
     * 原始结果回调函数
     */
    @FunctionalInterface
    public interface RawResultCallback {
        /**
         * @param result 原始结果数据
         */
        void onResult(Object result);
    }
}
