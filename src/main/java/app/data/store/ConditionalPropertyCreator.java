/*
 * Rebuilds a ConditionalProperty from a parcel laid out by ParcelWriter. The parcel holds a magic
 * header with the total size, then fields, each prefixed by an id and a byte size.
 */
package app.data.store;

import android.os.Parcel;
import android.os.Parcelable;

// Reads what ConditionalProperty.writeToParcel writes: the header, then fields 2 to 5 by id.
public final class ConditionalPropertyCreator implements Parcelable.Creator<ConditionalProperty> {

    @Override
    public ConditionalProperty createFromParcel(Parcel parcel) {
        if (parcel.readInt() != ParcelWriter.HEADER_MAGIC) {
            throw new IllegalArgumentException("Not a ConditionalProperty parcel");
        }
        // The size counts only the bytes after itself, so adding the current position gives the
        // absolute end of the property.
        int end = parcel.readInt() + parcel.dataPosition();
        String name = null;
        EventParams params = null;
        String origin = null;
        long creationTime = 0;
        while (parcel.dataPosition() < end) {
            int id = parcel.readInt();
            int fieldEnd = parcel.readInt() + parcel.dataPosition();
            if (id == 2) {
                name = parcel.readString();
            } else if (id == 3) {
                params = EventParams.CREATOR.createFromParcel(parcel);
            } else if (id == 4) {
                origin = parcel.readString();
            } else if (id == 5) {
                creationTime = parcel.readLong();
            }
            // Jumping to the recorded field end skips ids this reader doesn't know, and any bytes
            // a known reader left unread.
            parcel.setDataPosition(fieldEnd);
        }
        // A last field whose size reaches past the header's end is caught here.
        if (parcel.dataPosition() != end) {
            throw new IllegalArgumentException("Overread allowed size end=" + end);
        }
        return new ConditionalProperty(name, params, origin, creationTime);
    }

    @Override
    public ConditionalProperty[] newArray(int size) {
        return new ConditionalProperty[size];
    }
}
