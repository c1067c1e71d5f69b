// Stand-in for the Flutter engine's MethodChannel: the Flutter side can't run here.
// - Native -> Flutter: invokeMethod records each call (method, arguments, result callback) in
//   getInvocations(), so tests read what native code sent and may answer through the recorded Result.
// - Flutter -> native: callFromFlutter(...) delivers a call to the registered MethodCallHandler, as the
//   Flutter side's invokeMethod would.
package io.flutter.plugin.common;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class MethodChannel {

    private final BinaryMessenger messenger;
    private final String name;
    private MethodCallHandler handler;
    private final List<Invocation> invocations = Collections.synchronizedList(new ArrayList<Invocation>());

    public MethodChannel(BinaryMessenger messenger, String name) {
        this.messenger = messenger;
        this.name = name;
    }

    public void invokeMethod(String method, Object arguments) {
        invokeMethod(method, arguments, null);
    }

    public void invokeMethod(String method, Object arguments, Result callback) {
        // Nothing is sent and the callback is never called here; the real channel encodes the call
        // and sends it through the messenger.
        invocations.add(new Invocation(method, arguments, callback));
    }

    public void setMethodCallHandler(MethodCallHandler handler) {
        // Only stored here; the real channel registers a message handler on the messenger, and
        // null unregisters it.
        this.handler = handler;
    }

    /**
     * Stand-in only: the calls native code sent to Flutter, oldest first.
     */
    public List<Invocation> getInvocations() {
        synchronized (invocations) {
            return new ArrayList<>(invocations);
        }
    }

    /**
     * Stand-in only: delivers a call to the registered handler, as the Flutter side would make it.
     * Without a handler the call is answered notImplemented, as the engine does.
     */
    public void callFromFlutter(String method, Object arguments, Result result) {
        Result reply = result != null ? result : new Result() {
            @Override
            public void success(Object r) {
            }

            @Override
            public void error(String errorCode, String errorMessage, Object errorDetails) {
            }

            @Override
            public void notImplemented() {
            }
        };
        if (handler == null) {
            reply.notImplemented();
            return;
        }
        handler.onMethodCall(new MethodCall(method, arguments), reply);
    }

    public interface Result {
        void success(Object result);

        void error(String errorCode, String errorMessage, Object errorDetails);

        void notImplemented();
    }

    public interface MethodCallHandler {
        void onMethodCall(MethodCall call, Result result);
    }

    /**
     * Stand-in only: one call native code sent to Flutter. The Flutter side's answer can be given
     * through result (null when the caller passed none).
     */
    public static final class Invocation {
        public final String method;
        public final Object arguments;
        public final Result result;

        Invocation(String method, Object arguments, Result result) {
            this.method = method;
            this.arguments = arguments;
            this.result = result;
        }
    }
}
