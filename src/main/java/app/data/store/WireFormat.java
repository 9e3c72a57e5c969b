package app.data.store;

public final class WireFormat {
    public static final long[] EMPTY_LONGS = new long[0];

    // How many values with this tag stand one after the other from the current position; the
    // position is left where it was.
    public static int repeatedFieldLength(CodedInput input, int tag) {
        // The tag has been read already, so the position is at the first value.
        int start = input.getPosition();
        input.skipField(tag);
        int count = 1;
        while (input.readTag() == tag) {
            input.skipField(tag);
            count++;
        }
        // Sets lastTag back as well, since readTag changed it.
        input.rewind(start, tag);
        return count;
    }
}
