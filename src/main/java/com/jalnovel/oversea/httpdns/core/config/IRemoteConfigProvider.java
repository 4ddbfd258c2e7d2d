package com.jalnovel.oversea.httpdns.core.config;

/**
 * The engine's remote configuration, handed to the SDK on init.
 */
public interface IRemoteConfigProvider {
}
