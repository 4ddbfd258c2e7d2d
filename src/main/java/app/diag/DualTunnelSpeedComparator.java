package app.diag;

import java.io.Serializable;

/**
 * Compares direct-connection speed against thresholds.
 * Direct is preferred unless its average or deviation is above the thresholds,
 * in which case forwarding is used.
 */
public class DualTunnelSpeedComparator implements SpeedComparator, Serializable {

    private int avgThreshold;
    private int stdThreshold;

    public DualTunnelSpeedComparator(int avgThreshold, int stdThreshold) {
        this.avgThreshold = avgThreshold;
        this.stdThreshold = stdThreshold;
    }

    @Override
    public int compareSpeed(DelayStatistics forward, DelayStatistics direct) {
        double avgMs = direct.average();
        double stdMs = direct.stdDeviation();

        Logger.f("DualTunnelSpeedComparator directAvg:" + avgMs + " / " + avgThreshold
                + ", directStd:" + stdMs + " / " + stdThreshold);

        if (avgMs > avgThreshold || stdMs > stdThreshold) {
            Logger.f("DualTunnelSpeedComparator return 1, Go Forward");
            return 1;
        }

        Logger.f("DualTunnelSpeedComparator return -1, Go Direct");
        return -1;
    }

    @Override
    public int compare(Object a, Object b) {
        // The second argument is taken as the direct path, and arguments that are not
        // DelayStatistics throw ClassCastException.
        return compareSpeed((DelayStatistics) a, (DelayStatistics) b);
    }
}
