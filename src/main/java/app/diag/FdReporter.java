package app.diag;

import android.content.Context;
import android.net.Network;

import java.util.List;

/**
 * A network channel that sockets are bound to. The names do not say what they do: getMode
 * prepares the network, setLevel binds an fd and setTimeout unbinds it, getLatency connects the
 * tunnel, getAddress/getLevel are the tunnel's ip and port, getHistory its ip list, getTimeout the
 * bind-net type, getLabel its name and start resets it.
 */
public interface FdReporter {
    boolean isSupported(int netType);

    Network getNetwork();

    int setLevel(int fd);

    int getTimeout();

    int getMode(Context context);

    String getLabel();

    long getTimestamp();

    List getHistory();

    void start(Context context);

    int getCount(Context context);

    int getLevel();

    int setTimeout(int fd);

    int getLatency(Context context, boolean saveCell);

    int getFlags(Context context, boolean isCustomEntity, boolean resetFlag, boolean saveCell);

    String getDescription();

    int getStatus();

    int getRetryCount(Context context);

    String getRoute(String host);

    boolean isEnabled(int bindNetType);

    String getAddress();
}
