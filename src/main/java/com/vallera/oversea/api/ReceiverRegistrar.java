/*
 * Registers the receiver for the filter as not exported, so other apps cannot deliver broadcasts
 * to it.
 */
package com.vallera.oversea.api;

import android.content.Context;
import android.content.IntentFilter;

import com.vallera.oversea.comm.IabBroadcastReceiver;

public abstract class ReceiverRegistrar
{
    public static void registerReceiver(Context context, IabBroadcastReceiver broadcastReceiver, IntentFilter intentFilter)
    {
        context.registerReceiver(broadcastReceiver, intentFilter, Context.RECEIVER_NOT_EXPORTED);
    }
}
