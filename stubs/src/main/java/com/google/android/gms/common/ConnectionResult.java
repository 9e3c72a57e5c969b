/*
 * Stand-in for com.google.android.gms.common.ConnectionResult (Google Play services, which needs
 * the Google Play services app that no machine here has). Written from its caller, Locations:
 * the result code meaning "available".
 */
package com.google.android.gms.common;

public final class ConnectionResult {
    public static final int SUCCESS = 0;

    private ConnectionResult() {
    }
}
