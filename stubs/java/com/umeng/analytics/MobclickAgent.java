// Stand-in for the Umeng SDK (analytics service): records the events it is given, sends nothing.
package com.umeng.analytics;

import android.content.Context;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MobclickAgent {
    /** One recorded event: its id, its attributes and its value (1 for plain events). */
    public static final class Event {
        public final String id;
        public final Map<String, String> attributes;
        public final int value;

        Event(String id, Map<String, String> attributes, int value) {
            this.id = id;
            this.attributes = attributes;
            this.value = value;
        }
    }

    /**
     * This stub keeps events in memory and never sends them, unlike the real agent, which reports
     * them to Umeng.
     */
    private static final List<Event> events = new ArrayList<Event>();
    private static int resumed = 0;
    private static boolean catchUncaught = false;

    public static void setCatchUncaughtExceptions(boolean enable) {
        catchUncaught = enable;
    }

    public static void onEvent(Context context, String id, Map<String, String> map) {
        events.add(new Event(id, new HashMap<String, String>(map), 1));
    }

    public static void onEventValue(Context context, String id, Map<String, String> map, int value) {
        events.add(new Event(id, new HashMap<String, String>(map), value));
    }

    public static void onResume(Context context) {
        resumed++;
    }

    public static void onPause(Context context) {
        resumed--;
    }

    public static List<Event> getEvents() {
        return events;
    }
}
