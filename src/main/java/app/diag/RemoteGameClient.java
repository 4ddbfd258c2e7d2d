package app.diag;

import com.melvatia.sdk.base.jni.MnaJniWrapper;
import com.melvatia.sdk.base.jni.entity.CloudRet;
import com.melvatia.sdk.base.utils.AppInfoUtils;
import com.melvatia.sdk.base.utils.NetworkInfoUtils;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Keeps one request socket to the status server. The userid list and pvpId set by one request type
 * carry over into later ones.
 */
public class RemoteGameClient {
    private int fd = 0;
    private String serverIp = "";
    private int serverPort = 0;
    private List useridList = null;
    private int fdBufferSize = 10;
    private int recvTimeout = 0;
    private String pvpId = "";
    private String inoId = "";
    private String vpnIp = "";
    private final GameStatusRecord statusRecord = new GameStatusRecord();
    private boolean forceRefresh = false;

    private static RemoteGameClient instance;

    /**
     * The timeout is computed first because fdBufferSize comes from it and the socket is sized
     * with it.
     */
    public RemoteGameClient() {
        updateRecvTimeout();
        updateNip();
        serverIp = IpUtils.resolveHost(NetworkNames.getStatusServerHost());
        serverPort = 17005;
        fd = MnaJniWrapper.getFd(fdBufferSize);
        inoId = AppInfoUtils.getRegionInfo(AppContext.getContext(),
                NetworkNames.getRegionKey());
    }

    /**
     * Returns -400 without sending when the type and payload check fails. Returns -4 on any
     * exception, including a non-numeric QosState.lastResult, or on a null result. Otherwise
     * returns the native errno.
     */
    private int requestGameStatus(String tssToken, String pvpId, List useridList, String tab, int gameProto, String payload) {
        try {
            int ret = MnaJniWrapper.checkTypeAndMsgValid(gameProto, NetworkNames.getOneAssistMask(), NetworkNames.getTwoPlusAssistMask(), payload);
            if (ret != 0) {
                Logger.debug("requestGameStatus GamePlayer failed for switch, oneAssistHex: "
                        + Long.toHexString(NetworkNames.getOneAssistMask()).toUpperCase()
                        + ", twoPlusAssistHex: "
                        + Long.toHexString(NetworkNames.getTwoPlusAssistMask()).toUpperCase()
                        + ", clientType:" + gameProto + ", msg:"+payload);
                return -400;
            }

            updateRecvTimeout();
            JSONObject requestJson = new JSONObject();
            requestJson.put("userid", tssToken);
            requestJson.put("inoID", inoId);
            requestJson.put("vpnip", resolveVpnIp());
            requestJson.put("pvpid", pvpId);
            JSONArray userArray = new JSONArray();
            // A null or empty list sends the token as the only entry.
            if (useridList == null || useridList.isEmpty()) {
                userArray.put(tssToken);
            } else {
                Iterator iterator = useridList.iterator();
                while (iterator.hasNext()) {
                    String user = (String) iterator.next();
                    userArray.put(user);
                }
            }
            requestJson.put("useridList", userArray);
            requestJson.put("tag", tab);
            requestJson.put("clientType", String.valueOf(gameProto));
            requestJson.put("content", payload);
            String jsonString = requestJson.toString();
            CloudRet result = MnaJniWrapper.requestGameStatus(fd, serverIp, serverPort, Integer.parseInt(QosState.lastResult),
                    (int)AppInfoUtils.getAppNetworkFlag(AppContext.getContext(), true),
                    1002, jsonString, recvTimeout);
            Logger.debug("requestGameStatus GamePlayer recvTimeout:" + recvTimeout
                    + "\n, req: " + jsonString + "\n, rsp: " + result);
            if (result != null) {
                // The socket is rebuilt before the errno is returned, so the next request uses a
                // fresh fd.
                rebuildFdOnError(result.errno);
                return result.errno;
            }
        } catch (Exception e) {
            Logger.exception("requestGameStatus GamePlayer exception:" + e);
        }
        return -4;
    }

    /**
     * Keeps the part before ':' in each '|' entry: "a:1|b:2" gives [a, b]. A null input is caught
     * and gives an empty list.
     */
    private List parseUseridList(String useridList) {
        List userList = new ArrayList();
        try {
            String[] entries = useridList.split("\\|");

            for (String user : entries) {
                String[] name = user.split(":");
                if (name.length >= 1) {
                    userList.add(name[0]);
                }
            }
        } catch (Exception e) {
            Logger.debug("requestGameStatus getUseridList exception:" + e);
        }
        return userList;
    }

    /**
     * Only -1 and -3 replace the socket. Other errors keep it.
     */
    private void rebuildFdOnError(int errCode) {
        if (errCode == -1 || errCode == -3) {
            Logger.warn("requestGameStatus checkIfRebuildReqFd fd broken, errCode:" + errCode);
            MnaJniWrapper.closeFd(fd);
            fd = MnaJniWrapper.getFd(fdBufferSize);
        }
    }

    /**
     * Types below 100 are not recorded. The bit is type % 100, capped at 63 to fit a long: 208
     * sets bit 8 of the 2xx masks. Types 208 and 209 clear earlier results first. -400 counts as
     * requested but not valid. 0 also sets success. Any other code becomes lastErrCode.
     */
    private void recordResult(int markedType, int msg) {
        if (markedType < 100) {
            return;
        }

        try {
            if (markedType == 208 || markedType == 209) {
                statusRecord.reset();
            }

            int e = markedType % 100;
            if (e > 63) {
                e = 63;
            }

            if (markedType < 200) {
                statusRecord.requestedMask1xx |= 1L << e;
                if (msg != -400) {
                    statusRecord.validMask1xx |= 1L << e;
                }

                if (msg == 0) {
                    statusRecord.successMask1xx |= 1L << e;
                }
            } else {
                statusRecord.requestedMask2xx |= 1L << e;
                if (msg != -400) {
                    statusRecord.validMask2xx |= 1L << e;
                }

                if (msg == 0) {
                    statusRecord.successMask2xx |= 1L << e;
                }
            }

            if (msg != 0 && msg != -400) {
                statusRecord.lastErrCode = msg;
            }
        } catch (Throwable e) {
        }
    }

    /**
     * Per-type setup. 101 re-resolves the server and takes pvpId from the cached server IP. 101
     * and 102 send an empty payload. 208 and 209 parse the payload into a userid list kept for
     * later types. Types without a list send the token alone.
     */
    private int doRequest(int markedType, String payload, String tab) {
        boolean clearCache = false;
        List userList = null;
        switch (markedType) {
            case 101:
                userList = useridList;
                serverIp = IpUtils.resolveHost(NetworkNames.getStatusServerHost());
                pvpId = QosState.cachedServerIp;
                payload = "";
                break;
            case 102:
                clearCache = true;
                payload = "";
                break;
            case 104:
                userList = useridList;
                break;
            case 105:
                updateNip();
                break;
            case 202:
                userList = useridList;
                break;
            case 204:
                userList = useridList;
                break;
            case 206:
                userList = useridList;
                break;
            case 208:
            case 209:
                userList = parseUseridList(payload);
                useridList = userList;
                break;
            case 210:
                clearCache = true;
                break;
            case 223:
                userList = useridList;
                pvpId = QosState.cachedServerIp;
        }

        // A failed resolution keeps the previous IP. forceRefresh is cleared either way.
        if (!IpUtils.isValidIp(serverIp) || forceRefresh) {
            refreshServerIp();
            forceRefresh = false;
        }

        int ret = requestGameStatus(QosState.lastToken, pvpId, userList, tab, markedType, payload);
        // Cleared only after sending, so this request still carries them.
        if (clearCache) {
            useridList = null;
            pvpId = "";
        }

        return ret;
    }

    static RemoteGameClient getInstance() {
        if (instance == null) {
            synchronized (RemoteGameClient.class) {
                if (instance == null) {
                    instance = new RemoteGameClient();
                }
            }
        }

        return instance;
    }

    /**
     * On a local route, loopback is sent only when authed, otherwise an empty string.
     */
    private String resolveVpnIp() {
        if (JavaTransporter.getInstance().isLocalRoute()) {
            return JavaTransporter.getInstance().isAuthed() ? "127.0.0.1" : "";
        } else {
            return vpnIp;
        }
    }

    private void refreshServerIp() {
        String oldIp = serverIp;
        String newIp = IpUtils.resolveHost(NetworkNames.getStatusServerHost());
        if (IpUtils.isValidIp(newIp)) {
            serverIp = newIp;
        }

        Logger.debug("RemoteGame update serverIp finished, serverIp:[" + oldIp + "] -> [" + serverIp + "]");
    }

    /**
     * A base size of zero or less falls back to 100. The buffer is timeout / 2 + 10, so 100 gives
     * 60. The current fd keeps its old buffer until it is rebuilt.
     */
    private void updateRecvTimeout() {
        int size = NetworkNames.getFdBaseSize();
        int timeout = size > 0 ? size : 100;
        if (timeout != recvTimeout) {
            recvTimeout = timeout;
            fdBufferSize = timeout / 2 + 10;
        }

    }

    public int getLastErrCode() {
        try {
            return statusRecord.lastErrCode;
        } catch (Throwable e) {
            return 0;
        }
    }

    public int requestStatus(int markedType, String payload, String tab) {
        int ret = doRequest(markedType, payload, tab);
        // Every request outcome is folded into the status masks.
        recordResult(markedType, ret);
        return ret;
    }

    public String getServerAddress() {
        try {
            return serverIp + ":" + serverPort;
        } catch (Throwable e) {
            return "";
        }
    }

    public void setAssistFilterConfig(String config) {
        MnaJniWrapper.setGameAssistFilterConfig(config);
        Logger.debug("RemoteGame update assistFilterConfig finished");
    }

    public String getStatusString() {
        try {
            return statusRecord.toStatusString();
        } catch (Throwable e) {
            return "";
        }
    }

    public void markForceRefresh() {
        forceRefresh = true;
    }

    public void updateNip() {
        vpnIp = NetworkInfoUtils.getDtTypeInfo(AppContext.getContext()).vpnInfo.ip;
        Logger.debug("RemoteGame update nip to:" + vpnIp);
    }
}
