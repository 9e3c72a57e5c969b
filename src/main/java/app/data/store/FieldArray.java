/*
 * Holds the fields a message didn't recognise as two parallel lists, kept in the order they were
 * read; the tag at index i belongs to the raw value bytes at index i.
 */
package app.data.store;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

// The unknown fields of a message: each tag with the raw bytes of its value.
public final class FieldArray {
    final List<Integer> tags = new ArrayList<>();
    final List<byte[]> data = new ArrayList<>();

    public boolean isEmpty() {
        return tags.isEmpty();
    }

    @Override
    public boolean equals(Object o) {
        // Arrays have identity equality, so byte contents are compared pair by pair once the tag
        // lists match.
        if (!(o instanceof FieldArray) || !tags.equals(((FieldArray) o).tags)) {
            return false;
        }
        for (int i = 0; i < data.size(); i++) {
            if (!Arrays.equals(data.get(i), ((FieldArray) o).data.get(i))) {
                return false;
            }
        }
        return true;
    }

    @Override
    public int hashCode() {
        int hash = tags.hashCode();
        for (byte[] bytes : data) {
            hash = hash * 31 + Arrays.hashCode(bytes);
        }
        return hash;
    }
}
