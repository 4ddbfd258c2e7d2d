package app.net.bridge;

import java.util.ArrayList;
import java.util.List;

public final class DnsManager {
    public final List<String> hosts = new ArrayList<>();

    public void prefetchDns() {
        new Thread(new DnsPrefetchTask(this), "DnsPrefetch").start();
    }
}
