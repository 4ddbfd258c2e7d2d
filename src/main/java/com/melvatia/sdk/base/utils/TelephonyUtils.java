/*
 * Collects mobile-network diagnostics on Android: signal level and quality metrics, 5G state,
 * serving-cell LAC/CID pairs, SIM and subscription counts, the mobile data switch state and the
 * gateway address. registerMobileSignalListener attaches a PhoneStateListener whose callbacks pass
 * their work to a background executor. That work writes the shared static signal fields and,
 * through parseLacCidFromCellInfos and setLastLacCid, the shared lacCidCache. The public getters
 * read those fields and retry registration while a value is still at its initial marker, so early
 * reads can return defaults until a callback lands. Cell identity lookups use the cache first and
 * query TelephonyManager only when no valid main cell is cached, and most paths swallow exceptions
 * and return fixed fallback values.
 */
package com.melvatia.sdk.base.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Looper;
import android.telephony.CellIdentityCdma;
import android.telephony.CellIdentityGsm;
import android.telephony.CellIdentityLte;
import android.telephony.CellIdentityNr;
import android.telephony.CellIdentityWcdma;
import android.telephony.CellInfo;
import android.telephony.CellInfoCdma;
import android.telephony.CellInfoGsm;
import android.telephony.CellInfoLte;
import android.telephony.CellInfoNr;
import android.telephony.CellInfoWcdma;
import android.telephony.CellLocation;
import android.telephony.CellSignalStrength;
import android.telephony.CellSignalStrengthCdma;
import android.telephony.CellSignalStrengthGsm;
import android.telephony.CellSignalStrengthLte;
import android.telephony.CellSignalStrengthNr;
import android.telephony.PhoneStateListener;
import android.telephony.ServiceState;
import android.telephony.SignalStrength;
import android.telephony.SubscriptionInfo;
import android.telephony.SubscriptionManager;
import android.telephony.TelephonyDisplayInfo;
import android.telephony.TelephonyManager;
import android.telephony.cdma.CdmaCellLocation;
import android.telephony.gsm.GsmCellLocation;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import app.diag.AppContext;
import app.diag.Logger;
import app.diag.TaskExecutors;

/**
 * Holds only static members and nested types; being abstract, it cannot be instantiated directly.
 */
public abstract class TelephonyUtils {

    /**
     * Marks a signal metric as not yet reported; getSinr, getRsrp, getRsrq and getCqi compare
     * against it to decide whether to retry listener registration.
     */
    private static final int SIGNAL_VALUE_INVALID_VAL = 0xffff;

    /**
     * signalLevel stays -1 until the first reading is processed and is then always written through
     * clampLevel into 0..4; signalValue holds a dBm reading or the marker.
     */
    private static int signalLevel = -1, signalValue = SIGNAL_VALUE_INVALID_VAL;

    /**
     * sinr, rsrp and rsrq are written by NR and LTE entries in handleCellSignalStrengths, while
     * cqi is written only by LTE entries, so after an NR reading cqi keeps the last LTE value.
     */
    private static int sinr = SIGNAL_VALUE_INVALID_VAL;

    private static int rsrp = SIGNAL_VALUE_INVALID_VAL;

    private static int rsrq = SIGNAL_VALUE_INVALID_VAL;

    private static int cqi = SIGNAL_VALUE_INVALID_VAL;

    /**
     * nRState comes from onServiceStateChanged through reflection and nRDisplay from
     * onDisplayInfoChanged; -1 means nothing known, and getNrState prefers nRState whenever it is
     * set.
     */
    private static int nRState = -1, nRDisplay = -1;

    /**
     * One cell identity; the defaults -1 and "-1" mean unknown, and parse logic treats an item as
     * usable only when cid is 0 or more.
     */
    public static class LacCidItem {
        public int lac = -1;
        public int cid = -1;
        /**
         * Set by toLacCidItem: 7 for NR, 3 for LTE, 2 for both WCDMA and CDMA, 1 for GSM.
         */
        public int cellInfoType = -1;
        /**
         * Holds only the first reported band as text, filled for NR and LTE on API 30 and later.
         */
        public String bands = "-1";
        /**
         * Keeps the source CellInfo so collectCellSignalStrengths can seed signal values from the
         * cached main cell.
         */
        public CellInfo cellInfo = null;

        @Override
        public String toString() {
            return "LacCidItem{" +
                    "lac=" + lac +
                    ", cid=" + cid +
                    ", cellInfoType=" + cellInfoType +
                    ", bands=" + bands +
                    ", cellInfo=" + cellInfo +
                    '}';
        }
    }

    /**
     * Main and backup cell, taken from the first two valid entries of a cell list; both start as
     * default items so callers can read main.cid and backup.cid without null checks.
     */
    public static class LacCidPair {
        public LacCidItem main = new LacCidItem();
        public LacCidItem backup = new LacCidItem();
    }

    public enum MobileDataState {
        STATE_UNKNOWN,
        STATE_OFF,
        STATE_ON
    }

    /**
     * Assigned just before listen is called; once non-null, later calls to
     * registerMobileSignalListener return before building another full listener.
     */
    static private MobileSignalListener signalListener = null;

    /**
     * Limits the signal-strength-only listener used without location permission to one
     * registration; it leaves signalListener null, so the full listener can still be registered on
     * a later call once permission is granted.
     */
    static private boolean fallbackListenerRegistered = false;

    /**
     * Synchronized so concurrent getter-triggered calls cannot both pass the signalListener check.
     * A Looper on the calling thread is required because PhoneStateListener's no-argument
     * constructor delivers callbacks on the creating thread's Looper; without one the call logs
     * and returns, and a later call from a Looper thread can still register.
     */
    public static synchronized void registerMobileSignalListener(Context context) {
        if (context == null) {
            return;
        }

        if (null == Looper.myLooper()) {
            Logger.d("registerMobileSignalListener failed, looper is null");
            return;
        }

        try {
            // Seeds the signal fields from the cached main cell on every call, before any callback
            // has arrived and even when a listener is already registered.
            collectCellSignalStrengths();

            // Without location permission only signal strengths are listened for, through a
            // separate listener that is never stored in signalListener.
            final boolean hasPermission = PermissionChecker.checkLbsPermission(context);
            if (!hasPermission) {
                if (!fallbackListenerRegistered) {
                    Logger.warn("registerMobileSignalListener, error without perm, try other way");
                    fallbackListenerRegistered = true;
                    TelephonyManager telephonyManager = getTelephonyManager(context);
                    if (null != telephonyManager) {
                        telephonyManager.listen(new MobileSignalListener(context), PhoneStateListener.LISTEN_SIGNAL_STRENGTHS);
                        Logger.warn("registerMobileSignalListener, init for signal value only");
                    }
                }
                return;
            }

            if (signalListener != null) {
                return;
            }

            signalListener = new MobileSignalListener(context);

            Logger.info("registerMobileSignalListener call");

            // Signal strength and service state events are always requested; cell info changes are
            // added only with phone-state permission on API 17 and later, and display info changes
            // on API 30 and later.
            int event = PhoneStateListener.LISTEN_SIGNAL_STRENGTHS | PhoneStateListener.LISTEN_SERVICE_STATE;

            boolean bFlag = true;

            if (!PermissionChecker.checkPhoneStatePermission(context) || DeviceInfo.VersionInfo.sdkInt < 17) {
                bFlag = false;
            }

            if (bFlag) {
                event |= PhoneStateListener.LISTEN_CELL_INFO;
            }

            if (DeviceInfo.VersionInfo.sdkInt >= 30) {
                event |= 0x0010_0000; // PhoneStateListener.LISTEN_DISPLAY_INFO_CHANGED
            }

            // The manager is scoped to the default data subscription on API 24 and later, so the
            // events follow that subscription.
            TelephonyManager telephonyManager = getTelephonyManager(context);

            if (telephonyManager != null) {
                telephonyManager.listen(signalListener, event);
                Logger.info("registerMobileSignalListener success, withCellInfo:" + bFlag);
            }
        } catch (Throwable e) {
            Logger.e("registerMobileSignalListener exception:" + e.getMessage());
        }
    }

    static public boolean isOreoOrLater() {
        if (DeviceInfo.VersionInfo.sdkInt >= 26) {
            return true;
        }

        return false;
    }

    /**
     * Returns a default pair when the list is null, below API 18 or without permission, and in
     * those cases leaves the cache untouched.
     */
    static public LacCidPair parseLacCidFromCellInfos(List cellInfos, PermissionChecker.RequestType reqType) {
        LacCidPair pair = new LacCidPair();

        if (cellInfos != null && DeviceInfo.VersionInfo.sdkInt >= 18) {
            if (!PermissionChecker.checkMobileInfoPermission(AppContext.getContext(), reqType)) {
                Logger.d("getLacCidFromCellInfos no permission");
                return pair;
            }

            Logger.d("getLacCidFromCellInfos infos count:" + cellInfos.size());

            List<LacCidItem> validItem = new ArrayList<>();

            for (Object obj : cellInfos) {
                CellInfo cellInfo = (CellInfo)obj;

                // Unregistered cells are skipped only when the list has more than one entry; a
                // single entry is used even if it is not registered.
                if (!cellInfo.isRegistered() && (cellInfos.size() > 1)) {
                    continue;
                }

                LacCidItem curItem = toLacCidItem(cellInfo);

                // Entries with cid below 0 are dropped, including types toLacCidItem does not
                // recognise, since those keep the default cid of -1.
                if (null != curItem && curItem.cid >= 0) {
                    validItem.add(curItem);
                }
            }

            // List order decides the roles: valid cids [501, 702, 903] give main 501 and backup
            // 702, and 903 is ignored.
            if (validItem.size() == 1) {
                pair.main = validItem.get(0);
            } else if (validItem.size() > 1) {
                pair.main = validItem.get(0);
                pair.backup = validItem.get(1);
            } else {
                Logger.d("getLacCidFromCellInfos no valid cell info");
            }

            // With no valid main the cached pair object itself is returned, so the caller receives
            // the shared instance; a valid result is stored through setLastLacCid instead.
            if (pair.main.cid < 0) {
                LacCidPair lastref = getLastLacCid();
                if (null != lastref && lastref.main.cid >= 0) {
                    pair = lastref;
                }
            } else {
                setLastLacCid(pair);
            }
        }

        return pair;
    }

    /**
     * Maps each radio type to lac and cid: NR uses TAC and PCI, LTE uses TAC and CI, CDMA uses
     * network id and base station id. A null input, an API level below 18 or an unmatched type
     * returns the default item, whose cid of -1 makes parseLacCidFromCellInfos discard it.
     */
    static public LacCidItem toLacCidItem(CellInfo info) {
        LacCidItem item = new LacCidItem();

        if (null != info && DeviceInfo.VersionInfo.sdkInt >= 18) {
            if (DeviceInfo.VersionInfo.sdkInt >= 29 && info instanceof CellInfoNr) {
                Logger.d("getLacCidFromCellInfos info NR");

                CellInfoNr nr_info = (CellInfoNr) info;
                CellIdentityNr identity = (CellIdentityNr)nr_info.getCellIdentity();
                item.lac = identity.getTac();
                item.cid = identity.getPci();
                if (DeviceInfo.VersionInfo.sdkInt >= 30) {
                    item.bands = bandsToString(identity.getBands());
                }
                item.cellInfo = info;
                item.cellInfoType = 7;
            } else if (info instanceof CellInfoLte) {
                Logger.d("getLacCidFromCellInfos info LTE");

                CellInfoLte cellinfo = (CellInfoLte) info;
                CellIdentityLte identity = cellinfo.getCellIdentity();
                item.lac = identity.getTac();
                item.cid = identity.getCi();
                if (DeviceInfo.VersionInfo.sdkInt >= 30) {
                    item.bands = bandsToString(identity.getBands());
                }
                item.cellInfo = info;
                item.cellInfoType = 3;
            } else if (info instanceof CellInfoWcdma) {
                Logger.d("getLacCidFromCellInfos info WCDMA");

                CellInfoWcdma cellinfo = (CellInfoWcdma) info;
                CellIdentityWcdma identity = cellinfo.getCellIdentity();
                item.lac = identity.getLac();
                item.cid = identity.getCid();
                item.cellInfo = info;
                item.cellInfoType = 2;
            } else if (info instanceof CellInfoGsm) {
                Logger.d("getLacCidFromCellInfos info GSM");

                CellInfoGsm cellinfo = (CellInfoGsm) info;
                CellIdentityGsm identity = cellinfo.getCellIdentity();
                item.lac = identity.getLac();
                item.cid = identity.getCid();
                item.cellInfo = info;
                item.cellInfoType = 1;
            } else if (info instanceof CellInfoCdma) {
                Logger.d("getLacCidFromCellInfos info CDMA");

                CellInfoCdma cellinfo = (CellInfoCdma) info;
                CellIdentityCdma identity = cellinfo.getCellIdentity();
                item.lac = identity.getNetworkId();
                item.cid = identity.getBasestationId();
                item.cellInfo = info;
                item.cellInfoType = 2;
            }
        }

        return item;
    }

    /**
     * Starts at true, so a missing manager or an exception reports the SIM as ready; the data
     * state is read only for the log line.
     */
    static public boolean isSimCardReady(Context context) {
        boolean result = true;

        try {
            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            if (tm != null) {
                int simState = tm.getSimState();

                result = simState == TelephonyManager.SIM_STATE_READY;

                int dataState = tm.getDataState();

                Logger.d("simState:" + simState + ", dataState:" + dataState + ", isSimCardReady:" + result);
            }
        } catch (Exception e) {
            Logger.d("isSimCardReady exception:" + e.getMessage());
        }

        return result;
    }

    /**
     * Returns "available_total", for example "1_2" for two active subscriptions with one slot not
     * ready. It returns "-1_-1" below API 22, with no manager, or on an outer exception. Without
     * phone-state permission it returns "0_0", or "-2_-2" when isSimCardReady reports true.
     */
    static public String getSubscriptionCounts(Context context) {
        String result = "-1_-1";

        try {
            if (!PermissionChecker.checkPhoneStatePermission(context)) {
                result = "0_0";

                if (isSimCardReady(context)) {
                    result = "-2_-2";
                }

                return result;
            }

            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);

            if (tm != null && DeviceInfo.VersionInfo.sdkInt >= 22) {
                SubscriptionManager manager = SubscriptionManager.from(context);
                int totalSubscriptionNum = manager.getActiveSubscriptionInfoCount();
                int availableSubscriptionNum = totalSubscriptionNum;

                if (availableSubscriptionNum > 0) {
                    // 出错时保留已统计的可用数
                    try {
                        List<SubscriptionInfo> infos = manager.getActiveSubscriptionInfoList();
                        for (SubscriptionInfo info : infos) {
                            boolean bReady;

                            // On API 26 and later each subscription's slot SIM state is checked;
                            // earlier versions count a carrier name equal to "No service",
                            // ignoring case, as not ready.
                            if (DeviceInfo.VersionInfo.sdkInt >= 26) {
                                bReady = tm.getSimState(info.getSimSlotIndex()) == TelephonyManager.SIM_STATE_READY;
                            } else {
                                bReady = !"No service".equalsIgnoreCase(info.getCarrierName().toString());
                            }

                            if (!bReady) {
                                --availableSubscriptionNum;
                            }
                        }

                        // 避免有可能出现的负数
                        if (availableSubscriptionNum < 0) {
                            availableSubscriptionNum = 0;
                        }
                    } catch (Exception ignored) {
                    }
                }

                result = availableSubscriptionNum + "_" + totalSubscriptionNum;
            }
        } catch (Exception ignored) {
        }

        return result;
    }

    /**
     * Once a valid main cell is cached it is returned without querying, so newer identities reach
     * the cache only through onCellInfoChanged or other parse calls.
     */
    static public LacCidPair getLacCidOrCache(Context context, PermissionChecker.RequestType reqType) {
        LacCidPair cached = getLastLacCid();

        if (null != cached && cached.main.cid >= 0) {
            return cached;
        }

        List cellInfos = getAllCellInfoWithTimeout(context, reqType);
        return parseLacCidFromCellInfos(cellInfos, reqType);
    }

    /**
     * Returns the shared cache object rather than a copy, so a caller that changes its fields
     * changes the cache.
     */
    static synchronized public LacCidPair getLastLacCid() {
        return lacCidCache;
    }

    /**
     * Merges a new pair into the cache under a lock; a null pair, or one in which neither cid is
     * valid, is ignored.
     */
    static synchronized public void setLastLacCid(LacCidPair lacCid) {
        if (null == lacCid) {
            return;
        }

        if (lacCid.main.cid < 0 && lacCid.backup.cid < 0) {
            return;
        }

        // diff only decides whether the merged cache is logged; it does not affect the merge.
        boolean diff = true;

        if (lacCid.main.cid == lacCidCache.main.cid && lacCid.backup.cid == lacCidCache.backup.cid) {
            diff = false;
        }

        // With both cids valid the cache is replaced by the caller's own object, which later
        // in-place merges then modify.
        if (lacCid.main.cid >= 0 && lacCid.backup.cid >= 0) {
            lacCidCache = lacCid;
        } else if (lacCid.main.cid >= 0) {
            if (!(lacCidCache.main.cid >= 0 && lacCidCache.main.cid != lacCid.main.cid)) {
                lacCidCache.main = lacCid.main;
            } else if (lacCidCache.backup.cid == lacCid.main.cid) {
                // 最新主卡与缓存的副卡一致时，交换缓存的主副卡
                LacCidItem old_main = lacCidCache.main;
                lacCidCache.main = lacCid.main;
                lacCidCache.backup = old_main;
            }
        }

        if (diff) {
            Logger.d("setLastLacCid, LacCidMain: " + lacCidCache.main + ", LacCidBackup: " + lacCidCache.backup);
        }
    }

    /**
     * Feeds the shared static fields; signal and cell-info callbacks pass their work to
     * TaskExecutors.runBackground, so the Looper thread only posts tasks.
     */
    static class MobileSignalListener extends PhoneStateListener {
        public MobileSignalListener(Context context) {
            Context appContext = context.getApplicationContext();
        }

        /**
         * Tries the common hidden getter first and falls back to the vendor getter only when the
         * first yields -1.
         */
        private int getNrState(ServiceState serviceState) {
            int nrState = getNrStateCommon(serviceState);
            if (-1 == nrState) {
                nrState = getNrStateHuawei(serviceState);
            }

            return nrState;
        }

        /**
         * Looks up getNrState by reflection, so if the method is missing or the call fails the
         * result is simply -1.
         */
        private int getNrStateCommon(ServiceState serviceState) {
            int nrState = -1;

            if (null != serviceState) {
                try {
                    Class<?> cl = Class.forName("android.telephony.ServiceState");
                    Method method = cl.getMethod("getNrState");
                    method.setAccessible(true);
                    nrState = (Integer) method.invoke(serviceState);
                    Logger.d("MobileSignalListener getNrStateCommon get:" + nrState);
                } catch (Exception ignored) {
                }
            }

            return nrState;
        }

        /**
         * Calls the vendor getHwNetworkType by reflection; a result of 20 is mapped to 3, the
         * value onDisplayInfoChanged also uses for its NR-related types, and any other result is
         * returned unchanged.
         */
        private int getNrStateHuawei(ServiceState serviceState) {
            int nrState = -1;

            if (null != serviceState) {
                try {
                    Class<?> cl = Class.forName("android.telephony.ServiceState");
                    Method method = cl.getMethod("getHwNetworkType");
                    method.setAccessible(true);
                    nrState = (Integer) method.invoke(serviceState);
                    if(nrState == 20){
                        return 3;
                    }
                    Logger.d("MobileSignalListener getNrStateHuawei get:" + nrState);
                } catch (Exception ignored) {
                }
            }

            return nrState;
        }

        @Override
        public void onDisplayInfoChanged(TelephonyDisplayInfo displayInfo) {
            try {
                if (DeviceInfo.VersionInfo.sdkInt >= 30) {
                    final int iDisplayType = displayInfo.getOverrideNetworkType();
                    if (iDisplayType == TelephonyDisplayInfo.OVERRIDE_NETWORK_TYPE_LTE_ADVANCED_PRO
                            ||
                            iDisplayType == TelephonyDisplayInfo.OVERRIDE_NETWORK_TYPE_NR_NSA
                            ||
                            iDisplayType == TelephonyDisplayInfo.OVERRIDE_NETWORK_TYPE_NR_NSA_MMWAVE) {

                        nRDisplay = 3;

                        Logger.d("MobileSignalListener onDisplayInfoChanged NR valid get:"
                                + nRDisplay
                        );
                    }
                    else {
                        nRDisplay = -1;

                        Logger.d("MobileSignalListener onDisplayInfoChanged NR invalid get:"
                                + nRDisplay
                        );
                    }
                }
            } catch (Throwable ignored) {
            }
        }

        @Override
        public void onServiceStateChanged(ServiceState serviceState) {
            try {
                int iSrvState = serviceState.getState();

                if (iSrvState == ServiceState.STATE_IN_SERVICE) {
                    nRState = getNrState(serviceState);
                }
            } catch (Throwable ignored) {
            }
        }

        @Override
        public void onCellInfoChanged(List<CellInfo> cellInfos) {
            super.onCellInfoChanged(cellInfos);

            if (DeviceInfo.VersionInfo.sdkInt >= 18) {
                TaskExecutors.runBackground(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            if (null != cellInfos) {
                                Logger.d("MobileSignalListener onCellInfoChanged call");
                                parseLacCidFromCellInfos(cellInfos, PermissionChecker.RequestType.REQ_TYPE_ALWAYS);
                            }
                        } catch (Exception e) {
                            Logger.d("MobileSignalListener onCellInfoChanged exception:" + e.getMessage());
                        }
                    }
                });
            }
        }

        @Override
        public void onSignalStrengthsChanged(SignalStrength signalStrength) {
            super.onSignalStrengthsChanged(signalStrength);

            TaskExecutors.runBackground(new Runnable() {
                @Override
                public void run() {
                    try {
                        int preLevel = signalLevel;

                        List<CellSignalStrength> cellSignalStrengths = getCellSignalStrengthsList(signalStrength);

                        if (cellSignalStrengths.isEmpty()) {
                            updateGsmSignal(signalStrength);
                        } else {
                            handleCellSignalStrengths(signalStrength, cellSignalStrengths);
                        }

                        // Only a change of level is logged; changes in dBm or quality alone are
                        // not.
                        if (preLevel != signalLevel) {
                            Logger.info("MobileSignalListener onSignalStrengthsChanged signalLevel:" + preLevel + "=>" + signalLevel + ", signalValue:" + signalValue + ", sinr:" + sinr + ", rsrp:" + rsrp + ", rsrq:" + rsrq + ", cqi:" + cqi);
                        }
                    } catch (Throwable e) {
                        Logger.d("MobileSignalListener onSignalStrengthsChanged exception:" + e.getMessage());
                    }

                }
            });
        }
    }

    /**
     * Shared LAC/CID cache. It starts as a default pair and is only ever reassigned to a non-null
     * pair, so it is never null.
     */
    static private LacCidPair lacCidCache = new LacCidPair();

    /**
     * Requires a non-null context. On API 24 and later the manager is narrowed to the default data
     * subscription, and if that fails the unscoped manager is returned.
     */
    static public TelephonyManager getTelephonyManager(Context context) {
        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        if (tm != null) {
            try {
                if (DeviceInfo.VersionInfo.sdkInt >= 24) {
                    tm = tm.createForSubscriptionId(SubscriptionManager.getDefaultDataSubscriptionId());
                }
            } catch (Throwable e) {
                Logger.d("getTelephonyManager exception:" + e.getMessage());
            }
        }

        return tm;
    }

    static public String getPhoneCellInfoAlways(Context context) {
        return getPhoneCellInfo(context, PermissionChecker.RequestType.REQ_TYPE_ALWAYS);
    }

    /**
     * Returns an empty list below API 29 or on failure. The caller then reads the aggregate
     * SignalStrength instead.
     */
    static private List<CellSignalStrength> getCellSignalStrengthsList(SignalStrength signalStrength) {
        try {
            if (DeviceInfo.VersionInfo.sdkInt >= Build.VERSION_CODES.Q) {
                return signalStrength.getCellSignalStrengths();
            }
        } catch (Exception ignored) {
        }

        return Collections.EMPTY_LIST;
    }

    /**
     * Reads a vendor level through getDeclaredMethod on the runtime NR class, which finds only
     * methods declared directly on that class. Non-NR input, an API level below 29 or any failure
     * yields SIGNAL_STRENGTH_NONE_OR_UNKNOWN, so the max in handleCellSignalStrengths falls back
     * to the standard level.
     */
    static private int getNrLevelHw(CellSignalStrength cellSignalStrength) {
        if (DeviceInfo.VersionInfo.sdkInt < Build.VERSION_CODES.Q) {
            return CellSignalStrength.SIGNAL_STRENGTH_NONE_OR_UNKNOWN;
        }

        try {
            CellSignalStrengthNr nr = null;

            if (cellSignalStrength instanceof CellSignalStrengthNr) {
                nr = (CellSignalStrengthNr)cellSignalStrength;

                Method method = nr.getClass().getDeclaredMethod("getLevelHw");
                method.setAccessible(true);
                return (Integer) method.invoke(nr);
            }
        } catch (Throwable ignored) {
        }
        return CellSignalStrength.SIGNAL_STRENGTH_NONE_OR_UNKNOWN;
    }

    /**
     * Bounds a level to 0..4, so -1 becomes 0 and 6 becomes 4.
     */
    static private int clampLevel(int level) {
        if (level > 4) {
            level = 4;
        }

        if (level < 0) {
            level = 0;
        }

        return level;
    }

    /**
     * Builds at most one entry from the cached main cell's signal strength; WCDMA or a missing
     * cellInfo gives an empty list, which changes nothing. Because the aggregate is passed as
     * null, GSM and CDMA entries reach updateGsmSignal, which returns at once, so in practice only
     * NR and LTE entries change the fields here.
     */
    static private void collectCellSignalStrengths() {
        if (DeviceInfo.VersionInfo.sdkInt >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            try {
                List<CellSignalStrength> cellSignalStrengths = new ArrayList<>();
                LacCidPair lac_cid = lacCidCache;

                if (null != lac_cid && null != lac_cid.main.cellInfo) {
                    CellInfo info = lac_cid.main.cellInfo;

                    if (DeviceInfo.VersionInfo.sdkInt >= Build.VERSION_CODES.Q && info instanceof CellInfoNr) {
                        CellSignalStrengthNr ss_nr = (CellSignalStrengthNr) ((CellInfoNr) info).getCellSignalStrength();
                        cellSignalStrengths.add(ss_nr);
                    } else if (info instanceof CellInfoGsm) {
                        CellSignalStrengthGsm ss_gsm = ((CellInfoGsm) info).getCellSignalStrength();
                        cellSignalStrengths.add(ss_gsm);
                    } else if (info instanceof CellInfoCdma) {
                        CellSignalStrengthCdma ss_cdma = ((CellInfoCdma) info).getCellSignalStrength();
                        cellSignalStrengths.add(ss_cdma);
                    } else if (info instanceof CellInfoLte) {
                        CellSignalStrengthLte ss_lte = ((CellInfoLte) info).getCellSignalStrength();
                        cellSignalStrengths.add(ss_lte);
                    }
                }

                handleCellSignalStrengths(null, cellSignalStrengths);
            } catch (Throwable ignored) {
            }
        }
    }

    /**
     * Each entry overwrites the same shared fields, so the last entry wins: [LTE level 2, NR level
     * 3] ends at level 3 with the NR rsrp, rsrq and sinr, while cqi keeps the LTE value. Any
     * exception falls back to the aggregate object.
     */
    static public void handleCellSignalStrengths(SignalStrength signalStrength, List<CellSignalStrength> cellSignalStrengths) {
        try {
            int loop = 0;
            for (CellSignalStrength obj : cellSignalStrengths) {
                CellSignalStrength cellSignalStrength = obj;

                int preLevel = signalLevel;

                ++loop;

                if (DeviceInfo.VersionInfo.sdkInt >= Build.VERSION_CODES.Q && (cellSignalStrength instanceof CellSignalStrengthNr)) {
                    CellSignalStrengthNr nr = (CellSignalStrengthNr) cellSignalStrength;
                    // Takes the higher of the standard and vendor levels before clamping, so a
                    // standard level of 2 and a vendor level of 3 give 3.
                    signalLevel = Math.max(nr.getLevel(), getNrLevelHw(nr));
                    signalLevel = clampLevel(signalLevel);
                    signalValue = nr.getDbm();
                    rsrp = nr.getSsRsrp();
                    rsrq = nr.getSsRsrq();
                    sinr = nr.getSsSinr();

                    if (preLevel != signalLevel) {
                        Logger.d("MobileSignalListener on NR loop:" + loop + ", level/dbm:" + signalLevel + "/" + signalValue + ", 5G, [count:" + cellSignalStrengths.size() + "], " + nr.toString());
                    }
                } else if (cellSignalStrength instanceof CellSignalStrengthLte) {
                    CellSignalStrengthLte lte = (CellSignalStrengthLte) cellSignalStrength;

                    signalLevel = clampLevel(lte.getLevel());
                    signalValue = lte.getDbm();
                    rsrp = lte.getRsrp();
                    rsrq = lte.getRsrq();
                    // LTE RSSNR is rescaled by adjustRssnr before it is stored as sinr.
                    sinr = adjustRssnr(lte.getRssnr());
                    cqi = lte.getCqi();

                    if (preLevel != signalLevel) {
                        Logger.d("MobileSignalListener on Lte loop:" + loop + ", level/dbm:" + signalLevel + "/" + signalValue + ", 4G , [count:" + cellSignalStrengths.size() + "], " + lte.toString());
                    }
                } else {
                    // Types other than NR and LTE use the aggregate object, which is null when
                    // this is called from collectCellSignalStrengths.
                    updateGsmSignal(signalStrength);

                    if (preLevel != signalLevel) {
                        Logger.d("MobileSignalListener on GSM 2G/3G loop:" + loop + ", [count:" + cellSignalStrengths.size() + "], " + signalStrength.toString());
                    }
                }
            }
        } catch (Throwable e) {
            updateGsmSignal(signalStrength);

            Logger.e("MobileSignalListener exception: " + e);
        }
    }

    /**
     * Updates only signalLevel and signalValue from the aggregate object, leaving the quality
     * metrics untouched; a null argument changes nothing.
     */
    static private void updateGsmSignal(SignalStrength signalStrength) {
        if (signalStrength == null) {
            return;
        }

        try {
            signalLevel = clampLevel(signalStrength.getLevel());

            if (signalStrength.isGsm()) {
                // Converts GSM ASU to dBm as 2 × ASU − 113, so ASU 20 gives −73; the value 99 is
                // stored as is, and being positive it keeps getSignalDbm retrying registration.
                if (signalStrength.getGsmSignalStrength() != 99) {
                    signalValue = signalStrength.getGsmSignalStrength() * 2 - 113;
                } else {
                    signalValue = signalStrength.getGsmSignalStrength();
                }
            } else {
                signalValue = signalStrength.getCdmaDbm();
            }
        } catch (Throwable ignored) {
        }
    }

    /**
     * Huawei and Honor brands pass through unchanged. Other values are divided by ten with Java's
     * truncating division, adding one when the remainder is zero: 25 gives 2, 30 gives 4, 0 gives
     * 1, and −15 gives −1 because the remainder is −5.
     */
    static private int adjustRssnr(int value) {
        if (DeviceInfo.brand.equalsIgnoreCase("huawei") || DeviceInfo.brand.equalsIgnoreCase("honor")) {
            return value;
        }

        int remainder = (value % 10);
        int quotient = (value / 10);

        return (remainder == 0) ? (quotient + 1) : quotient;
    }

    /**
     * Uses only the first band, so {3, 7} gives "3"; a null or empty array gives "-1".
     */
    static private String bandsToString(int[] bands) {
        String res = "-1";

        if (bands != null && bands.length != 0) {
            res = String.valueOf(bands[0]);
        }

        return res;
    }

    /**
     * Each getter may retry listener registration as a side effect. The tag is the main and backup
     * bands joined by "_", for example "3_-1", and a null info object leaves everything untouched.
     */
    static public void fillNetworkInfo(Context context, NetworkInfoUtils.NetStateInfo info, PermissionChecker.RequestType reqType) {
        if (null != info) {
            info.ifaceAuxSpeed = getSignalDbm();
            info.ifaceAuxFlags = getSignalLevel();
            info.ifaceAuxRssi = getSinr();
            info.ifaceAuxState = getRsrp();
            info.ifaceAuxMtu = getRsrq();
            info.ifaceAuxLevel = getCqi();

            LacCidPair lacCid = getLacCidOrCache(context, reqType);

            if (null != lacCid) {
                info.ifaceAuxName = buildPhoneCellInfo(context, lacCid, reqType);
                info.ifaceAuxTag = (lacCid.main.bands + "_" + lacCid.backup.bands);
            }
        }
    }

    /**
     * Returns the empty list below API 17, without permission, without a manager, or when
     * getAllCellInfo returns null; if getAllCellInfo throws, the value set earlier, the empty
     * list, is kept.
     */
    static private List getAllCellInfoWithTimeout(Context context, PermissionChecker.RequestType reqType) {
        List cellInfos = Collections.EMPTY_LIST;

        if (DeviceInfo.VersionInfo.sdkInt < 17) {
            return cellInfos;
        }

        if (!PermissionChecker.checkMobileInfoPermission(context, reqType)) {
            Logger.d("getAllCellInfoWithTimeout requestUpdate no permission");
            return cellInfos;
        }

        TelephonyManager telephonyManager = TelephonyUtils.getTelephonyManager(context);
        if (null == telephonyManager) {
            Logger.d("getAllCellInfoWithTimeout requestUpdate telephonyManager null");
            return cellInfos;
        }

        // On API 30 and later a modem refresh is requested and awaited for at most 100 ms. The
        // callback's list is only logged, and the returned list comes from getAllCellInfo
        // afterwards. The callback runs on the main executor, so when the caller is the main
        // thread it cannot run during the wait, and the full timeout elapses.
        if (DeviceInfo.VersionInfo.sdkInt >= 30) {
            try {
                final CountDownLatch latch = new CountDownLatch(1);
                final long startTime = System.currentTimeMillis();
                final TelephonyManager.CellInfoCallback callback = new TelephonyManager.CellInfoCallback() {
                    @Override
                    public void onCellInfo(List<CellInfo> cellInfo) {
                        try {
                            latch.countDown();

                            if (null != cellInfo) {
                                Logger.d("getAllCellInfoWithTimeout requestUpdate success cellInfo size:"
                                        + cellInfo.size());
                            }
                        } catch (Throwable e) {
                            Logger.e("getAllCellInfoWithTimeout requestUpdate cellInfo success, but exception:"
                                    + e);
                        }
                    }

                    @Override
                    public void onError(int errorCode, Throwable detail) {
                        try {
                            latch.countDown();

                            Logger.d("getAllCellInfoWithTimeout requestUpdate cellInfo error:"
                                    + errorCode
                                    + ", detail:"
                                    + detail
                            );
                        } catch (Throwable e) {
                            Logger.e("getAllCellInfoWithTimeout requestUpdate cellInfo error:"
                                    + errorCode
                                    + ", detail:"
                                    + detail
                                    + ", but exception:"
                                    + e
                            );
                        }
                    }
                };

                telephonyManager.requestCellInfoUpdate(context.getMainExecutor(), callback);

                // The await result is ignored, so a timeout and a delivered callback continue the
                // same way.
                latch.await(100, TimeUnit.MILLISECONDS);

                long endTime = System.currentTimeMillis();

                Logger.d("getAllCellInfoWithTimeout requestUpdate get cellInfo elapse:" + (endTime - startTime));
            } catch (Exception e) {
                Logger.d("getAllCellInfoWithTimeout get cellInfo exception:" + e);
            }
        }

        try {
            cellInfos = telephonyManager.getAllCellInfo();
            if (null == cellInfos) {
                cellInfos = Collections.EMPTY_LIST;
            }

            Logger.info("getAllCellInfoWithTimeout success, cellInfo size:" + cellInfos.size());
        } catch (Throwable e) {
            Logger.d("getAllCellInfoWithTimeout getAllCellInfo exception:" + e);
        }

        return cellInfos;
    }

    /**
     * Below API 26 a null pair is passed, which is safe because buildPhoneCellInfo then takes the
     * CellLocation path and never reads the pair.
     */
    static public String getPhoneCellInfo(Context context, PermissionChecker.RequestType reqType) {
        LacCidPair lacCid = null;

        if (isOreoOrLater()) {
            lacCid = getLacCidOrCache(context, reqType);
        }

        return buildPhoneCellInfo(context, lacCid, reqType);
    }

    /**
     * Produces "mcc_mnc_lac_cid": operator "310260" with lac 1234 and cid 5678 gives
     * "310_260_1234_5678". A null operator returns "-1_-1_-1_-1", and an operator shorter than
     * three characters throws in substring, which is caught, returning that same value.
     */
    static public String buildPhoneCellInfo(Context context, LacCidPair lacCidPair, PermissionChecker.RequestType reqType) {
        String cellinfo = "-1_-1_-1_-1";

        try {
            TelephonyManager telephonyManager = TelephonyUtils.getTelephonyManager(context);
            String networkOperator = (telephonyManager != null) ? telephonyManager.getNetworkOperator() : null;

            if (networkOperator == null) {
                return cellinfo;
            }

            String mcc = networkOperator.substring(0, 3);
            String mnc = networkOperator.substring(3);

            cellinfo = mcc + "_" + mnc + "_-1_-1";

            // Without pcell permission, REQ_TYPE_ALWAYS returns the string held by
            // NetworkChangeReceiver, while other request types mark lac and cid as -2.
            if (!PermissionChecker.checkPcellPermission(context, reqType)) {
                if (reqType == PermissionChecker.RequestType.REQ_TYPE_ALWAYS) {
                    return NetworkChangeReceiver.getInstance().phoneCellInfo;
                } else {
                    Logger.d("getPhoneCellInfo no permission");
                    cellinfo = mcc + "_" + mnc + "_-2_-2";
                }

                return cellinfo;
            }

            int lac = -1, cid = -1;

            // Below API 26 the legacy CellLocation is read; location types other than GSM and CDMA
            // leave lac and cid at -1.
            if (!isOreoOrLater()) {
                CellLocation cellLocation = telephonyManager.getCellLocation();

                if (cellLocation instanceof GsmCellLocation) {
                    GsmCellLocation gsmcellinfo = (GsmCellLocation) cellLocation;
                    lac = gsmcellinfo.getLac();
                    cid = gsmcellinfo.getCid();
                } else if (cellLocation instanceof CdmaCellLocation) {
                    CdmaCellLocation cdmaCellLocation = (CdmaCellLocation) cellLocation;
                    lac = cdmaCellLocation.getNetworkId();
                    cid = cdmaCellLocation.getBaseStationId();
                }
            } else {
                LacCidItem item = lacCidPair.main;

                lac = item.lac;
                cid = item.cid;

                Logger.d("getPhoneCellInfo LacCid cellInfo:" + lacCidPair.main);
            }

            cellinfo = mcc + "_" + mnc + "_" + lac + "_" + cid;
        } catch (Throwable e) {
            Logger.d("getPhoneCellInfo exception:" + e.getMessage());
        }

        return cellinfo;
    }

    /**
     * Retries registration while no level has been recorded; the result is clamped, so the initial
     * -1 is returned as 0.
     */
    public static int getSignalLevel() {
        if (signalLevel < 0) {
            registerMobileSignalListener(AppContext.getContext());
        }

        return clampLevel(signalLevel);
    }

    /**
     * Retries registration while the value is positive, which covers both the initial marker and a
     * stored GSM 99.
     */
    public static int getSignalDbm() {
        if (signalValue > 0) {
            registerMobileSignalListener(AppContext.getContext());
        }

        return signalValue;
    }

    /**
     * Like the other metric getters, this retries registration while the value is at the marker;
     * the retry succeeds only from a thread with a Looper, and the marker itself may still be
     * returned.
     */
    public static int getSinr() {
        if (sinr == SIGNAL_VALUE_INVALID_VAL) {
            registerMobileSignalListener(AppContext.getContext());
        }

        return sinr;
    }

    public static int getRsrp() {
        if (rsrp == SIGNAL_VALUE_INVALID_VAL) {
            registerMobileSignalListener(AppContext.getContext());
        }

        return rsrp;
    }

    public static int getRsrq() {
        if (rsrq == SIGNAL_VALUE_INVALID_VAL) {
            registerMobileSignalListener(AppContext.getContext());
        }

        return rsrq;
    }

    public static int getCqi() {
        if (cqi == SIGNAL_VALUE_INVALID_VAL) {
            registerMobileSignalListener(AppContext.getContext());
        }

        return cqi;
    }

    /**
     * Prefers the service-state value and falls back to the display-info value, returning -1 when
     * neither is known.
     */
    public static int getNrState() {
        if (nRState != -1) {
            return nRState;
        }

        return nRDisplay;
    }

    /**
     * The first TYPE_MOBILE entry decides the result: 0 if it is unavailable, its network class if
     * that is non-zero, otherwise 4. No mobile entry or an exception gives 0.
     */
    static public int getMobileSubType(Context context) {
        try {
            ConnectivityManager connectivityManager = (ConnectivityManager) context
                    .getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo[] allNetworkInfo = (connectivityManager != null) ? connectivityManager.getAllNetworkInfo() : null;

            if (allNetworkInfo != null) {
                for (NetworkInfo info : allNetworkInfo) {
                    if (info.getType() == ConnectivityManager.TYPE_MOBILE) {
                        if (!info.isAvailable()) {
                            return 0;
                        }

                        int subType = NetworkInfoUtils.getMobileNetworkClassFromInfo(context, info);
                        if (subType != 0) {
                            return subType;
                        }

                        return 4;
                    }
                }
            }
        } catch (Exception e) {
            Logger.d("getMobileSubType exception:" + e.getMessage());
        }

        return 0;
    }

    /**
     * Reads the hidden getMobileDataEnabled by reflection: below Lollipop from the object in the
     * private mService field, otherwise from ConnectivityManager itself. Any failure, including a
     * null manager, yields STATE_UNKNOWN.
     */
    static public MobileDataState getMobileDataSwitchState(Context context) {
        try {
            ConnectivityManager etConnectivityManager = (ConnectivityManager) context
                    .getSystemService(Context.CONNECTIVITY_SERVICE);

            boolean bEnabled = false;

            // Resolving the runtime class means getDeclaredMethod searches only that concrete
            // class and not its superclasses.
            Class<?> cmClass = Class.forName(etConnectivityManager.getClass().getName());

            if (DeviceInfo.VersionInfo.sdkInt < Build.VERSION_CODES.LOLLIPOP) {
                Field iConnectivityManagerField = cmClass
                        .getDeclaredField("mService");
                iConnectivityManagerField.setAccessible(true);
                Object iConnectivityManagerObject = iConnectivityManagerField
                        .get(etConnectivityManager);
                Class<?> iConnectivityManagerClass = Class
                        .forName(iConnectivityManagerObject.getClass()
                                .getName());
                Method getMobileDataEnabledMethod = iConnectivityManagerClass
                        .getDeclaredMethod("getMobileDataEnabled");

                getMobileDataEnabledMethod.setAccessible(true);

                bEnabled = (Boolean) getMobileDataEnabledMethod
                        .invoke(iConnectivityManagerObject);
            } else {
                Method getMobileDataEnabledMethod = cmClass.getDeclaredMethod("getMobileDataEnabled");

                getMobileDataEnabledMethod.setAccessible(true);

                bEnabled = (Boolean) getMobileDataEnabledMethod.invoke(etConnectivityManager);
            }

            Logger.d("isMobileSwitchEnable:" + bEnabled);

            return bEnabled ? MobileDataState.STATE_ON : MobileDataState.STATE_OFF;
        } catch (Throwable e) {
            Logger.e("isMobileSwitchEnable exception:" + e.getMessage());
        }

        Logger.d("isMobileSwitchEnable:" + "unknown");

        return MobileDataState.STATE_UNKNOWN;
    }

    static public String getGatewayIp(Context appContext) {
        if (null != appContext) {
            try {
                String gateway = NetworkInfoUtils.getDtTypeInfo(appContext).mobileInfo.gatewayIp;

                Logger.d("Mobile: getGatewayIp from route:" + gateway);

                if (!gateway.isEmpty()) {
                    return gateway;
                }
            } catch (Throwable ignored) {
            }
        }

        return "0.0.0.0";
    }
}
