// Test stand-in for the analytics SDK class that UserActionReporter finds by reflection: records each event.
package com.xxx.beacon.event;

import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

public class UserAction {
    public static final List<String> names = new CopyOnWriteArrayList<>();
    public static final List<Map<String, String>> params = new CopyOnWriteArrayList<>();

    @SuppressWarnings("unchecked")
    public static boolean onUserAction(String name, boolean success, long cost, long code, Map map,
                                       boolean upload, boolean realTime) {
        names.add(name);
        params.add(map);
        return true;
    }
}
