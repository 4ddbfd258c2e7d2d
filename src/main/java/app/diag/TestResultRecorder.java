package app.diag;

import java.util.List;
import java.util.Vector;

/**
 * Entries are collected only while the inherited enabled flag is false, and the constructor sets
 * it false. Each list is capped at maxSize, and extra entries are dropped silently.
 */
public class TestResultRecorder extends ToggleState {
    /**
     * entries of "delay_validCount"
     */
    private List records = new Vector();
    /**
     * entries of "delay_index"
     */
    private List pairs= new Vector();
    /**
     * single delay values
     */
    private List singles = new Vector();

    public long delayValue = 0;
    public long jitterValue = 0;
    public long lossValue = 0;
    public long countValue = 0;

    private final int maxSize;

    public TestResultRecorder(int maxSize) {
        this.maxSize = maxSize;
        enabled = false;
    }

    @Override
    public void reset() {
        try {
            super.reset();
            records.clear();
            pairs.clear();
            singles.clear();
            delayValue = 0;
            jitterValue = 0;
            lossValue = 0;
            countValue = 0;
        } catch (Throwable e) {
        }
    }

    public void addSingle(int delay) {
        try {
            if (!enabled && singles.size() < maxSize) {
                singles.add(String.valueOf(delay));
            }
        } catch (Throwable e) {
        }
    }

    public void addPair(int delay, int index) {
        try {
            if (!enabled && pairs.size() < maxSize) {
                pairs.add(delay + "_" + index);
            }
        } catch (Throwable e) {
        }
    }

    /**
     * The summary values are overwritten on every call, even after the records list is full.
     */
    public void addRecord(int delay, long delayVal, long jitterVal,
                          int validCnt, long lossVal, long countVal) {
        try {
            if (!enabled) {
                delayValue = delayVal;
                jitterValue = jitterVal;
                lossValue = lossVal;
                countValue = countVal;
                if (records.size() < maxSize) {
                    records.add(delay + "_" + validCnt);
                }
            }
        } catch (Throwable e) {
        }
    }

    /**
     * Returns the live Vector, so callers see later additions and a reset.
     */
    public List getRecords() {
        return records;
    }

    public List getSingles() {
        return singles;
    }

    public List getPairs() {
        return pairs;
    }

    /**
     * Any summary value of zero or less counts as incomplete, as all four are after reset().
     */
    public boolean isIncomplete() {
        return delayValue <= 0 || jitterValue <= 0 || lossValue <= 0 || countValue <= 0;
    }
}
