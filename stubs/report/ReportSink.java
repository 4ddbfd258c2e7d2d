// Stand-in for the vendor's report (beacon) server: keeps every sent event with its ordered params.
package report;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public final class ReportSink {
    public static final class Event {
        public final String name;
        public final Map<String, String> params;

        Event(String name, Map<String, String> params) {
            this.name = name;
            this.params = params;
        }
    }

    private static final List<Event> sent = new ArrayList<>();

    private ReportSink() {
    }

    public static synchronized void send(String name, Map<String, String> params) {
        sent.add(new Event(name, new LinkedHashMap<>(params)));
    }

    public static synchronized List<Event> getSent() {
        return new ArrayList<>(sent);
    }
}
