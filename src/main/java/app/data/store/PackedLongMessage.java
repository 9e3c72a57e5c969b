/*
 * Encodes and decodes a protocol-buffer style message with two repeated 64-bit varint fields:
 * field 1 is kept in values and field 2 in otherValues, on top of an extendable base that keeps
 * unknown fields. computeSize and writeTo both treat every element as its own tagged varint, with
 * the two arrays handled first and the base's fields after them. mergeFrom appends incoming
 * elements to the existing arrays and accepts both the one-value-per-tag form and the
 * length-delimited packed form. equals and hashCode compare both arrays and treat a null
 * unknown-field set the same as an empty one.
 */
package app.data.store;

import java.util.Arrays;

public final class PackedLongMessage extends ExtendableMessage<PackedLongMessage> {
    /**
     * Starts as the shared empty array, so a new message encodes nothing for field 1. Every method
     * here also treats null as empty.
     */
    public long[] values = WireFormat.EMPTY_LONGS;
    public long[] otherValues = WireFormat.EMPTY_LONGS;

    public PackedLongMessage() {
        unknownFields = null;
        cachedSize = -1;
    }

    @Override
    public final int computeSize() {
        int size;
        int baseSize = super.computeSize();
        long[] valueArray = values;
        int dataSize = 0;
        if (valueArray != null && valueArray.length > 0) {
            int index = 0;
            while (true) {
                long[] current = values;
                if (index >= current.length) {
                    break;
                }
                dataSize += CodedOutput.varint64Size(current[index]);
                index++;
            }
            // The "* 1" adds one tag byte per element, because tag 8 fits in one varint byte.
            // Example: values {1, 300} give 1 + 2 data bytes plus 2 tag bytes, 5 in all.
            size = baseSize + dataSize + (values.length * 1);
        } else {
            size = baseSize;
        }
        long[] otherArray = otherValues;
        if (otherArray == null || otherArray.length <= 0) {
            return size;
        }
        int otherSize = 0;
        for (int i = 0; i < otherValues.length; i++) {
            otherSize += CodedOutput.varint64Size(otherValues[i]);
        }
        // Tag 16 also fits in one byte, so each element of otherValues again costs one tag byte on
        // top of its data.
        return size + otherSize + (otherValues.length * 1);
    }

    @Override
    public final void writeTo(CodedOutput output) {
        long[] valueArray = values;
        if (valueArray != null && valueArray.length > 0) {
            int i = 0;
            while (true) {
                long[] current = values;
                if (i >= current.length) {
                    break;
                }
                long value = current[i];
                // Each element gets its own tag 8 (field 1, varint wire type). This method never
                // writes the packed form, even though mergeFrom reads it.
                output.writeVarint32(8);
                output.writeVarint64(value);
                i++;
            }
        }
        long[] otherArray = otherValues;
        if (otherArray != null && otherArray.length > 0) {
            for (int i = 0; i < otherValues.length; i++) {
                output.writeVarint32(16);
                output.writeVarint64(otherValues[i]);
            }
        }
        // Extension and unknown fields follow both arrays, and that order is the one computeSize
        // counts.
        super.writeTo(output);
    }

    // Tags 8 and 16 carry single values, tags 10 and 18 carry packed runs of values.
    @Override
    public final Message mergeFrom(CodedInput input) {
        while (true) {
            int tag = input.readTag();
            // A zero tag ends the input or the current limit, so merging stops there.
            if (tag == 0) {
                return this;
            }
            if (tag == 8) {
                // The loop below reads count values and count minus 1 tags between them, so count
                // is taken as the length of the run of adjacent tag-8 entries starting here. The
                // new values are added after the existing ones.
                int count = WireFormat.repeatedFieldLength(input, 8);
                long[] current = values;
                int length = current == null ? 0 : current.length;
                long[] merged = new long[count + length];
                if (length != 0) {
                    System.arraycopy(values, 0, merged, 0, length);
                }
                // Example: two existing values and a run of 3 give merged length 5. The loop fills
                // indices 2 and 3 and reads the tag after each. Index 4 is read after the loop,
                // which leaves the tag after the run for readTag at the top.
                while (length < merged.length - 1) {
                    merged[length] = input.readVarint64();
                    input.readTag();
                    length++;
                }
                merged[length] = input.readVarint64();
                values = merged;
            } else if (tag != 10) {
                if (tag != 16) {
                    if (tag != 18) {
                        // Any other tag goes to the base as an unknown field. A false return ends
                        // the merge and returns the message as it stands.
                        if (!super.storeUnknownField(input, tag)) {
                            return this;
                        }
                    } else {
                        // Packed form: the length prefix becomes a temporary limit. The elements
                        // are first counted by reading them, then the input is rewound to start
                        // and read again into an array of exactly the right size.
                        int oldLimit = input.pushLimit(input.readVarint32());
                        int start = input.getPosition();
                        int count = 0;
                        while (true) {
                            int limit = input.currentLimit;
                            // This gives the bytes left before the limit, or -1 when no limit is
                            // set. Either case at or below zero ends the count.
                            if ((limit == Integer.MAX_VALUE ? -1 : limit - input.bufferPos) <= 0) {
                                break;
                            }
                            input.readVarint64();
                            count++;
                        }
                        input.rewind(start, input.lastTag);
                        long[] current = otherValues;
                        int length = current == null ? 0 : current.length;
                        long[] merged = new long[count + length];
                        if (length != 0) {
                            System.arraycopy(otherValues, 0, merged, 0, length);
                        }
                        while (length < merged.length) {
                            merged[length] = input.readVarint64();
                            length++;
                        }
                        otherValues = merged;
                        // Putting back the saved limit lets parsing go on past the packed run into
                        // the rest of the message.
                        input.currentLimit = oldLimit;
                        input.recomputeBufferSize();
                    }
                } else {
                    // Same run handling as tag 8, but the values are added to otherValues.
                    int count = WireFormat.repeatedFieldLength(input, 16);
                    long[] current = otherValues;
                    int length = current == null ? 0 : current.length;
                    long[] merged = new long[count + length];
                    if (length != 0) {
                        System.arraycopy(otherValues, 0, merged, 0, length);
                    }
                    while (length < merged.length - 1) {
                        merged[length] = input.readVarint64();
                        input.readTag();
                        length++;
                    }
                    merged[length] = input.readVarint64();
                    otherValues = merged;
                }
            } else {
                // Same two-pass packed handling as tag 18, but the values are added to values.
                int oldLimit = input.pushLimit(input.readVarint32());
                int start = input.getPosition();
                int count = 0;
                while (true) {
                    int limit = input.currentLimit;
                    if ((limit == Integer.MAX_VALUE ? -1 : limit - input.bufferPos) <= 0) {
                        break;
                    }
                    input.readVarint64();
                    count++;
                }
                input.rewind(start, input.lastTag);
                long[] current = values;
                int length = current == null ? 0 : current.length;
                long[] merged = new long[count + length];
                if (length != 0) {
                    System.arraycopy(values, 0, merged, 0, length);
                }
                while (length < merged.length) {
                    merged[length] = input.readVarint64();
                    length++;
                }
                this.values = merged;
                input.currentLimit = oldLimit;
                input.recomputeBufferSize();
            }
        }
    }

    @Override
    public final boolean equals(Object o) {
        if (o == this) {
            return true;
        }
        if (!(o instanceof PackedLongMessage)) {
            return false;
        }
        PackedLongMessage packedLongMessage = (PackedLongMessage) o;
        if (!ArrayUtils.arrayEquals(values, packedLongMessage.values) || !ArrayUtils.arrayEquals(otherValues, packedLongMessage.otherValues)) {
            return false;
        }
        FieldArray fields = unknownFields;
        // A null and an empty unknown-field set count as equal. Otherwise FieldArray.equals
        // decides.
        if (fields == null || fields.isEmpty()) {
            FieldArray otherFields = packedLongMessage.unknownFields;
            return otherFields == null || otherFields.isEmpty();
        }
        return unknownFields.equals(packedLongMessage.unknownFields);
    }

    @Override
    public final int hashCode() {
        // Hashing starts from 527 plus the class-name hash, times 31, then adds each field's hash
        // and multiplies by 31 after each. otherValues adds 0 when it is null or empty.
        int hashCode = (ArrayUtils.arrayHash(values) + ((PackedLongMessage.class.getName().hashCode() + 527) * 31)) * 31;
        long[] others = otherValues;
        int hashCode2 = (hashCode + (others != null && others.length != 0 ? Arrays.hashCode(others) : 0)) * 31;
        FieldArray fields = unknownFields;
        return hashCode2 + ((fields == null || fields.isEmpty()) ? 0 : unknownFields.hashCode());
    }
}
