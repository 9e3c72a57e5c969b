package app.data.parcel;

import android.os.Parcelable;

// Base of the parcelables in app.data.store: none of them holds a file descriptor.
public abstract class BaseParcelable implements Parcelable {

    @Override
    public int describeContents() {
        // 0 sets no content flag bits; a subclass that holds a file descriptor must override this.
        return 0;
    }
}
