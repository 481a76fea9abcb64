// Stand-in for the AppLovin SDK: records tracked checkouts in memory.
package com.applovin.sdk;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AppLovinEventService {
    private final List<Map<String, String>> checkouts = new ArrayList<Map<String, String>>();

    public void trackCheckout(String transactionId, Map<String, String> parameters) {
        Map<String, String> event = new HashMap<String, String>(parameters);
        // Kept in memory only, where the SDK reports the event.
        event.put("transaction_id", String.valueOf(transactionId));
        checkouts.add(event);
    }

    public List<Map<String, String>> getTrackedCheckouts() {
        return checkouts;
    }
}
