package com.belmeno.tgpatask.transceivertool.util;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.telephony.CellInfo;
import android.telephony.CellInfoGsm;
import android.telephony.CellInfoLte;
import android.telephony.CellInfoNr;
import android.telephony.CellInfoWcdma;
import android.telephony.CellIdentityNr;
import android.telephony.PhoneStateListener;
import android.telephony.SignalStrength;
import android.telephony.TelephonyManager;

import com.belmeno.tgpatask.TransceiverManager;
import com.belmeno.tgpatask.transceivertool.constant.ConfigConsts;

import java.util.HashMap;
import java.util.List;

/**
 * Serving cell id ("cid") and signal in dBm ("dbm"). While registered, signal changes refresh the
 * kept values; getBaseStation reads the cell info now and falls back to the kept values.
 */
public class BaseStationManager {
    private static final BaseStationManager INSTANCE = new BaseStationManager();
    private final HashMap<String, String> lastBaseStation = new HashMap<>();
    private PhoneStateListener listener = null;
    private boolean registered = false;

    public static BaseStationManager getInstance() {
        return INSTANCE;
    }

    private TelephonyManager getTelephonyManager() {
        Context context = TransceiverManager.getInstance().getAppContext();
        return context == null ? null : (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
    }

    public synchronized void register() {
        if (registered) {
            return;
        }
        registered = true;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                synchronized (BaseStationManager.this) {
                    TelephonyManager tm = getTelephonyManager();
                    if (!registered || listener != null || tm == null) {
                        return;
                    }
                    listener = new PhoneStateListener() {
                        @Override
                        public void onSignalStrengthsChanged(SignalStrength signalStrength) {
                            getBaseStation();
                        }
                    };
                    tm.listen(listener, PhoneStateListener.LISTEN_SIGNAL_STRENGTHS);
                }
            }
        });
    }

    public synchronized void unregister() {
        registered = false;
        TelephonyManager tm = getTelephonyManager();
        if (listener != null && tm != null) {
            tm.listen(listener, PhoneStateListener.LISTEN_NONE);
        }
        listener = null;
    }

    public synchronized HashMap<String, String> getBaseStation() {
        TelephonyManager tm = getTelephonyManager();
        try {
            List<CellInfo> cells = tm == null ? null : tm.getAllCellInfo();
            for (int i = 0; cells != null && i < cells.size(); i++) {
                CellInfo cell = cells.get(i);
                if (!cell.isRegistered()) {
                    continue;
                }
                String cid;
                int dbm;
                if (cell instanceof CellInfoLte) {
                    cid = String.valueOf(((CellInfoLte) cell).getCellIdentity().getCi());
                    dbm = ((CellInfoLte) cell).getCellSignalStrength().getDbm();
                } else if (cell instanceof CellInfoGsm) {
                    cid = String.valueOf(((CellInfoGsm) cell).getCellIdentity().getCid());
                    dbm = ((CellInfoGsm) cell).getCellSignalStrength().getDbm();
                } else if (cell instanceof CellInfoWcdma) {
                    cid = String.valueOf(((CellInfoWcdma) cell).getCellIdentity().getCid());
                    dbm = ((CellInfoWcdma) cell).getCellSignalStrength().getDbm();
                } else if (android.os.Build.VERSION.SDK_INT >= 29 && cell instanceof CellInfoNr) {
                    cid = String.valueOf(((CellIdentityNr) ((CellInfoNr) cell).getCellIdentity()).getNci());
                    dbm = ((CellInfoNr) cell).getCellSignalStrength().getDbm();
                } else {
                    continue;
                }
                lastBaseStation.put("cid", cid);
                lastBaseStation.put("dbm", String.valueOf(dbm));
                break;
            }
        } catch (SecurityException e) {
            LogUtil.i(ConfigConsts.LOG_TAG, "no permission to read cell info");
        }
        return new HashMap<>(lastBaseStation);
    }
}
