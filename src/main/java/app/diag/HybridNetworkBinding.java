/*
 * Wraps two FdReporter instances and forwards almost every call to whichever one is currently
 * active. The constructor makes the primary active when it is non-null and the secondary
 * otherwise. getMode tries the primary first and switches to the secondary only when the primary
 * returns a nonzero code. It then marks the binding prepared, after which getCount simply
 * delegates. If both reporters are null, every delegating method throws NullPointerException on
 * the null active reference.
 */
package app.diag;

import android.content.Context;
import android.net.Network;

import java.util.List;

class HybridNetworkBinding implements FdReporter {
    private FdReporter primary;
    private FdReporter secondary;
    /**
     * Target of all plain delegation; set by the constructor and reassigned by getMode.
     */
    private FdReporter active;
    /**
     * Once true, getCount stops probing both reporters and asks only the active one.
     */
    private volatile boolean prepared = false;

    @Override
    public boolean isSupported(int index) { return active.isSupported(index); }
    @Override
    public Network getNetwork() { return active.getNetwork(); }
    @Override
    public int setLevel(int level) { return active.setLevel(level); }
    @Override
    public int getTimeout() { return active.getTimeout(); }
    @Override
    public int getMode(Context context) {
        if (primary != null) {
            int error = primary.getMode(context);
            if (error  == 0) {
                active = primary;
                //printLog
                Logger.info("HybridNetworkBinding prepareMultipleChannel A:[" + primary.getLabel() + "], success, error:" + error);
                prepared = true;
                return 0;
            } else {
                //printLog
                Logger.warn("HybridNetworkBinding prepareMultipleChannel A:[" + primary.getLabel() + "], failed, error:" + error);
            }
        }

        // Returned when the primary is absent or failed and there is no secondary; in that case
        // active keeps its previous value.
        int error = -109;
        if (secondary != null) {
            error = secondary.getMode(context);
            // The secondary becomes active whatever code it returned, so a failing secondary still
            // replaces a failed primary.
            active = secondary;
            //printLog
            Logger.info("HybridNetworkBinding prepareMultipleChannel B:[" + secondary.getLabel() + "], error:" + error);
        }

        prepared = true;
        return error;
    }

    @Override
    public String getLabel() { return active.getLabel(); }
    @Override
    public long getTimestamp() { return active.getTimestamp(); }
    @Override
    public List getHistory(){ return active.getHistory(); }
    @Override
    public void start(Context context) { active.start(context); }
    @Override
    public int getCount(Context context) {
        // Before getMode has run, the choice of reporter is not settled yet, so both are probed
        // below.
        if (prepared) {
            return active.getCount(context);
        }

        if (primary != null) {
            int count = primary.getCount(context);
            // Only a count of exactly 3 from the primary is accepted; for example, 2 falls through
            // and the secondary's count is returned instead.
            if (count == 3) {
                return count;
            }
        }

        if (secondary != null) {
            return secondary.getCount(context);
        }

        // Neither reporter exists.
        return 0;
    }
    @Override
    public int getLevel() { return active.getLevel(); }
    @Override
    public int setTimeout(int timeout) { return active.setTimeout(timeout); }
    @Override
    public int getLatency(Context context, boolean flag) { return active.getLatency(context, flag); }
    @Override
    public int getFlags(Context context, boolean flag1, boolean flag2, boolean flag3) { return active.getFlags(context, flag1, flag2, flag3); }
    @Override
    public String getDescription() { return active.getDescription(); }
    @Override
    public int getStatus() { return active.getStatus(); }
    @Override
    public int getRetryCount(Context context) { return active.getRetryCount(context); }
    @Override
    public String getRoute(String addr) { return active.getRoute(addr); }

    @Override
    public boolean isEnabled(int index) { return active.isEnabled(index); }
    @Override
    public String getAddress() { return active.getAddress();}

    HybridNetworkBinding(FdReporter primary, FdReporter secondary) {
        this.primary = primary;
        this.secondary = secondary;
        if (primary != null) {
            active = primary;
            return;
        }
        active = secondary;
    }

}
