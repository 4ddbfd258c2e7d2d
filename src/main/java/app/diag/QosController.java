/*
 * Starts and stops two kinds of QoS: a router QoS, gated on hook ability, a positive router switch
 * and the network type, and a mobile QoS, gated on the mobile QoS switch. Both start paths build a
 * target list from QosState (VPN IP or port and the guaranteed-route list), the ConfigProvider's
 * channel name and the FdReporter history. They then hand that list to RouterQosClient.start or
 * QosManager.requestQos. The stop methods check the same switches before calling
 * RouterQosClient.stop or QosManager.endQos. startMobileQos only schedules runMobileQos on a
 * background executor, and every path logs exceptions instead of throwing them.
 */
package app.diag;

import com.melvatia.sdk.StartSpeedRet;
import com.melvatia.sdk.base.utils.NetworkInfoUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Controller for starting and stopping QoS (router QoS, mobile QoS).
 */
public abstract class QosController {

    /**
     * Start router QoS (WiFi network only) with the guaranteed-route IP list.
     * @param port Value checked with StartSpeedRet.isCanHook
     * @return Result from RouterQosClient.start() or null on failure
     */
    public static RouterQosClient.Result startRouterQos(int port) {
        boolean canHook = StartSpeedRet.isCanHook(port);
        // The switch is only read when hooking is possible, and it must be positive to count as
        // open.
        boolean switchOpen = canHook && NetworkNames.getRouterQosSwitch() > 0;

        // A missing hook and a closed switch both return null, the same value the catch block
        // returns, so callers cannot tell these cases apart.
        if (!canHook || !switchOpen) {
            Logger.d("[N]ROUTER_QOS not start, for rport switch not open, or for hook failed");
            return null;
        }

        try {
            int netType = NetworkInfoUtils.getCurrentNetworkType(AppContext.getContext());
            // configure is only reached after this check, so no router configuration is sent when
            // the network type is anything other than 4.
            if (netType != 4) {
                // Not WiFi
                Logger.d("[N]ROUTER_QOS: not start, for not WiFi network");
                return null;
            }

            // Set router QoS config
            RouterQosClient.configure(
                    NetworkNames.getRouterQosSwitch(),
                    NetworkNames.getRouterQosParam2(),
                    NetworkNames.getRouterQosParam3(),
                    NetworkNames.getRouterQosParam4(),
                    NetworkNames.getRouterQosParam5(),
                    NetworkNames.getRouterQosParam6(),
                    NetworkNames.getRouterQosParam7(),
                    NetworkNames.getRouterQosParam8(),
                    NetworkNames.getRouterQosParam9(),
                    NetworkNames.getRouterQosParam10(),
                    NetworkNames.getRouterQosParam11(),
                    NetworkNames.getRouterQosParam12(),
                    NetworkNames.getRouterQosParam13(),
                    NetworkNames.getRouterQosParam14(),
                    NetworkNames.getRouterQosParam15(),
                    NetworkNames.getRouterQosParam16(),
                    NetworkNames.getRouterQosParam17(),
                    NetworkNames.getRouterQosParam18(),
                    NetworkNames.getRouterQosParam19(),
                    NetworkNames.getRouterQosParam20(),
                    NetworkNames.getRouterQosParam21()
            );

            // Build guaranteed-route IP list
            int routerPort = QosState.getVpnPort();
            // The list is the shared reference held by QosState and may be null if a caller stored
            // null.
            List guaranteeIps = QosState.getGuaranteeIps();
            List routeIps = new ArrayList();

            // All further entries are added only inside this branch, so an empty or null
            // guaranteed list leaves routeIps empty and start is called with an empty list.
            if (guaranteeIps != null && guaranteeIps.size() > 0) {
                int count = guaranteeIps.size();
                for (int i = 0; i < count; i++) {
                    routeIps.add(guaranteeIps.get(i) + ":" + routerPort);
                }

                // Add config provider IP
                ConfigProvider configProvider = ServiceRegistry.getConfigProvider();
                if (configProvider != null) {
                    // The provider's getDeviceLevel value serves as the port here, paired with
                    // getChannelName as the IP.
                    int directPort = configProvider.getDeviceLevel();
                    String directIp = configProvider.getChannelName();
                    if (directIp != null && !directIp.equals("0.0.0.0")) {
                        routeIps.add(directIp + ":" + directPort);
                    }
                }

                // Add reporter IPs
                FdReporter fd = ServiceRegistry.getFdReporter();
                if (fd != null) {
                    List speedIps = fd.getHistory();
                    if (speedIps != null && speedIps.size() > 0) {
                        int speedIpCount = speedIps.size();
                        for (int j = 0; j < speedIpCount; j++) {
                            // History entries use the VPN port, not the provider's port.
                            routeIps.add(speedIps.get(j) + ":" + routerPort);
                        }
                    }
                }
            }

            // Returns the client's result unchanged, which may itself be null.
            return RouterQosClient.start(routeIps);

        } catch (Exception e) {
            // An exception from configure or start turns into a null result.
            Logger.e("[N]ROUTER_QOS failed, exception:" + e.getMessage());
            return null;
        }
    }

    /**
     * Stop router QoS and return the error code.
     * @return error code from the router QoS response, or -100 if unavailable
     */
    public static int stopRouterQos() {
        // When the switch is not positive no stop request is sent and -100 is returned.
        if (NetworkNames.getRouterQosSwitch() > 0) {
            try {
                RouterMsg msg = RouterQosClient.stop();
                if (msg != null) {
                    // A null message falls through to -100, as does any exception from stop.
                    return msg.errno;
                }
            } catch (Exception e) {
                Logger.e("ROUTER_QOS stopRouterQos exception:" + e.getMessage());
            }
        }
        return -100;
    }

    /**
     * Start mobile QoS in the background.
     * @param forceMobileQos Value stored as the force-mobile-QoS flag
     * @param jumpType Value passed to JumpValuesInfo
     */
    public static void startMobileQos(final int forceMobileQos, final int jumpType) {
        // The caller returns at once; failures inside the task are only logged by runMobileQos.
        TaskExecutors.runBackground(new Runnable() {
            @Override
            public void run() {
                // The network info is read when the task runs, not when startMobileQos is called.
                JumpValuesInfo jumpInfo = new JumpValuesInfo(
                        true, jumpType, NetworkInfoUtils.getDtInfo(AppContext.getContext())
                );
                // The flags field carries forceMobileQos and is logged under that name below.
                jumpInfo.flags = forceMobileQos;
                runMobileQos(jumpInfo);
            }
        });
    }

    /**
     * Run mobile QoS on the calling thread.
     * Builds IP list from VPN IP + guaranteed IPs + further QoS IPs,
     * then delegates to QosManager.requestQos().
     */
    public static void runMobileQos(JumpValuesInfo jumpInfo) {
        boolean qosOpen = NetworkNames.isMobileQosOpen();
        // With the switch closed nothing is requested and nothing is logged as an error.
        if (!qosOpen) {
            Logger.d("[N]4G_QOS not start, for qos switch close");
            return;
        }

        try {
            List ipList = new ArrayList();
            ipList.add(QosState.getVpnIp());

            // Add guaranteed route IPs
            List guaranteeIps = QosState.getGuaranteeIps();
            if (guaranteeIps != null && guaranteeIps.size() > 0) {
                for (Object ipObj : (List<String>) guaranteeIps) {
                    String ip = (String) ipObj;
                    // Nulls and copies of the VPN IP are skipped; duplicates among the other IPs
                    // are kept.
                    if (ip != null && !ip.equals(QosState.getVpnIp())) {
                        ipList.add(ip);
                    }
                }
            }

            if (ipList.size() > 0) {
                String bssIp = NetworkNames.getBssIp();
                if (bssIp != null && !bssIp.equals("0.0.0.0")) {
                    ipList.add(bssIp);
                }

                // Config provider IP
                ConfigProvider configProvider = ServiceRegistry.getConfigProvider();
                if (configProvider != null) {
                    String directIp = configProvider.getChannelName();
                    if (directIp != null && !directIp.equals("0.0.0.0")) {
                        // Unlike the router path, entries in this list are bare IPs without a
                        // port.
                        ipList.add(directIp);
                    }
                }

                // Reporter IPs
                FdReporter fd = ServiceRegistry.getFdReporter();
                if (fd != null) {
                    List speedIps = fd.getHistory();
                    if (speedIps != null && speedIps.size() > 0) {
                        // The history is appended as is, also without ports.
                        ipList.addAll(fd.getHistory());
                    }
                }
            } else {
                ipList.add("0.0.0.0");
            }

            Logger.d("4G_QOS guaranteeIps:" + Arrays.toString(ipList.toArray()));
            Logger.f("[N]4G_QOS：start, delay:" + jumpInfo.j9ReTestDelay
                    + ", signal:" + jumpInfo.j11SignalLevel
                    + ", isInPvp:" + jumpInfo.isInPvp
                    + ", forceMobileQos:" + jumpInfo.flags
                    + ", diagnose:" + NetworkNames.getDiagnose());

            // The list order matters only as far as QosManager uses it: VPN IP, guaranteed IPs,
            // BSS IP, channel name, then history.
            QosManager.requestQos(jumpInfo, ipList);

        } catch (Exception e) {
            // Exceptions are logged and swallowed, so the background task never fails loudly.
            Logger.e("[N]4G_QOS failed, exception:" + e.getMessage());
        }
    }

    /**
     * Stop mobile QoS.
     */
    public static void stopMobileQos() {
        // endQos is only called while the mobile QoS switch is open.
        if (NetworkNames.isMobileQosOpen()) {
            try {
                QosManager.endQos();
            } catch (Exception e) {
                Logger.e("stopMobileQos exception:" + e.getMessage());
            }
        }
    }
}
