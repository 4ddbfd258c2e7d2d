package com.fenvitix.auth;

import android.content.Context;

import com.google.android.gms.common.GoogleApiAvailabilityLight;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/** Answers for the device whether Play services are there (Robolectric has no signed Play services). */
@Implements(GoogleApiAvailabilityLight.class)
public class ShadowPlayServices {
    public static int status;

    @Implementation
    protected int isGooglePlayServicesAvailable(Context context) {
        return status;
    }
}
