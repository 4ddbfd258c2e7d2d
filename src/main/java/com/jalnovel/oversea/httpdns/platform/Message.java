package com.jalnovel.oversea.httpdns.platform;

/**
 * A message to the engine: the static method to call and its String argument.
 */
public class Message {
    public String methodName;
    public String content;
    public boolean runOnPlatformSpecificThread;
}
