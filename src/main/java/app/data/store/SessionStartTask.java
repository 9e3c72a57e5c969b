/*
 * Runnable that records a move from a previous event record to a current one in an EventTracker.
 * If asked, it first reports the record the tracker currently holds. It then logs a "_vs" event
 * with origin "auto" when the previous record differs from the new one in its c, b or a values.
 * Last, it makes the new record the tracker's current one and adds it to the tracker's history.
 */
package app.data.store;

import android.os.Bundle;

import com.google.android.gms.measurement.AppMeasurement;

public final class SessionStartTask implements Runnable {
    public EventTracker service;
    public boolean sendSessionStart;
    public EventRecord currentEvent;
    public AppMeasurement.g_2 previousEvent;

    public SessionStartTask(EventTracker eventTracker, boolean sendStart, AppMeasurement.g_2 previous, EventRecord current) {
        service = eventTracker;
        sendSessionStart = sendStart;
        previousEvent = previous;
        currentEvent = current;
    }

    @Override // java.lang.Runnable
    public final void run() {
        if (sendSessionStart) {
            EventTracker tracker = this.service;
            EventRecord current = tracker.current;
            if (current != null) {
                // This reports the record the tracker held before the end of run replaces it.
                EventTracker.report(tracker, current);
            }
        }
        // An event is logged only when the previous record differs from the current one.
        AppMeasurement.g_2 previous = this.previousEvent;
        boolean changed;
        // A null previous record always counts as a change, so a first record with nothing before
        // it is always logged.
        if (previous != null) {
            long previousId = previous.c;
            AppMeasurement.g_2 next = this.currentEvent;
            if (previousId == next.c && CompareUtils.safeEquals(previous.b, next.b) && CompareUtils.safeEquals(this.previousEvent.a, this.currentEvent.a)) {
                changed = false;
            } else {
                changed = true;
            }
        } else {
            changed = true;
        }
        if (changed) {
            Bundle bundle = new Bundle();
            EventTracker.addToBundle(this.currentEvent, bundle);
            if (this.previousEvent != null) {
                // "_pn" is added only when the previous a value is non-null, while "_pc" and "_pi"
                // are added for every non-null previous record.
                if (this.previousEvent.a != null) {
                    bundle.putString("_pn", this.previousEvent.a);
                }
                bundle.putString("_pc", this.previousEvent.b);
                bundle.putLong("_pi", this.previousEvent.c);
            }
            service.eventLogger().logEvent("auto", "_vs", bundle);
        }
        // The tracker's current record and history are updated whether or not an event was logged
        // above.
        EventTracker tracker = this.service;
        tracker.current = this.currentEvent;
        tracker.history().record(this.currentEvent);
    }
}
