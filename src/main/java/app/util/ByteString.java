package app.util;

import app.ByteStream;

import java.util.Arrays;

/**
 * Opaque holder of binary string.
 */
public class ByteString {
    /**
     * The held array may be shared with the caller (see wrap) and is handed out by toByteArray, so
     * writes to it change this string.
     */
    private final byte[] bytes;

    private ByteString(byte[] bytes) {
        this.bytes = bytes;
    }

    private static ByteString create(byte[] bytes, boolean clone) {
        if (clone) {
            byte[] copy = new byte[bytes.length];
            System.arraycopy(bytes, 0, copy, 0, bytes.length);
            return new ByteString(copy);
        } else {
            return new ByteString(bytes);
        }
    }

    public int size() {
        return bytes.length;
    }

    @Override
    public boolean equals(Object obj) {
        // Equality and hash go by content, so two strings with the same bytes are one map key as
        // long as neither array changes.
        if (obj instanceof ByteString) {
            return Arrays.equals(bytes, ((ByteString) obj).bytes);
        } else {
            return false;
        }
    }

    @Override
    public int hashCode() {
        return Arrays.hashCode(bytes);
    }

    /**
     * Return a byte string holding a copy of the buffered bytes.
     */
    public static ByteString fromBuffer(ByteStream buffer) {
        return create(buffer.toByteArray(), true);
    }

    /**
     * Return byte string wrapped over the given byte array without copying it.
     */
    public static ByteString wrap(byte[] bytes) {
        return create(bytes, false);
    }

    /**
     * Returns the held array itself, not a copy.
     */
    public byte[] toByteArray() {
        return bytes;
    }
}
