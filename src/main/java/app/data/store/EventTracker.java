/*
 * Keeps screen events in memory. report turns a screen into a bundle and hands it to logEvent,
 * which tags it with origin and name and appends it to events; record keeps screens in records.
 */
package app.data.store;

import android.os.Bundle;

import com.google.android.gms.measurement.AppMeasurement;

import java.util.ArrayList;
import java.util.List;

// Tracks the current screen, logs the screen events and keeps the history of screens.
public final class EventTracker {
    public EventRecord current;
    public final List<Bundle> events = new ArrayList<>();
    public final List<EventRecord> records = new ArrayList<>();

    public static void report(EventTracker tracker, EventRecord record) {
        Bundle bundle = new Bundle();
        addToBundle(record, bundle);
        tracker.logEvent("auto", "_vs", bundle);
    }

    /**
     * Only a is optional: a null a leaves "_sn" out, while b and c are always put.
     */
    public static void addToBundle(AppMeasurement.g_2 record, Bundle bundle) {
        if (record.a != null) {
            bundle.putString("_sn", record.a);
        }
        bundle.putString("_sc", record.b);
        bundle.putLong("_si", record.c);
    }

    public EventTracker eventLogger() {
        return this;
    }

    public EventTracker history() {
        return this;
    }

    /**
     * The caller's bundle itself is changed and stored, not a copy, so later changes to it show in
     * events.
     */
    public void logEvent(String origin, String name, Bundle params) {
        params.putString("_o", origin);
        params.putString("_n", name);
        events.add(params);
    }

    public void record(EventRecord record) {
        records.add(record);
    }
}
