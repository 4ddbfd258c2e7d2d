/*
 * Collects delay samples for averaging and spread, capping each sample's contribution at maxDelay
 * when maxDelay is positive. Every method is synchronized on the instance, so one object can be
 * fed and read from different threads. The list keeps the raw values, while totalDelay and
 * stdDeviation use the capped ones: with maxDelay 200, adding 100 and 300 stores both, totals 300,
 * averages 150 and counts one over-limit sample.
 */
package app.diag;

import java.util.ArrayList;
import java.util.Vector;

public class DelayStatistics {
    private ArrayList delays = new ArrayList();
    private long totalDelay = 0;
    private int overLimitCount = 0;
    private int maxDelay;

    public DelayStatistics(int maxPing) {
        maxDelay = maxPing;
    }

    private int clampDelay(int delay) {
        if (maxDelay > 0 && delay >= maxDelay) {
            return maxDelay;
        }
        return delay;
    }

    public synchronized String join(String separator) {
        int n = delays.size();
        StringBuilder sb = new StringBuilder(n * 2);
        for (int i = 0; i < n; i++) {
            sb.append(delays.get(i));
            if (i < n - 1) {
                sb.append(separator);
            }
        }
        return sb.toString();
    }

    public synchronized void reset() {
        delays.clear();
        totalDelay = 0;
        overLimitCount = 0;
    }

    public synchronized void addDelay(int delay) {
        if(Long.MAX_VALUE - totalDelay < delay){
            throw new ArithmeticException("addDelay Long overflow");
        }
        // A negative delay is recorded as maxDelay, so it counts as over the limit whenever
        // maxDelay is positive.
        if (delay < 0) {
            delay = maxDelay;
        }
        delays.add(delay);
        if (maxDelay > 0 && delay >= maxDelay) {
            totalDelay += maxDelay;
            ++overLimitCount;
        } else {
            totalDelay += delay;
        }

    }

    public synchronized Vector copyDelays() {
        return new Vector(delays);
    }

    public synchronized double average() {
        int n = delays.size();
        return (n > 0) ? totalDelay / (double) n : 0;
    }

    public synchronized int size() {
        return delays.size();
    }

    public synchronized int last() {
        int n = delays.size();
        return (n > 0) ? (Integer) delays.get(n - 1) : -1;
    }

    public synchronized double stdDeviation() {
        int n = delays.size();
        double x = 0.0;
        double ave = ((n > 0) ? (totalDelay / (double) n) : 0.0);
        for (int i = n - 1; i >= 0; i--) {
            // Clamping here matches how addDelay capped totalDelay, so the deviation is measured
            // around the same capped mean.
            double delay = clampDelay((Integer) (delays.get(i)));
            x += (delay - ave) * (delay - ave);
        }
        return Math.sqrt(x / n);
    }

    public synchronized int getOverLimitCount() {
        return overLimitCount;
    }
}
