package com.belmeno.tgpatask.transceivertool.local;

import android.content.Context;
import android.content.SharedPreferences;
import android.telephony.TelephonyManager;

import com.belmeno.tgpatask.TransceiverManager;
import com.belmeno.tgpatask.transceivertool.util.NetUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Bookkeeping of the IPs under QoS: SharedPreferences "tgpa_qos" maps each ip to the end of its
 * QoS (ms). The carrier's token service is not reachable from here; refreshSecurityToken only
 * checks that a China Telecom SIM is on a 4G/5G data network.
 */
public class QosService {
    private static final String PREFS = "tgpa_qos";
    private static final List<String> CTCC_OPERATORS = Arrays.asList("46003", "46005", "46011");
    private static final QosService INSTANCE = new QosService();
    private final HashMap<String, String> eventIds = new HashMap<>();
    private String eventTag = "";

    public static QosService getInstance() {
        return INSTANCE;
    }

    private SharedPreferences prefs() {
        Context context = TransceiverManager.getInstance().getAppContext();
        return context == null ? null : context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    public synchronized void clearHistoryQos() {
        cancelQosAll();
    }

    public synchronized boolean refreshSecurityToken() {
        Context context = TransceiverManager.getInstance().getAppContext();
        if (context == null) {
            return false;
        }
        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        String netType = NetUtil.getNetworkState(context);
        return tm != null && CTCC_OPERATORS.contains(tm.getSimOperator()) && ("4G".equals(netType) || "5G".equals(netType));
    }

    public synchronized void clearQosByIp(String ip) {
        eventIds.remove(ip);
        SharedPreferences sp = prefs();
        if (sp != null) {
            sp.edit().remove(ip).apply();
        }
    }

    public synchronized void setQosEventId(String ip, String uuid) {
        eventIds.put(ip, uuid);
    }

    public synchronized void setQosEventTag(String tag) {
        eventTag = tag;
    }

    public synchronized boolean isQosByDevice() {
        SharedPreferences sp = prefs();
        if (sp == null) {
            return false;
        }
        long now = System.currentTimeMillis();
        for (Object end : sp.getAll().values()) {
            if (end instanceof Long && (Long) end > now) {
                return true;
            }
        }
        return false;
    }

    public synchronized ArrayList<String> addQosInfo(HashMap<String, String> ipToInstanceId, int durationSec) {
        ArrayList<String> qosed = new ArrayList<>();
        SharedPreferences sp = prefs();
        if (sp == null) {
            return qosed;
        }
        SharedPreferences.Editor editor = sp.edit();
        long end = System.currentTimeMillis() + durationSec * 1000L;
        for (Map.Entry<String, String> entry : ipToInstanceId.entrySet()) {
            if (entry.getValue() != null && entry.getValue().length() > 0) {
                editor.putLong(entry.getKey(), end);
                qosed.add(entry.getKey());
            }
        }
        editor.apply();
        return qosed;
    }

    public synchronized void cancelQosAll() {
        eventIds.clear();
        eventTag = "";
        SharedPreferences sp = prefs();
        if (sp != null) {
            sp.edit().clear().apply();
        }
    }
}
