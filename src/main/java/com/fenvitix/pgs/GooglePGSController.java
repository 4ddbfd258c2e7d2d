package com.fenvitix.pgs;

import android.app.Activity;

import com.fenvitix.foundation.INTLLog;
import com.google.android.gms.games.PlayGamesSdk;

/**
 * Starts the Play Games SDK for the PGS login. Returns true when the login can go on at once;
 * a nudge screen, when one is shown, answers with request code GooglePGSAuth.NUDGE_ACTIVITY_CODE.
 */
public class GooglePGSController {

    public static boolean initAndNudge(Activity activity) {
        INTLLog.i("GooglePGSController initAndNudge");
        PlayGamesSdk.initialize(activity.getApplicationContext());
        return true;
    }
}
