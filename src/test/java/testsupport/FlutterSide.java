/*
 * Stands in for the Dart end of the Application's method channel. call drives native handlers with
 * argument maps built like Dart's. sent, lastSent and mapiRequested read what native code invoked
 * toward Flutter. answerMapi completes the latest executeMAPI request for a command, just as the
 * Flutter side would once its request is done.
 */
package testsupport;

import com.wj.app.AppApplication;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import io.flutter.plugin.common.MethodChannel;

/**
 * The Flutter side of the app's method channel, which can't run here: calls native code as the
 * Dart side's invokeMethod would, and reads (and answers) what native code sent to Flutter.
 */
public final class FlutterSide {
    private FlutterSide() {
    }

    /** What native code answered to a call. */
    public static final class Reply implements MethodChannel.Result {
        public boolean answered;
        public boolean notImplemented;
        public Object value;

        @Override
        public void success(Object result) {
            answered = true;
            value = result;
        }

        @Override
        public void error(String errorCode, String errorMessage, Object errorDetails) {
            answered = true;
            // On error only the code is kept, in value; the message and details are dropped.
            value = errorCode;
        }

        @Override
        public void notImplemented() {
            answered = true;
            notImplemented = true;
        }
    }

    /** A map of the given keys and values, as the Dart side's argument maps arrive. */
    public static Map<String, Object> args(Object... keyValues) {
        Map<String, Object> map = new LinkedHashMap<>();
        // Keys and values are taken in pairs, and an odd trailing key is ignored: args("a", 1,
        // "b") gives {a=1}.
        for (int i = 0; i + 1 < keyValues.length; i += 2) {
            map.put((String) keyValues[i], keyValues[i + 1]);
        }
        return map;
    }

    /** Calls method with the arguments (key, value, ...) on the channel the Application registered. */
    public static Reply call(String method, Object... keyValues) {
        Reply reply = new Reply();
        // The reply is returned as is; a handler that answers asynchronously leaves answered false
        // until it does.
        AppApplication.methodChannel.callFromFlutter(method, args(keyValues), reply);
        return reply;
    }

    /** The calls native code sent to Flutter under method, oldest first. */
    public static List<MethodChannel.Invocation> sent(String method) {
        List<MethodChannel.Invocation> calls = new ArrayList<>();
        for (MethodChannel.Invocation invocation : AppApplication.methodChannel.getInvocations()) {
            if (invocation.method.equals(method)) {
                calls.add(invocation);
            }
        }
        return calls;
    }

    /** The latest call native code sent to Flutter under method, or null. */
    public static MethodChannel.Invocation lastSent(String method) {
        List<MethodChannel.Invocation> calls = sent(method);
        // The latest call is the last one in invocation order.
        return calls.isEmpty() ? null : calls.get(calls.size() - 1);
    }

    /**
     * Answers native code's latest executeMAPI request for command as the Flutter side does once
     * its request is done: {"code": 0, "data": data}.
     */
    @SuppressWarnings("unchecked")
    public static void answerMapi(String command, Map<String, Object> data) {
        List<MethodChannel.Invocation> calls = sent("executeMAPI");
        // The search runs from newest to oldest, so only the latest request for the command is
        // answered.
        for (int i = calls.size() - 1; i >= 0; i--) {
            if (command.equals(((Map<String, Object>) calls.get(i).arguments).get("command"))) {
                calls.get(i).result.success(args("code", 0, "data", data));
                return;
            }
        }
        // Answering a request that native code never sent fails the test at once.
        throw new AssertionError("no executeMAPI request for " + command);
    }

    /** Whether native code has sent an executeMAPI request for command. */
    @SuppressWarnings("unchecked")
    public static boolean mapiRequested(String command) {
        // Unlike answerMapi, any earlier request for the command counts.
        for (MethodChannel.Invocation call : sent("executeMAPI")) {
            if (command.equals(((Map<String, Object>) call.arguments).get("command"))) {
                return true;
            }
        }
        return false;
    }
}
