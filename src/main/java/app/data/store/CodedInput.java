/*
 * Decodes protocol buffer wire-format values from a byte array in memory. bufferPos moves forward
 * as values are read. bufferSize is where reading stops: the smaller of the array length and
 * currentLimit. pushLimit narrows that end to one nested value, so readTag returns 0 at its
 * boundary. lastTag holds the last tag read, and rewind can set it back together with the
 * position.
 */
package app.data.store;

import java.util.Arrays;

// Reads the protocol buffer wire format from a byte array, within nested length limits.
public final class CodedInput {
    private final byte[] buffer;
    public int bufferPos;
    public int bufferSize;
    public int currentLimit = Integer.MAX_VALUE;
    public int lastTag;

    public CodedInput(byte[] buffer) {
        this.buffer = buffer;
        bufferSize = buffer.length;
    }

    // 0 at the end of the input or of the current limit.
    public int readTag() {
        // Reaching the end or the current limit is the normal way a message ends, so 0 is returned
        // here; a zero tag met inside the data is rejected below.
        if (bufferPos == bufferSize) {
            lastTag = 0;
            return 0;
        }
        lastTag = readVarint32();
        if (lastTag == 0) {
            throw new IllegalStateException("Protocol message contained an invalid tag (zero).");
        }
        return lastTag;
    }

    /**
     * Keeps the low 32 bits, so a negative int written as a ten-byte sign-extended varint reads
     * back as the same int.
     */
    public int readVarint32() {
        return (int) readVarint64();
    }

    /**
     * Each byte gives seven bits, lowest group first, and a set high bit means another byte
     * follows; bytes 0xAC 0x02 give 0x2C | (2 << 7) = 300, and ten bytes at most are read.
     */
    public long readVarint64() {
        long result = 0;
        for (int shift = 0; shift < 64; shift += 7) {
            byte b = readByte();
            result |= (long) (b & 0x7F) << shift;
            if ((b & 0x80) == 0) {
                return result;
            }
        }
        throw new IllegalStateException("CodedInput encountered a malformed varint.");
    }

    private byte readByte() {
        if (bufferPos == bufferSize) {
            throw new IllegalStateException("Truncated message.");
        }
        return buffer[bufferPos++];
    }

    // Limits reading to the next byteLimit bytes; returns the limit to restore afterwards.
    public int pushLimit(int byteLimit) {
        if (byteLimit < 0) {
            throw new IllegalStateException("Negative size.");
        }
        // At position 10 a limit of 5 ends reading at 15, and that end may not pass the enclosing
        // limit or the array; to restore, set currentLimit to the returned value and call
        // recomputeBufferSize.
        int newLimit = bufferPos + byteLimit;
        if (newLimit > currentLimit || newLimit > buffer.length) {
            throw new IllegalStateException("Truncated message.");
        }
        int oldLimit = currentLimit;
        currentLimit = newLimit;
        recomputeBufferSize();
        return oldLimit;
    }

    public void recomputeBufferSize() {
        bufferSize = Math.min(buffer.length, currentLimit);
    }

    public int getPosition() {
        return bufferPos;
    }

    public void rewind(int position, int tag) {
        bufferPos = position;
        lastTag = tag;
    }

    // Skips the value after this tag; false for an end-group tag.
    public boolean skipField(int tag) {
        switch (tag & 7) {
            case 0:
                readVarint64();
                return true;
            case 1:
                skip(8);
                return true;
            case 2:
                skip(readVarint32());
                return true;
            case 3:
                // A group is skipped field by field until its end-group tag makes skipField return
                // false, or the input ends.
                int next;
                do {
                    next = readTag();
                } while (next != 0 && skipField(next));
                return true;
            case 4:
                return false;
            case 5:
                skip(4);
                return true;
            default:
                throw new IllegalStateException("Protocol message tag had invalid wire type.");
        }
    }

    private void skip(int count) {
        if (count < 0 || bufferPos + count > bufferSize) {
            throw new IllegalStateException("Truncated message.");
        }
        bufferPos += count;
    }

    public byte[] bytesFrom(int start) {
        return Arrays.copyOfRange(buffer, start, bufferPos);
    }
}
