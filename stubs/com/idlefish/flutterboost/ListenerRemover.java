// Stand-in for FlutterBoost's ListenerRemover interface: returned by addEventListener.
package com.idlefish.flutterboost;

public interface ListenerRemover {
    void remove();
}
