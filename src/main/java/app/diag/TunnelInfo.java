package app.diag;

import android.content.Context;

import com.melvatia.sdk.base.jni.MnaJniWrapper;

import java.util.ArrayList;
import java.util.List;

/**
 * The tunnel of an aux channel: the second proxy from the cloud config, reached over the channel's
 * bound TCP fd. status 0 connected, -1 no proxy configured, -2 proxy not reachable.
 */
public class TunnelInfo {
    public String description = "";
    public String address = "0.0.0.0";
    public int status = -1;
    public int level = 0;
    public List ipList = new ArrayList();

    public int connect(Context ctx, int fd, int netId) {
        String ip = NetworkNames.getSecondProxyIp();
        int port = NetworkNames.getSecondProxyPort();
        if (!IpUtils.isValidIp(ip) || port <= 0) {
            description = "no tunnel proxy";
            status = -1;
            return status;
        }
        if (MnaJniWrapper.connectFd(fd, ip, port, 3000) != 0) {
            description = "connect " + ip + ":" + port + " failed on net " + netId;
            status = -2;
            return status;
        }
        address = ip;
        level = port;
        ipList.add(ip);
        description = ip + ":" + port + "@" + netId;
        status = 0;
        return status;
    }
}
