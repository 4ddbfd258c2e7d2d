// Stand-in for the engine's callback class that the message channel is configured with.
package com.jalnovel.oversea.httpdns.test;

public class JniWrapper {
}
