// Stand-in for Play services' ConnectionResult: the status codes that the app compares.
package com.google.android.gms.common;

public class ConnectionResult {
    public static final int SUCCESS = 0;
}
