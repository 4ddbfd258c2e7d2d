/*
 * Appends the exception message to the caller's builder, mutating it, then logs the whole builder
 * under the given code.
 */
package com.vallera.oversea.api;

import logging.Logger;

public abstract class ErrorLogger
{
    public static void logError(Exception exception, StringBuilder errorHandle, String code)
    {
        errorHandle.append(exception.getMessage());
        Logger.error(code, errorHandle.toString());
    }
}
