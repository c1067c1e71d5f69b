// Stand-in for FlutterBoost's EventListener interface: receives events the Flutter side sends.
package com.idlefish.flutterboost;

import java.util.Map;

public interface EventListener {
    void onEvent(String key, Map<String, Object> args);
}
