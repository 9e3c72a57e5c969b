package app.data.store;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Writes a parcel as a header (magic and total size) followed by fields, each an id, its size and
 * its value, so a reader can skip the ids it doesn't know. Also holds the argument checks.
 */
public final class ParcelWriter {
    /**
     * A reader checks this first and refuses a parcel without it.
     */
    public static final int HEADER_MAGIC = 0x4F45;

    public static int beginHeader(Parcel parcel) {
        return beginField(parcel, HEADER_MAGIC);
    }

    /**
     * start is the value beginHeader returned; call this after all fields are written.
     */
    public static void finishHeader(Parcel parcel, int start) {
        finishField(parcel, start);
    }

    public static void writeString(Parcel parcel, int id, String value, boolean writeNull) {
        if (value == null) {
            if (writeNull) {
                // With writeNull the id is written with size 0; without it the field is left out.
                finishField(parcel, beginField(parcel, id));
            }
            return;
        }
        int start = beginField(parcel, id);
        parcel.writeString(value);
        finishField(parcel, start);
    }

    public static void writeParcelable(Parcel parcel, int id, Parcelable value, int flags, boolean writeNull) {
        if (value == null) {
            if (writeNull) {
                finishField(parcel, beginField(parcel, id));
            }
            return;
        }
        int start = beginField(parcel, id);
        value.writeToParcel(parcel, flags);
        finishField(parcel, start);
    }

    /**
     * Always written, since a long has no null.
     */
    public static void writeLong(Parcel parcel, int id, long value) {
        int start = beginField(parcel, id);
        parcel.writeLong(value);
        finishField(parcel, start);
    }

    // Writes the id and a size to be filled in; returns where the field's data starts.
    private static int beginField(Parcel parcel, int id) {
        parcel.writeInt(id);
        parcel.writeInt(0);
        return parcel.dataPosition();
    }

    private static void finishField(Parcel parcel, int start) {
        // The size counts only the data, not the id and size ints; a long gives 8.
        int end = parcel.dataPosition();
        // start - 4 is the placeholder int that beginField wrote.
        parcel.setDataPosition(start - 4);
        parcel.writeInt(end - start);
        // Back at the end, so writing continues after the field.
        parcel.setDataPosition(end);
    }

    public static <T> T checkNotNull(T value) {
        if (value == null) {
            throw new NullPointerException("null reference");
        }
        return value;
    }

    public static String checkNotEmpty(String value) {
        if (value == null || value.isEmpty()) {
            throw new IllegalArgumentException("Given String is empty or null");
        }
        return value;
    }
}
