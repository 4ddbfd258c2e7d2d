// Stand-in for the store billing library's purchase-update receiver (Play Billing is not served); it grants nothing.
package com.vallera.oversea.comm;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class IabBroadcastReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
    }
}
