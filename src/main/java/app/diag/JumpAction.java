package app.diag;

import report.Reporter;

/**
 * One network-switch check, run by the jump driver after each delay measurement.
 */
public interface JumpAction {
    JumpValuesInfo tryJump(JumpContext ctx, Reporter reporter, JumpContext.JumpState state, int forwardDelay,
                           int directDelay, int curNetType, int lastDelay, int lastNetType);
}
