package app;

import java.nio.ByteBuffer;
import java.util.Arrays;

/**
 * Growable byte buffer. Absolute reads are big-endian, the order app.util.BufferCodec writes in,
 * and only reach the bytes written so far.
 */
public class ByteStream {

    private byte[] bytes = new byte[32];

    private int count;

    /**
     * Appends one byte, doubling the backing array when it is full.
     */
    public void write(byte b) {
        if (count == bytes.length) {
            bytes = Arrays.copyOf(bytes, count * 2);
        }
        bytes[count++] = b;
    }

    /**
     * @throws IndexOutOfBoundsException when fewer than 4 written bytes start at index
     */
    public int getInt(int index) {
        return written().getInt(index);
    }

    /**
     * @throws IndexOutOfBoundsException when fewer than 8 written bytes start at index
     */
    public long getLong(int index) {
        return written().getLong(index);
    }

    /**
     * Returns a copy of the written bytes.
     */
    public byte[] toByteArray() {
        return Arrays.copyOf(bytes, count);
    }

    /**
     * A big-endian view limited to the written bytes.
     */
    private ByteBuffer written() {
        return ByteBuffer.wrap(bytes, 0, count);
    }
}
