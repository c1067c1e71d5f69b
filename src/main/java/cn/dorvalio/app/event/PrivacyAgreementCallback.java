/*
 * Channel result for the privacy-agreement call: on success it logs and runs the wrapped callback,
 * if any. Errors and notImplemented are ignored, so the callback does not run in those cases.
 */
package cn.dorvalio.app.event;

import androidx.annotation.Nullable;

import com.elvishew.xlog.XLog;

import io.flutter.plugin.common.MethodChannel;

class PrivacyAgreementCallback implements MethodChannel.Result {

    final FlutterEvent.VoidCallback callback;

    PrivacyAgreementCallback(FlutterEvent.VoidCallback callback) {
        this.callback = callback;
    }

    @Override
    public void success(@Nullable Object o) {
        XLog.i("通知 Flutter 侧用户已同意隐私协议");
        if (callback != null) {
            callback.run();
        }
    }

    @Override
    public void error(String s, @Nullable String s1, @Nullable Object o) {

    }

    @Override
    public void notImplemented() {

    }
}
