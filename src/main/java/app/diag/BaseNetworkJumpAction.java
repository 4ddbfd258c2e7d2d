/*
 * Gates network-jump checks: tryJump asks isEnabled, and only when it passes does it bump the
 * shared jumpCount and delegate to the subclass's checkJump. Otherwise it returns a bare
 * JumpValuesInfo that carries only the pvp flag. Subclasses read jumpCount to number records and
 * to cap attempts.
 */
package app.diag;

import report.Reporter;

abstract class BaseNetworkJumpAction implements JumpAction {
    /**
     * Counts only enabled attempts, so jumpCount is 1 during the first check that actually runs.
     */
    protected int jumpCount = 0;

    @Override
    public JumpValuesInfo tryJump(JumpContext ctx, Reporter reporter, JumpContext.JumpState state, int forwardDelay, int directDelay, int curNetType, int lastDelay, int lastNetType) {
        if (isEnabled(state)) {
            jumpCount++;
            return checkJump(ctx, reporter, state, forwardDelay, directDelay, curNetType, lastDelay, lastNetType);
        }
        return new JumpValuesInfo(state.isInPvp());
    }

    public boolean isEnabled(JumpContext.JumpState state) {
        if (!state.isInPvp()) {
            Logger.info("BaseNetworkJumpAction:::enabled, for not-in-pvp stage");
            return true;
        }

        if (NetworkNames.getJumpCall() == 0) {
            Logger.info("BaseNetworkJumpAction:::disabled, for jumpCall is 0");
            return false;
        }

        boolean waitUntilEnterLoadingMap = false;
        // Integer division selects jumpCall values from 100 to 199, and those also need
        // QosState.hookEnabled; for example, jumpCall 150 with the hook off disables the check.
        if (NetworkNames.getJumpCall() / 100 == 1) {
            waitUntilEnterLoadingMap = true;
        }

        boolean enteredLoadingMap = true;
        if (waitUntilEnterLoadingMap && !QosState.hookEnabled) {
            enteredLoadingMap = false;
        }

        boolean enable = enteredLoadingMap;

        Logger.debug("BaseNetworkJumpAction:::isEnable: " + enable
                + ", jumpCall: " + NetworkNames.getJumpCall() + ", waitUntilEnterLoadingMap: " + waitUntilEnterLoadingMap
                + ", enteredLoadingMap: " + QosState.hookEnabled
        );
        return enable;
    }

    protected abstract JumpValuesInfo checkJump(JumpContext ctx, Reporter reporter, JumpContext.JumpState state, int forwardDelay, int directDelay, int curNetType, int lastDelay, int lastNetType);
}
