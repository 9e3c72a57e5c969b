package app.data.store;

import android.content.SharedPreferences;

// The shared preferences that LongPreference reads and writes.
public final class PreferenceStore {
    public final SharedPreferences preferences;

    /**
     * Wraps the given instance; nothing is copied.
     */
    public PreferenceStore(SharedPreferences preferences) {
        this.preferences = preferences;
    }
}
