// Stand-in for FlutterBoost (com.idlefish.flutterboost), the Flutter page host: Flutter can't run here.
// - open(...) records the page route (and its arguments) in getOpenedRoutes() instead of pushing a
//   Flutter page.
// - sendEventToFlutter(...) records the event in getSentEvents().
// - addEventListener(...) registers a listener; sendEventFromFlutter(...) delivers an event to it, as
//   the Flutter side would.
package com.idlefish.flutterboost;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class FlutterBoost {

    private static final FlutterBoost INSTANCE = new FlutterBoost();

    private final List<FlutterBoostRouteOptions> openedRoutes =
            Collections.synchronizedList(new ArrayList<FlutterBoostRouteOptions>());
    private final List<Map.Entry<String, Map<String, Object>>> sentEvents =
            Collections.synchronizedList(new ArrayList<Map.Entry<String, Map<String, Object>>>());
    private final Map<String, List<EventListener>> listeners = new LinkedHashMap<>();

    private FlutterBoost() {
    }

    public static FlutterBoost instance() {
        return INSTANCE;
    }

    public void open(FlutterBoostRouteOptions options) {
        openedRoutes.add(options);
    }

    public ListenerRemover addEventListener(final String key, final EventListener listener) {
        synchronized (listeners) {
            List<EventListener> list = listeners.get(key);
            if (list == null) {
                list = new ArrayList<>();
                listeners.put(key, list);
            }
            list.add(listener);
        }
        return new ListenerRemover() {
            @Override
            public void remove() {
                synchronized (listeners) {
                    List<EventListener> list = listeners.get(key);
                    if (list != null) {
                        list.remove(listener);
                    }
                }
            }
        };
    }

    public void sendEventToFlutter(String key, Map<String, Object> args) {
        sentEvents.add(new HashMap.SimpleEntry<>(key, args));
    }

    /**
     * Stand-in only: the routes opened so far, oldest first.
     */
    public List<FlutterBoostRouteOptions> getOpenedRoutes() {
        synchronized (openedRoutes) {
            return new ArrayList<>(openedRoutes);
        }
    }

    /**
     * Stand-in only: the events sent to Flutter so far (key, arguments), oldest first.
     */
    public List<Map.Entry<String, Map<String, Object>>> getSentEvents() {
        synchronized (sentEvents) {
            return new ArrayList<>(sentEvents);
        }
    }

    /**
     * Stand-in only: delivers an event to the listeners registered for key, as the Flutter side would.
     */
    public void sendEventFromFlutter(String key, Map<String, Object> args) {
        List<EventListener> targets;
        synchronized (listeners) {
            List<EventListener> list = listeners.get(key);
            // Listeners are copied before delivery, so a listener that removes itself while it is
            // called does not disturb the loop, and no lock is held during the calls.
            targets = list == null ? new ArrayList<EventListener>() : new ArrayList<>(list);
        }
        for (EventListener listener : targets) {
            listener.onEvent(key, args);
        }
    }
}
