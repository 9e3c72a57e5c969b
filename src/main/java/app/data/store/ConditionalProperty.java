/*
 * Holds a named property with its event parameters, origin and creation time in final fields, and
 * writes them into a Parcel as numbered fields 2 to 5. The copy constructor keeps an existing
 * record's values but gives it a new time, and toString builds an "origin=…,name=…,params=…"
 * summary in a buffer sized before appending.
 */
package app.data.store;

import android.os.Parcel;
import android.os.Parcelable;

import app.data.parcel.BaseParcelable;
import com.solbenix.utilities.helpers.ExtrasHelper;

public final class ConditionalProperty extends BaseParcelable {
    public static final Parcelable.Creator<ConditionalProperty> CREATOR = new ConditionalPropertyCreator();
    public final String name;
    public final EventParams params;
    public final String origin;
    public final long creationTime;

    @Override // android.os.Parcelable
    public final void writeToParcel(Parcel parcel, int flags) {
        // The value returned here is handed back to finishHeader, so every field write must sit
        // between these two calls.
        int header = ParcelWriter.beginHeader(parcel);
        ParcelWriter.writeString(parcel, 2, this.name, false);
        ParcelWriter.writeParcelable(parcel, 3, params, flags, false);
        ParcelWriter.writeString(parcel, 4, origin, false);
        ParcelWriter.writeLong(parcel, 5, creationTime);
        ParcelWriter.finishHeader(parcel, header);
    }

    /**
     * Name, params and origin are shared by reference with the source and only creationTime is
     * replaced, so both records point to the same params object.
     */
    public ConditionalProperty(ConditionalProperty conditionalProperty, long time) {
        ParcelWriter.checkNotNull(conditionalProperty);
        name = conditionalProperty.name;
        params = conditionalProperty.params;
        origin = conditionalProperty.origin;
        creationTime = time;
    }

    public ConditionalProperty(String name, EventParams params, String origin, long creationTime) {
        this.name = name;
        this.params = params;
        this.origin = origin;
        this.creationTime = creationTime;
    }

    @Override
    public final String toString() {
        String originValue = origin;
        String nameValue = name;
        String paramsText = String.valueOf(params);
        // The 21 equals the lengths of the three literal labels added below: "origin=" (7),
        // ",name=" (6) and ",params=" (8).
        int baseLength = ExtrasHelper.addLength(nameValue, ExtrasHelper.addLength(originValue, 21));
        int capacity = paramsText.length() + baseLength;
        return ExtrasHelper.appendAndBuild(new StringBuilder(capacity).append("origin=").append(originValue).append(",name=").append(nameValue), ",params=",
                paramsText);
    }
}
