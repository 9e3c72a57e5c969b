/*
 * Wraps one long entry of the store's SharedPreferences and reads it lazily on the first getValue,
 * then serves the cached copy. setValue writes through apply and updates the cache at once.
 */
package app.data.store;

import android.content.SharedPreferences;

public final class LongPreference {
    public boolean loaded;
    public final String key;
    public PreferenceStore store;
    public final long defaultValue;
    public long value;

    // Reads the stored value once and caches it afterwards.
    public final long getValue() {
        if (!loaded) {
            loaded = true;
            value = store.preferences.getLong(key, defaultValue);
        }
        return value;
    }

    /**
     * This leaves loaded unchanged, so a first getValue after a write still reads from the store
     * instead of the cache.
     */
    public final void setValue(long newValue) {
        SharedPreferences.Editor edit = store.preferences.edit();
        edit.putLong(key, newValue);
        edit.apply();
        value = newValue;
    }

    public LongPreference(PreferenceStore preferenceStore, String key, long defaultValue) {
        store = preferenceStore;
        ParcelWriter.checkNotEmpty(key);
        this.key = key;
        this.defaultValue = defaultValue;
    }
}
