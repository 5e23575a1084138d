// Stand-in for the device's Play services: they are always there and up to date.
package com.google.android.gms.common;

import android.content.Context;

public class GoogleApiAvailability {
    private static final GoogleApiAvailability instance = new GoogleApiAvailability();

    public static GoogleApiAvailability getInstance() {
        return instance;
    }

    public int isGooglePlayServicesAvailable(Context context) {
        // Never reports services missing.
        return ConnectionResult.SUCCESS;
    }
}
