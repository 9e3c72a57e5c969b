package app.data.store;

import java.io.ByteArrayOutputStream;

// Writes varints and raw bytes in the protocol buffer wire format.
public final class CodedOutput {
    private final ByteArrayOutputStream out = new ByteArrayOutputStream();

    /**
     * Example: 1 byte for 0..127, 2 for 128..16383, 10 for any negative value.
     */
    public static int varint64Size(long value) {
        int size = 1;
        while ((value & ~0x7FL) != 0) {
            value >>>= 7;
            size++;
        }
        return size;
    }

    // A negative int is written as its 64-bit sign extension, as the wire format wants.
    public void writeVarint32(int value) {
        writeVarint64(value);
    }

    public void writeVarint64(long value) {
        while ((value & ~0x7FL) != 0) {
            out.write((int) ((value & 0x7F) | 0x80));
            // The unsigned shift lets a negative value end after 10 bytes.
            value >>>= 7;
        }
        out.write((int) value);
    }

    public void write(byte[] bytes) {
        out.write(bytes, 0, bytes.length);
    }

    public byte[] toByteArray() {
        return out.toByteArray();
    }
}
