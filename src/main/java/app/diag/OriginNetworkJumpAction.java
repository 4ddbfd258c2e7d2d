/*
 * Builds one network-jump record by sampling delays, signal and WiFi or cellular details, then
 * reports it and returns it. The delay switch decides whether a full record is built at all, and
 * the pvp flag splits the behaviour. Outside pvp, the ping target, WiFi counts, SINR and position
 * are collected and stored in a per-instance cache; inside pvp the cached values are reused
 * instead. A non-pvp check must therefore run first for the cache to hold anything but its
 * defaults. The jumpCount inherited from the base class numbers each record and caps how many full
 * records are built.
 */
package app.diag;

import android.content.Context;

import com.melvatia.sdk.base.utils.NetworkInfoUtils;
import com.melvatia.sdk.base.utils.TelephonyUtils;
import com.melvatia.sdk.base.utils.WifiUtil;

import evrovia.NetPinger;
import report.Reporter;

public class OriginNetworkJumpAction extends BaseNetworkJumpAction {

    /**
     * Holds the last values gathered outside pvp; the defaults -1, "-1" and 65535 are what pvp
     * checks see if nothing has been collected yet.
     */
    private static class JumpCache {
        int cachedFirst = -1;
        int cachedSecond = -1;
        int cachedThird = -1;
        int cachedFourth = -1;
        int cachedFifth = -1;

        double cachedRatioA = -1.0;
        double cachedRatioB = -1.0;

        int cachedMask = 65535;
        String cachedNetName = "-1";
        int cachedNetKind = -1;
    }
    private JumpCache cache = new JumpCache();

    @Override
    public JumpValuesInfo checkJump(JumpContext ctx, Reporter reporter, JumpContext.JumpState state, int forwardDelay, int directDelay, int curNetType, int lastDelay, int lastNetType) {
        JumpValuesInfo jumpValues = null;
        Logger.debug("OriginNetworkJumpAction:::check call, isInPvp:" + state.isInPvp());
        // Switch 0 skips the full record: it returns only a delay and signal pair when delay
        // measurement is enabled, otherwise -10 with signal -1.
        if (NetworkNames.getDelaySwitch() == 0) {
            Logger.info("OriginNetworkJumpAction:::check all delay switch not open");
            int realDelay = -10;
            if(NetworkNames.isDelayEnabled()){
                realDelay = ctx.measureDelay(state,false, true);
                Context appCtx = AppContext.get();
                int realSignal = NetworkInfoUtils.getQualityByType(appCtx, curNetType);
                return new JumpValuesInfo(state.isInPvp(), realDelay, realSignal);
            }
            return new JumpValuesInfo(state.isInPvp(), realDelay, -1);
        }
        // jumpCount was already incremented in tryJump, so with a maximum of 3 the first three
        // checks run and the fourth returns -11.
        if (jumpCount > NetworkNames.getMaxJumpCount()) {
            Logger.info("OriginNetworkJumpAction:::check all delay times limit, jumpCount:"
                    + jumpCount + ", max:" + NetworkNames.getMaxJumpCount());
            return new JumpValuesInfo(state.isInPvp(), -11, -1);
        }

        jumpValues = new JumpValuesInfo(state.isInPvp());
        jumpValues.jumpId = jumpCount;

        boolean openForwardDelay = false;//是否打开前向延迟测试
        boolean openTestDelay = false;//是否打开探测时延测试

        // Switch 1 enables both measurements, 2 only the forward delay and 3 only the test delay;
        // any other non-zero value enables neither.
        if (NetworkNames.getDelaySwitch() == 1 || NetworkNames.getDelaySwitch() == 2) {
            openForwardDelay = true;
        }
        if (NetworkNames.getDelaySwitch() == 1 || NetworkNames.getDelaySwitch() == 3) {
            openTestDelay = true;
        }

        jumpValues.j1Timestamp = System.currentTimeMillis();
        jumpValues.j2CurNetType = curNetType;
        jumpValues.j3Stage = state.getStage();
        jumpValues.j4ModifiedDirectDelay = directDelay;
        jumpValues.j5ModifiedForwardDelay = forwardDelay;

        // 未给出直连时延时，使用探测时延结果
        if (jumpValues.j4ModifiedDirectDelay <= 0 && openTestDelay) {
            jumpValues.j4ModifiedDirectDelay = ctx.getDefaultDelay();
        }

        // 未给出前向时延时，设置为-1
        if (jumpValues.j5ModifiedForwardDelay <= 0 && openForwardDelay) {
            jumpValues.j5ModifiedForwardDelay = -1;
        }

        // 路由时延
        Context appContext = AppContext.get();
        jumpValues.j6RouterDelay = -1;
        if (NetworkNames.isPingEnabled()) {
            jumpValues.j6RouterDelay = NetworkInfoUtils.pingGateway(appContext, 1);
        }

        // 调度服时延
        jumpValues.j7DispatchMasterDelay = -1;

        boolean inPvp = state.isInPvp();
        boolean wifiCollect = NetworkNames.isWifiCollect();

        // 运营商接入侧时延
        jumpValues.j8EdgeDelay = -1;
        int usePing = -1;
        String pingIp = "-1";
        // Select mode 1 uses the outer WLAN address, and mode 2 falls back to the preferred
        // network address when that is empty. Any other mode uses the context's default interface,
        // and the chosen kind and target are cached for pvp checks.
        if (!inPvp) {
            if (NetworkNames.getNetworkSelectMode() == 1) {
                pingIp = NetPinger.pickOuterWlanFirst(QosState.getVpnIp(), NetworkNames.getPreferredNetId());
                usePing = 1;
            }
            else if (NetworkNames.getNetworkSelectMode() == 2) {
                // 首选外wlan口，若为空则改用首选网络地址
                pingIp = NetPinger.pickOuterWlanFirst(QosState.getVpnIp(), NetworkNames.getPreferredNetId());
                usePing = 1;
                if (pingIp == null || pingIp.length() <= 0) {
                    pingIp = IpUtils.toIpAddress(NetworkNames.getPreferredNetId());
                    usePing = 2;
                }
            } else {
                pingIp = ctx.getDefaultInterface();
                usePing = 0;
            }
            cache.cachedNetKind = usePing;
            cache.cachedNetName = pingIp;
        } else {
            usePing = cache.cachedNetKind;
            pingIp = cache.cachedNetName;
        }

        // Kinds 1 and 2 ping the target; kind 0, or the cached default -1, takes the value from
        // ctx.getDefaultNetId() instead.
        if (usePing == 1 || usePing == 2) {
            jumpValues.j8EdgeDelay = NetPinger.pingDelay(pingIp, 1);
        } else {
            jumpValues.j8EdgeDelay = ctx.getDefaultNetId();
        }

        jumpValues.j27UsePing = usePing;
        // A null or empty target is recorded as "-3".
        if (pingIp == null || pingIp.length() <= 0) {
            jumpValues.j28PingIp = "-3";
        } else {
            jumpValues.j28PingIp = pingIp;
        }

        //打抖：
        StringBuilder size = new StringBuilder();
        int measureValue = -10;
        // Three measurements are joined with commas and the last one is kept as the retest delay;
        // for example, 35, 40 and 38 give "35,40,38" and 38.
        for (int i = 0; i < 3; i++) {
            int pingDelay = ctx.measureDelay(state, openForwardDelay, openTestDelay);
            measureValue = pingDelay;
            if (i == 0) {
                size.append(pingDelay);
            } else {
                size.append(',').append(pingDelay);
            }
        }

        //服务器时延/探测时延(三次当前网络时延)
        jumpValues.delays = size.toString();
        jumpValues.j9ReTestDelay = measureValue;

        //上次转换后的时延
        jumpValues.j10LastDelay = lastDelay;

        //信号强度:
        jumpValues.j11SignalLevel = NetworkInfoUtils.getQualityByType(appContext, curNetType);

        //WIFI下需要获取的字段
        //初始化
        jumpValues.j12NeighTerminalNum = -1;
        jumpValues.j13WifiChannelId = -1;
        jumpValues.j14CurrentApNum = -1;
        jumpValues.j15NeighApNum = -1;
        jumpValues.j16SearchApNum = -1;
        //仅在wifi下获取：pvp中使用缓存，否则在采集开关打开时采集
        if (NetworkInfoUtils.isWifiType(curNetType)) {
            if (inPvp) {
                jumpValues.j12NeighTerminalNum = cache.cachedFirst;
                jumpValues.j13WifiChannelId = cache.cachedSecond;
                jumpValues.j14CurrentApNum = cache.cachedThird;
                jumpValues.j15NeighApNum = cache.cachedFourth;
                jumpValues.j16SearchApNum = cache.cachedFifth;

            } else if (wifiCollect) {//否则要采集一次并更新缓存
                cache.cachedFirst = jumpValues.j12NeighTerminalNum;
                //用于获取WiFi信号值
                String wifiValues = WifiUtil.getWifiSignalInfo(appContext);
                String[] s = wifiValues.split("_");
                // At least four underscore-separated fields are needed; with fewer, the values
                // stay -1 and the cache is unchanged.
                if (s.length > 3) {
                    try {
                        jumpValues.j13WifiChannelId = Integer.parseInt(s[0]);
                        jumpValues.j14CurrentApNum = Integer.parseInt(s[1]);
                        jumpValues.j15NeighApNum = Integer.parseInt(s[2]);
                        jumpValues.j16SearchApNum = Integer.parseInt(s[3]);

                        //更新缓存值为新的结果
                        cache.cachedSecond = jumpValues.j13WifiChannelId;
                        cache.cachedThird = jumpValues.j14CurrentApNum;
                        cache.cachedFourth = jumpValues.j15NeighApNum;
                        cache.cachedFifth = jumpValues.j16SearchApNum;
                    } catch (Exception e) {
                        Logger.error("OriginNetworkJumpAction:::checkAllDelay wifiSignal parse exception:" + e.getMessage());
                    }
                }
            }
        }
        //上下行速率
        jumpValues.j17LinkSpeed = WifiUtil.getLinkSpeed(appContext);

        //切换前网络类型
        jumpValues.j18LastNetType = lastNetType;

        //经纬度

        jumpValues.j19Longitude = -1.0;
        jumpValues.j20Latitude = -1.0;
        // In pvp the cached position is used; outside pvp with collection on, both the record and
        // the cache are set to -1.
        if (inPvp) {
            jumpValues.j19Longitude = cache.cachedRatioA;
            jumpValues.j20Latitude = cache.cachedRatioB;
        } else if (wifiCollect) {
            jumpValues.j19Longitude = -1.0;
            jumpValues.j20Latitude = -1.0;
            cache.cachedRatioA = -1.0;
            cache.cachedRatioB = -1.0;
        }

        jumpValues.j21Dbm = NetworkInfoUtils.getQualityByTypeFallback(appContext, curNetType);
        jumpValues.j22Nexthop = -10;

        // The next-hop ping needs ping mode 1 and ping enabled; otherwise the value stays -10.
        if (NetworkNames.getPingMode() == 1 && NetworkNames.isPingEnabled()) {
            String innerLanIp = NetPinger.pickInnerLanLast(QosState.getVpnIp(), NetworkNames.getPreferredNetId());
            jumpValues.j22Nexthop = NetPinger.pingDelay(innerLanIp, 1);
        }

        // SINR, pvp中使用缓存，否则在采集开关打开时采集，默认为65535
        jumpValues.j23Sinr = 65535;
        // Outside pvp with collection off, SINR stays 65535 and the cache keeps its previous
        // value.
        if (inPvp) {
            jumpValues.j23Sinr = cache.cachedMask;
        } else if (wifiCollect) {//否则要采集一次并更新缓存
            jumpValues.j23Sinr = TelephonyUtils.getSinr();
            cache.cachedMask = jumpValues.j23Sinr;
        }

        // BSS/小区ID
        jumpValues.j24BssOrCellId = NetworkInfoUtils.getNetworkAddress(appContext, curNetType);
        // A null address is left as is; otherwise underscores become commas.
        if (jumpValues.j24BssOrCellId != null) {
            jumpValues.j24BssOrCellId = jumpValues.j24BssOrCellId.replace('_', ',');
        }

        // RSRP/RSRQ
        jumpValues.j25Rsrp = -1;
        jumpValues.j26Rsrq = -1;
        //采集开关打开时才采集
        if (wifiCollect) {
            jumpValues.j25Rsrp = TelephonyUtils.getRsrp();
            jumpValues.j26Rsrq = TelephonyUtils.getRsrq();
        }

        // 上报
        if (reporter != null) {
            reporter.report(Reporter.ReportEvent.JUMPVALUE, jumpValues.serialize());
        }

        return jumpValues;
    }
}
