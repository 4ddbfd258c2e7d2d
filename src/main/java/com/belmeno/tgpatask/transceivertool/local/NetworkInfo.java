package com.belmeno.tgpatask.transceivertool.local;

import com.belmeno.tgpatask.transceivertool.constant.ConfigConsts;
import com.belmeno.tgpatask.transceivertool.cpp.NativeManager;
import com.belmeno.tgpatask.transceivertool.model.NetworkData;
import com.belmeno.tgpatask.transceivertool.util.LogUtil;
import com.belmeno.tgpatask.transceivertool.util.NetUtil;

import java.io.InputStream;
import java.net.DatagramSocket;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Delay, loss and bandwidth of one target. The ip may carry a port ("1.2.3.4:7000"); UDP probes
 * go to UDP_DETECT_PORT otherwise. Delay uses the native ping when icmpAvailable is set, UDP echo
 * probes else. Bandwidth downloads https://ip/ until stopped; the average is in KB/s (bytes per ms),
 * and a download error is thrown from getAvgBandwidth when nothing was read.
 */
public class NetworkInfo {
    public static boolean icmpAvailable = false;
    public static boolean lossDetectAvailable = false;
    public static final int UDP_DETECT_PORT = 7;

    private final String ip;
    private final int size;
    private final int count;
    private final int duration;
    private final int sotimeout;
    private final ArrayList<Integer> rttList = new ArrayList<>();
    private volatile boolean stopFlag = false;
    private volatile boolean finishFlag = false;
    private volatile int sentCount = 0;
    private String method = "udp";
    private String clientIp = "";

    private volatile boolean bandwidthRunning = false;
    private volatile long bandwidthBytes = 0;
    private volatile Exception bandwidthError = null;
    private long bandwidthStart = 0;
    private long bandwidthEnd = 0;

    public NetworkInfo(String ip, int size, int count, int duration, int sotimeout) {
        this.ip = ip;
        this.size = size;
        this.count = count;
        this.duration = duration;
        this.sotimeout = sotimeout;
    }

    public String getIp() {
        return ip;
    }

    public String getClientIp() {
        return clientIp;
    }

    private String getHost() {
        int pos = ip.lastIndexOf(':');
        return (pos > 0 && ip.indexOf(':') == pos) ? ip.substring(0, pos) : ip;
    }

    private int getPort() {
        int pos = ip.lastIndexOf(':');
        return (pos > 0 && ip.indexOf(':') == pos) ? Integer.parseInt(ip.substring(pos + 1)) : UDP_DETECT_PORT;
    }

    public void startDelayDetect() {
        stopFlag = false;
        finishFlag = false;
        sentCount = count;
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    InetAddress address = InetAddress.getByName(getHost());
                    int interval = count > 0 ? duration / count : 0;
                    if (icmpAvailable) {
                        method = "icmp";
                        byte[] payload = new byte[size];
                        String ret = lossDetectAvailable
                                ? NativeManager.getInstance().lossPing(address.getHostAddress(), payload, count, interval, sotimeout)
                                : NativeManager.getInstance().ping(address.getHostAddress(), payload, count, interval, sotimeout);
                        for (String rtt : ret.split(";")) {
                            if (rtt.length() > 0) {
                                addRtt(rtt.compareToIgnoreCase("-1.000") == 0 ? -1 : Math.round(Float.parseFloat(rtt)));
                            }
                        }
                    } else {
                        method = "udp";
                        int port = getPort();
                        DatagramSocket socket = new DatagramSocket();
                        try {
                            socket.connect(new InetSocketAddress(address, port));
                            clientIp = socket.getLocalAddress().getHostAddress();
                        } finally {
                            socket.close();
                        }
                        char[] content = new char[size];
                        Arrays.fill(content, 'a');
                        for (int i = 0; i < count; i++) {
                            if (stopFlag) {
                                sentCount = i;
                                break;
                            }
                            for (NetworkData item : NetUtil.sendUDPClient(address.getHostAddress(), port, 1, new String(content), sotimeout, 0)) {
                                addRtt(item.mResult ? item.mRTT : -1);
                            }
                            Thread.sleep(interval);
                        }
                    }
                } catch (Exception e) {
                    LogUtil.e(ConfigConsts.LOG_TAG, String.format("delay detect %s failed:%s", ip, e.toString()));
                } finally {
                    finishFlag = true;
                }
            }
        }, "tgpaDelayDetect").start();
    }

    public void stopDelayDetect() {
        stopFlag = true;
    }

    public boolean isFinishDetect() {
        return finishFlag;
    }

    private void addRtt(int rtt) {
        synchronized (rttList) {
            rttList.add(rtt);
        }
    }

    public Object generateResult() {
        JSONObject obj = new JSONObject();
        synchronized (rttList) {
            int received = 0;
            int min = 0;
            int max = 0;
            long total = 0;
            for (int rtt : rttList) {
                if (rtt < 0) {
                    continue;
                }
                received++;
                min = (received == 1 || rtt < min) ? rtt : min;
                max = Math.max(max, rtt);
                total += rtt;
            }
            try {
                obj.put("ip", ip);
                obj.put("method", method);
                int sent = sentCount;
                obj.put("send_pkg", sent);
                obj.put("rece_pkg", received);
                obj.put("min_rtt", min);
                obj.put("max_rtt", max);
                obj.put("avg_rtt", received == 0 ? 0 : total / received);
                obj.put("pkg_loss_rate", sent == 0 ? 0 : (sent - received) * 100 / sent);
            } catch (JSONException e) {
                LogUtil.e(ConfigConsts.LOG_TAG, e.toString());
            }
        }
        return obj;
    }

    public String generateDetail() {
        StringBuilder builder = new StringBuilder(ip).append(':');
        synchronized (rttList) {
            for (int i = 0; i < rttList.size(); i++) {
                builder.append(i == 0 ? "" : ",").append(rttList.get(i));
            }
        }
        return builder.append(';').toString();
    }

    public void startBandwidthDetect() {
        bandwidthRunning = true;
        bandwidthBytes = 0;
        bandwidthError = null;
        bandwidthStart = System.currentTimeMillis();
        new Thread(new Runnable() {
            @Override
            public void run() {
                byte[] buffer = new byte[8192];
                while (bandwidthRunning) {
                    HttpURLConnection conn = null;
                    try {
                        conn = (HttpURLConnection) new URL(String.format("https://%s/", ip)).openConnection();
                        conn.setConnectTimeout(duration);
                        conn.setReadTimeout(duration);
                        InputStream in = conn.getInputStream();
                        int n;
                        while (bandwidthRunning && (n = in.read(buffer)) != -1) {
                            bandwidthBytes += n;
                        }
                        in.close();
                    } catch (Exception e) {
                        bandwidthError = e;
                        LogUtil.e(ConfigConsts.LOG_TAG, String.format(Locale.ENGLISH, "bandwidth detect %s failed:%s", ip, e.toString()));
                        break;
                    } finally {
                        if (conn != null) {
                            conn.disconnect();
                        }
                    }
                }
            }
        }, "tgpaBandwidthDetect").start();
    }

    public void stopBandwidthDetect() {
        bandwidthRunning = false;
        bandwidthEnd = System.currentTimeMillis();
    }

    public double getAvgBandwidth() throws Exception {
        if (bandwidthBytes == 0 && bandwidthError != null) {
            throw bandwidthError;
        }
        long end = bandwidthRunning ? System.currentTimeMillis() : bandwidthEnd;
        return (double) bandwidthBytes / Math.max(1, end - bandwidthStart);
    }
}
