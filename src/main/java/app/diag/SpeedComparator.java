package app.diag;

import java.util.Comparator;

/**
 * Comparator for comparing speed metrics between two network paths.
 * Implementations determine the preferred path based on speed statistics.
 */
public interface SpeedComparator extends Comparator {

    /**
     * Compare speed statistics to determine preferred network path.
     * @param stats1 Speed data for path 1
     * @param stats2 Speed data for path 2
     * @return comparison result deciding the preferred path
     */
    int compareSpeed(DelayStatistics stats1, DelayStatistics stats2);
}
