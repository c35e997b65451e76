package app.util;

import app.ByteStream;

import java.nio.ByteBuffer;

public class BufferCodec {

    public static int readInt(ByteStream in, int index) {
        return in.getInt(index);
    }

    /**
     * Convert 8 byte values to long.
     *
     * @return long value composed over 8-consecutive bytes starting from given
     * position.
     */
    public static long getLong(ByteBuffer b, int position) {
        // Big-endian whatever the buffer's order. Absolute gets leave the position unchanged.
        // Masking with 255 stops the sign extension of negative bytes.
        return (long) (b.get(position) & 255) << 56 | (long) (b.get(position + 1) & 255) << 48 | (long) (b.get(position + 2) & 255) << 40 | (long) (b.get(position + 3) & 255) << 32 | (long) (b.get(position + 4) & 255) << 24 | (long) (b.get(position + 5) & 255) << 16 | (long) (b.get(position + 6) & 255) << 8 | (long) (b.get(position + 7) & 255);
    }

    /**
     * Pack 4-bytes value, most significant byte first, into
     * java.nio.ByteBuffer.
     */
    public static ByteBuffer putInt(ByteBuffer out, int value) {
        // Relative puts advance the position by 4 and throw BufferOverflowException when fewer
        // than 4 bytes remain.
        out.put((byte) ((value >>> 24) & 0xFF));
        out.put((byte) ((value >>> 16) & 0xFF));
        out.put((byte) ((value >>> 8) & 0xFF));
        out.put((byte) ((value) & 0xFF));
        return out;
    }

    /**
     * Convert byte buffer content into int.
     *
     * @return signed 32-bit integer with 0-3 bytes as the most significant
     * bytes.
     */
    public static int getInt(ByteBuffer b, int position) {
        // Example: bytes 00 00 01 00 give 256, and FF FF FF FE give -2.
        return (b.get(position) & 255) << 24 | (b.get(position + 1) & 255) << 16 | (b.get(position + 2) & 255) << 8 | (b.get(position + 3) & 255);
    }

    public static long readLong(ByteStream in, int index) {
        return in.getLong(index);
    }

    /**
     * Pack long byte by byte, most significant byte first.
     */
    public static ByteBuffer putLong(ByteBuffer out, long value) {
        out.put((byte) ((value >>> 56) & 0xFF));
        out.put((byte) ((value >>> 48) & 0xFF));
        out.put((byte) ((value >>> 40) & 0xFF));
        out.put((byte) ((value >>> 32) & 0xFF));
        out.put((byte) ((value >>> 24) & 0xFF));
        out.put((byte) ((value >>> 16) & 0xFF));
        out.put((byte) ((value >>> 8) & 0xFF));
        out.put((byte) ((value) & 0xFF));
        return out;
    }

    /**
     * Same big-endian byte order as putInt, so a value written here reads back with getInt.
     */
    public static ByteStream writeInt(ByteStream out, int value) {
        out.write((byte) ((value >>> 24) & 0xFF));
        out.write((byte) ((value >>> 16) & 0xFF));
        out.write((byte) ((value >>> 8) & 0xFF));
        out.write((byte) ((value) & 0xFF));
        return out;
    }
}
