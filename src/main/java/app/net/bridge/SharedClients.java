package app.net.bridge;

import app.net.core.NetClient;

/**
 * Holds the shared NetClient instance.
 */
public abstract class SharedClients {
    /**
     * Created when the class is first loaded; every user shares this single instance.
     */
    public static final NetClient sharedClient = new NetClient();
}
