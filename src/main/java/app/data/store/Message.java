package app.data.store;

// A message in the protocol buffer wire format.
public abstract class Message {
    /**
     * -1 while no size has been cached.
     */
    public int cachedSize = -1;

    public int computeSize() {
        return 0;
    }

    public void writeTo(CodedOutput output) {
    }

    public abstract Message mergeFrom(CodedInput input);
}
