package com.belmeno.mgpa.gradish;

import java.util.Queue;
import java.util.concurrent.LinkedBlockingQueue;

/**
 * Vendor payloads for the game to take, one queue per ability.
 */
public class DataQueues {
    public static final Queue<String> frameInterpolationQueue = new LinkedBlockingQueue<>();
    public static final Queue<String> superResolutionQueue = new LinkedBlockingQueue<>();
}
