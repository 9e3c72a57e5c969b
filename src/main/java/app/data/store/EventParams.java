/*
 * Carries an event's parameters across a Parcel as one Bundle; writeToParcel and CREATOR are a
 * matching pair that write and read only that bundle.
 */
package app.data.store;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

import app.data.parcel.BaseParcelable;

// The parameters of a ConditionalProperty, kept in a Bundle.
public final class EventParams extends BaseParcelable {
    public static final Parcelable.Creator<EventParams> CREATOR = new Parcelable.Creator<EventParams>() {
        @Override
        public EventParams createFromParcel(Parcel parcel) {
            // The class loader of EventParams is given to the bundle so that Parcelable values
            // inside it can be rebuilt with the app's classes.
            return new EventParams(parcel.readBundle(EventParams.class.getClassLoader()));
        }

        @Override
        public EventParams[] newArray(int size) {
            return new EventParams[size];
        }
    };
    public final Bundle bundle;

    public EventParams(Bundle bundle) {
        this.bundle = bundle;
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        parcel.writeBundle(bundle);
    }

    @Override
    public String toString() {
        return String.valueOf(bundle);
    }
}
