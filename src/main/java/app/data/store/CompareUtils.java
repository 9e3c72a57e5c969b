/*
 * Null-aware equality: two nulls are equal, and null never equals a non-null value.
 */
package app.data.store;

public final class CompareUtils {

    public static boolean safeEquals(Object a, Object b) {
        return a == null ? b == null : a.equals(b);
    }
}
