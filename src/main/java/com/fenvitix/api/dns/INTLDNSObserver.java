package com.fenvitix.api.dns;

/**
 * Receives DNS query results from the native core.
 */
public interface INTLDNSObserver {
}
