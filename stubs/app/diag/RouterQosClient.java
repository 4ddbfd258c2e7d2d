// Stand-in for the home router's QoS service (protocol not known here): keeps the configuration and the guaranteed routes.
package app.diag;

import java.util.ArrayList;
import java.util.List;

/**
 * Router QoS session: the configuration from the cloud, then the list of "ip:port" routes the
 * router guarantees while the session lasts.
 */
public abstract class RouterQosClient {
    private static int[] config = new int[0];
    private static List<String> routes = null;

    public static class Result {
        public final int errno;
        public final List<String> routes;

        Result(int errno, List<String> routes) {
            this.errno = errno;
            this.routes = routes;
        }
    }

    public static synchronized void configure(int... values) {
        config = values.clone();
    }

    /**
     * -1 without configuration, -2 without one valid "ip:port"; invalid entries are dropped.
     */
    public static synchronized Result start(List ipPorts) {
        if (config.length == 0 || config[0] <= 0) {
            return new Result(-1, null);
        }
        List<String> valid = new ArrayList<>();
        if (ipPorts != null) {
            for (Object item : ipPorts) {
                String s = String.valueOf(item);
                int colon = s.lastIndexOf(':');
                if (colon > 0 && IpUtils.isValidIp(s.substring(0, colon))) {
                    valid.add(s);
                }
            }
        }
        if (valid.isEmpty()) {
            return new Result(-2, null);
        }
        routes = valid;
        Logger.i("RouterQos start routes:" + valid);
        return new Result(0, valid);
    }

    /**
     * -1 when no session was started.
     */
    public static synchronized RouterMsg stop() {
        if (routes == null) {
            return new RouterMsg(-1);
        }
        routes = null;
        return new RouterMsg(0);
    }
}
