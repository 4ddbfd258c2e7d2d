/*
 * Offers one static method with an empty body, so calling it does nothing.
 */
package com.tencent.dateicon;

/**
 * 无操作辅助类。
 */
public abstract class NoOpHelper {
    public static void doNothing() {}
}
