package app.data.store;

import com.google.android.gms.measurement.AppMeasurement;

// A screen as EventTracker records it: its name (a), class (b) and id (c).
public final class EventRecord extends AppMeasurement.g_2 {

    /**
     * id is kept as given; EventTracker.addToBundle writes it under "_si".
     */
    public EventRecord(String name, String screenClass, long id) {
        a = name;
        b = screenClass;
        c = id;
    }
}
