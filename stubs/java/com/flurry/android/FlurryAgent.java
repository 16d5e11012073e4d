// Stand-in for the Flurry analytics SDK, which no registry serves: keeps the events in memory.
package com.flurry.android;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class FlurryAgent {
    public static final List<String> events = new ArrayList<>();

    public static void logEvent(String event) {
        events.add(event);
    }

    public static void logEvent(String event, Map<String, String> params) {
        events.add(event + " " + params);
    }
}
