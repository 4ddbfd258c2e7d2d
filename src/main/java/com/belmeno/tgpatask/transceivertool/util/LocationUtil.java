package com.belmeno.tgpatask.transceivertool.util;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;

import com.belmeno.tgpatask.transceivertool.constant.ConfigConsts;

/**
 * Keeps the newest last-known location of any provider; nothing when location is not permitted.
 */
public class LocationUtil {
    public static Location lastLocation = null;

    public static void refreshLocation(Context context) {
        try {
            LocationManager lm = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
            if (lm == null) {
                return;
            }
            for (String provider : lm.getProviders(true)) {
                Location location = lm.getLastKnownLocation(provider);
                if (location != null && (lastLocation == null || location.getTime() > lastLocation.getTime())) {
                    lastLocation = location;
                }
            }
        } catch (SecurityException e) {
            LogUtil.i(ConfigConsts.LOG_TAG, "no location permission");
        }
    }
}
