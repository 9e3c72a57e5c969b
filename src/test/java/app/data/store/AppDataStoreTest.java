/*
 * Robolectric round-trip tests: PackedLongMessage through CodedOutput and CodedInput in both
 * packed and unpacked wire forms, ConditionalProperty through a Parcel and its CREATOR, and
 * LongPreference through a SharedPreferences-backed PreferenceStore.
 */
package app.data.store;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.os.Bundle;
import android.os.Parcel;

import androidx.test.core.app.ApplicationProvider;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AppDataStoreTest {

    /**
     * Merges into a fresh message so each read starts from nothing.
     */
    private static PackedLongMessage read(byte[] bytes) {
        PackedLongMessage message = new PackedLongMessage();
        message.mergeFrom(new CodedInput(bytes));
        return message;
    }

    @Test
    public void packedLongMessageReadsUnpackedAndPackedRunsAndWritesThemBack() {
        PackedLongMessage message = new PackedLongMessage();
        message.values = new long[]{1, 300};
        message.otherValues = new long[]{-1};
        CodedOutput output = new CodedOutput();
        message.writeTo(output);
        byte[] unpacked = output.toByteArray();
        // computeSize has to agree with the number of bytes writeTo actually produced.
        assertEquals(message.computeSize(), unpacked.length);
        assertEquals(message, read(unpacked));

        // Field 1 packed (tag 10) holding 1 and 300, field 2 packed (tag 18) holding 7, then an
        // unknown varint field 3 (tag 24) that is kept and written back last.
        byte[] packed = {10, 3, 1, (byte) 0xAC, 2, 18, 1, 7, 24, 5};
        // Varint 300 is 0xAC 0x02 (low seven bits 44 with the continuation bit, then 2), so field
        // 1's packed run is three bytes long.
        PackedLongMessage fromPacked = read(packed);
        assertArrayEquals(new long[]{1, 300}, fromPacked.values);
        assertArrayEquals(new long[]{7}, fromPacked.otherValues);
        CodedOutput again = new CodedOutput();
        fromPacked.writeTo(again);
        // Written back unpacked: tag 8 before each field 1 value, tag 16 before the field 2 value,
        // then the kept unknown field 3 bytes 24 and 5, so nine bytes come out of ten read.
        assertArrayEquals(new byte[]{8, 1, 8, (byte) 0xAC, 2, 16, 7, 24, 5}, again.toByteArray());
        assertEquals(fromPacked.computeSize(), again.toByteArray().length);
    }

    @Test
    public void conditionalPropertyGoesThroughAParcelAndBack() {
        Bundle bundle = new Bundle();
        bundle.putString("k", "v");
        ConditionalProperty property = new ConditionalProperty("name", new EventParams(bundle), "app", 42L);
        Parcel parcel = Parcel.obtain();
        property.writeToParcel(parcel, 0);
        // Rewinds the parcel so the CREATOR reads from the start what writeToParcel wrote.
        parcel.setDataPosition(0);
        ConditionalProperty back = ConditionalProperty.CREATOR.createFromParcel(parcel);
        assertEquals("name", back.name);
        assertEquals("app", back.origin);
        assertEquals(42L, back.creationTime);
        assertEquals("v", back.params.bundle.getString("k"));
        assertEquals(property.toString(), back.toString());
    }

    @Test
    public void longPreferenceStoresItsValue() {
        Context context = ApplicationProvider.getApplicationContext();
        PreferenceStore store = new PreferenceStore(context.getSharedPreferences("store", Context.MODE_PRIVATE));
        // Before any write the default 5 comes back; a new LongPreference on the same store and
        // key then reads 9, so the value lives in the store rather than in the object.
        assertEquals(5L, new LongPreference(store, "key", 5L).getValue());
        new LongPreference(store, "key", 5L).setValue(9L);
        assertEquals(9L, new LongPreference(store, "key", 5L).getValue());
    }
}
