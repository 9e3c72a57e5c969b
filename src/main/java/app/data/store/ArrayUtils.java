package app.data.store;

import java.util.Arrays;

// A null array counts the same as an empty one.
public final class ArrayUtils {

    /**
     * Null and new long[0] are equal to each other.
     */
    public static boolean arrayEquals(long[] a, long[] b) {
        if (a == null || a.length == 0) {
            return b == null || b.length == 0;
        }
        return Arrays.equals(a, b);
    }

    /**
     * Null and empty both hash to 0, which agrees with arrayEquals.
     */
    public static int arrayHash(long[] values) {
        return values == null || values.length == 0 ? 0 : Arrays.hashCode(values);
    }
}
