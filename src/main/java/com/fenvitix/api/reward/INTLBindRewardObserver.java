package com.fenvitix.api.reward;

/**
 * Receives bind-reward results from the native core.
 */
public interface INTLBindRewardObserver {
}
