/*
 * Builds a network-jump record from one precise query made through the context instead of
 * measuring locally. checkJump issues the query with the current time, the milliseconds since
 * QosState.cacheTimestamp and a target string. convertPreciseResult then maps the JSON reply onto
 * the record fields, marks the record as precise and numbers it with jumpCount.
 */
package app.diag;

import com.melvatia.sdk.base.utils.NetworkInfoUtils;

import org.json.JSONObject;

import report.Reporter;

public class PreciseNetworkJumpAction extends BaseNetworkJumpAction {
    private int parseDetailCode(JSONObject precise) {
        try {
            String detail = precise.optString("detail");
            // Takes the number before the first underscore, so "12_timeout" gives 12; a missing,
            // empty or non-numeric detail gives 0.
            String[] split = detail.split("_");
            return Integer.parseInt(split[0]);
        } catch (Exception e) {
        }
        return 0;
    }

    private JumpValuesInfo convertPreciseResult(PreciseQuery.QueryResult ret, JumpContext.JumpState state, int lastDelay) {
        JumpValuesInfo jumpInfo = new JumpValuesInfo(state.isInPvp());
        jumpInfo.isFromPrecise = true;
        jumpInfo.jumpId = jumpCount;
        try {
            // A non-zero code leaves only the pvp flag, the precise marker and jumpId set; a JSON
            // failure partway through keeps the fields assigned before it.
            if (ret.code == 0) {
                JSONObject precise = new JSONObject(ret.message);
                jumpInfo.fillFrom(NetworkInfoUtils.NetStateInfo.parse(precise.optString("connInfo", "")));
                jumpInfo.j1Timestamp = precise.optLong("diagtime");
                jumpInfo.j2CurNetType = precise.optInt("net");
                jumpInfo.j3Stage = state.getStage();
                // Both delay fields take the same triggerDelay value.
                jumpInfo.j4ModifiedDirectDelay = precise.optInt("triggerDelay");
                jumpInfo.j5ModifiedForwardDelay = precise.optInt("triggerDelay");
                jumpInfo.j6RouterDelay = precise.optInt("in");
                jumpInfo.j7DispatchMasterDelay = -1;
                jumpInfo.j8EdgeDelay = precise.optInt("out_1");
                jumpInfo.j9ReTestDelay = parseDetailCode(precise);
                jumpInfo.j10LastDelay = lastDelay;
                jumpInfo.j11SignalLevel = precise.optInt("signal");
                jumpInfo.j18LastNetType = precise.optInt("lastNet");
                jumpInfo.j22Nexthop = precise.optInt("in_last");
                // Marks the edge delay as ping-based, matching kind 1 in the origin action.
                jumpInfo.j27UsePing = 1;
                jumpInfo.j28PingIp = precise.optString("out_1_ip", "");
            }
        } catch (Exception e) {
            Logger.error("PreciseNetworkJumpAction:::convertPreciseKartinRet error:" + e);
        }
        return jumpInfo;
    }

    @Override
    public JumpValuesInfo checkJump(JumpContext ctx, Reporter reporter, JumpContext.JumpState state, int forwardDelay, int directDelay, int curNetType, int lastDelay, int lastNetType) {
        Logger.debug("PreciseNetworkJumpAction:::check call, isInPvp:" + state.isInPvp());

        long startTm = System.currentTimeMillis();

        int deltaSinceBoot = (int) (startTm - QosState.cacheTimestamp);

        // The decimal text of directDelay is passed when it is positive, otherwise that of
        // forwardDelay; for example, 0 and 45 give "45".
        String gameServerIp = String.valueOf(directDelay > 0 ? directDelay : forwardDelay);


        PreciseQuery.QueryResult ret = ctx.queryPrecise(PreciseQuery.MODE_DELAY, startTm, deltaSinceBoot, gameServerIp, startTm);

        return convertPreciseResult(ret, state, lastDelay);
    }
}
