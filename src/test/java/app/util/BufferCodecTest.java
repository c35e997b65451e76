/*
 * Checks that BufferCodec writes and reads ints and longs big-endian both on a ByteBuffer and on a
 * growable ByteStream. It also checks that a stream read past the written bytes fails, and that
 * ByteString equality and hash follow content.
 */
package app.util;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import app.ByteStream;

import java.nio.ByteBuffer;

import org.junit.Test;

public class BufferCodecTest {

    @Test
    public void packsBigEndianOverBufferAndStream() {
        ByteBuffer buffer = ByteBuffer.allocate(12);
        // putInt returns the buffer after writing 4 bytes, so putLong continues at offset 4 and
        // the twelve bytes fill exactly.
        BufferCodec.putLong(BufferCodec.putInt(buffer, -2), 0x0102030405060708L);
        assertArrayEquals(new byte[] { -1, -1, -1, -2, 1, 2, 3, 4, 5, 6, 7, 8 }, buffer.array());
        assertEquals(-2, BufferCodec.getInt(buffer, 0));
        assertEquals(0x0102030405060708L, BufferCodec.getLong(buffer, 4));

        ByteStream stream = new ByteStream();
        for (int i = 0; i < 20; i++) { // past the stream's first capacity
            BufferCodec.writeInt(stream, i - 10);
        }
        assertEquals(-10, BufferCodec.readInt(stream, 0));
        // The 20th int, i = 19, sits at offset 19 * 4 = 76 and holds 19 - 10 = 9.
        assertEquals(9, BufferCodec.readInt(stream, 76));
        // A long over offsets 0..7 joins the first two ints, -10 and -9, as 0xFFFFFFF6 and
        // 0xFFFFFFF7.
        assertEquals(0xFFFFFFF6FFFFFFF7L, BufferCodec.readLong(stream, 0));
        assertArrayEquals(new byte[] { -1, -1, -1, -2 }, BufferCodec.writeInt(new ByteStream(), -2).toByteArray());
    }

    @Test(expected = IndexOutOfBoundsException.class)
    public void streamReadsOnlyWrittenBytes() {
        // Only 4 bytes were written, so an 8-byte read from offset 0 must throw.
        BufferCodec.readLong(BufferCodec.writeInt(new ByteStream(), 1), 0);
    }

    @Test
    public void byteStringsCompareByContent() {
        byte[] bytes = { 1, 2, 3 };
        ByteString wrapped = ByteString.wrap(bytes);
        ByteStream stream = new ByteStream();
        for (byte b : bytes) {
            stream.write(b);
        }
        ByteString copied = ByteString.fromBuffer(stream);
        assertEquals(wrapped, copied);
        assertEquals(wrapped.hashCode(), copied.hashCode());

        bytes[0] = 9; // wrap shares the array, fromBuffer copied it
        assertNotEquals(wrapped, copied);
        assertEquals(3, copied.size());
    }
}
