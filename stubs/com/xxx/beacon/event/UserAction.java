// Stand-in for the analytics (beacon) SDK's event entry that UserActionReporter finds by reflection: hands each event on to the report server.
package com.xxx.beacon.event;

import java.util.Map;

import report.ReportSink;

public class UserAction {
    @SuppressWarnings("unchecked")
    public static boolean onUserAction(String name, boolean success, long cost, long code, Map map,
                                       boolean upload, boolean realTime) {
        ReportSink.send(name, map);
        return true;
    }
}
