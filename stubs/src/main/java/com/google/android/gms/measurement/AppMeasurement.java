/*
 * Stand-in for com.google.android.gms.measurement.AppMeasurement (Google Play services
 * measurement, which needs the Google Play services app that no machine here has). Written from
 * its only callers, in app.data.store (EventRecord, EventTracker, SessionStartTask): the one member
 * type they use, a screen's record with its name (a), class (b) and id (c).
 */
package com.google.android.gms.measurement;

public class AppMeasurement {

    public static class g_2 {
        public String a;
        public String b;
        public long c;
    }
}
