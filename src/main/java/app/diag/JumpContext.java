package app.diag;

/**
 * What the jump driver offers the checks: delay probes on the current channel and the precise query.
 */
public interface JumpContext {
    interface JumpState {
        boolean isInPvp();

        int getStage();
    }

    int measureDelay(JumpState state, boolean forward, boolean probe);

    int getDefaultDelay();

    String getDefaultInterface();

    int getDefaultNetId();

    PreciseQuery.QueryResult queryPrecise(int mode, long curServTime, long pvpDuration, String triggerDelay, long diagTime);
}
