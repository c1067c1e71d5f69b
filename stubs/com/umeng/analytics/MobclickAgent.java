// Stand-in for Umeng analytics' MobclickAgent (com.umeng.analytics): nothing is sent anywhere; each
// event is recorded in getEvents() (id and properties) and page resume/pause are counted there too.
package com.umeng.analytics;

import android.content.Context;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MobclickAgent {

    private static final List<Event> EVENTS = Collections.synchronizedList(new ArrayList<Event>());

    public static void onEvent(Context context, String eventId) {
        EVENTS.add(new Event(eventId, null));
    }

    public static void onEvent(Context context, String eventId, Map<String, String> map) {
        EVENTS.add(new Event(eventId, map == null ? null : new HashMap<>(map)));
    }

    public static void onResume(Context context) {
        EVENTS.add(new Event("onResume", Collections.singletonMap("page", context.getClass().getName())));
    }

    public static void onPause(Context context) {
        EVENTS.add(new Event("onPause", Collections.singletonMap("page", context.getClass().getName())));
    }

    /**
     * Stand-in only: the events recorded so far, oldest first.
     */
    public static List<Event> getEvents() {
        synchronized (EVENTS) {
            return new ArrayList<>(EVENTS);
        }
    }

    /**
     * Stand-in only: one recorded event.
     */
    public static final class Event {
        public final String id;
        public final Map<String, String> properties;

        Event(String id, Map<String, String> properties) {
            this.id = id;
            this.properties = properties;
        }
    }
}
