package app.data.store;

// A message that keeps the fields it doesn't know and writes them back after its own.
public abstract class ExtendableMessage<M extends ExtendableMessage<M>> extends Message {
    public FieldArray unknownFields;

    @Override
    public int computeSize() {
        // Only the unknown fields count here; a subclass adds the size of its own fields.
        int size = 0;
        if (unknownFields != null) {
            for (int i = 0; i < unknownFields.tags.size(); i++) {
                // The tag's varint plus the raw value bytes, matching what writeTo emits.
                size += CodedOutput.varint64Size(unknownFields.tags.get(i)) + unknownFields.data.get(i).length;
            }
        }
        return size;
    }

    @Override
    public void writeTo(CodedOutput output) {
        if (unknownFields != null) {
            for (int i = 0; i < unknownFields.tags.size(); i++) {
                // data holds only the bytes after the tag, so the tag is written first.
                output.writeVarint32(unknownFields.tags.get(i));
                output.write(unknownFields.data.get(i));
            }
        }
    }

    // Keeps the field that starts after the tag; false for an end-group tag.
    protected final boolean storeUnknownField(CodedInput input, int tag) {
        // start is just after the tag, so the stored bytes exclude it.
        int start = input.getPosition();
        if (!input.skipField(tag)) {
            // Nothing is stored for an end-group tag.
            return false;
        }
        if (unknownFields == null) {
            unknownFields = new FieldArray();
        }
        unknownFields.tags.add(tag);
        unknownFields.data.add(input.bytesFrom(start));
        return true;
    }
}
