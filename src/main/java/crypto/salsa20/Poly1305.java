package crypto.salsa20;

/**
 * The Poly1305 one-time authenticator. The number is held as 17 limbs of 8 bits, least
 * significant first, and reduced modulo 2^130 - 5.
 */
public class Poly1305 {

    /**
     * 2^136 - (2^130 - 5): adding it subtracts p once, with the borrow showing in the top limb.
     */
    private static final int[] MINUS_P = { 5, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 252 };

    static void add(int[] h, int[] c) {
        int u = 0;
        for (int j = 0; j < 17; ++j) {
            u += h[j] + c[j];
            h[j] = u & 255;
            u >>>= 8;
        }
    }

    /**
     * Carries every limb down to 8 bits; what goes past bit 130 comes back times 5, since
     * 2^130 = 5 modulo p.
     */
    static void squeeze(int[] h) {
        int u = 0;
        for (int j = 0; j < 16; ++j) {
            u += h[j];
            h[j] = u & 255;
            u >>>= 8;
        }
        u += h[16];
        h[16] = u & 3;
        u = 5 * (u >>> 2);
        for (int j = 0; j < 16; ++j) {
            u += h[j];
            h[j] = u & 255;
            u >>>= 8;
        }
        u += h[16];
        h[16] = u;
    }

    /**
     * Brings h fully below p: subtracts p and keeps the result unless it went negative, with no
     * branch on the value.
     */
    static void freeze(int[] h) {
        int[] horig = new int[17];
        for (int j = 0; j < 17; ++j)
            horig[j] = h[j];
        add(h, MINUS_P);
        int negative = -(h[16] >>> 7);
        for (int j = 0; j < 17; ++j)
            h[j] ^= negative & (horig[j] ^ h[j]);
    }

    /**
     * h = h * r modulo p. A product limb at position 17 or more wraps to position - 17 times 320
     * (2^136 = 320 modulo p).
     */
    static void mulmod(int[] h, int[] r) {
        int[] hr = new int[17];
        for (int i = 0; i < 17; ++i) {
            int u = 0;
            for (int j = 0; j <= i; ++j)
                u += h[j] * r[i - j];
            for (int j = i + 1; j < 17; ++j)
                u += 320 * h[j] * r[i + 17 - j];
            hr[i] = u;
        }
        for (int i = 0; i < 17; ++i)
            h[i] = hr[i];
        squeeze(h);
    }

    /**
     * Writes the 16-byte tag of length bytes of m from mOffset to out at outOffset. key holds r
     * (bytes 0..15) and s (bytes 16..31); both are read before the tag is written, so out may
     * overlap key.
     *
     * @return always 0
     */
    public static int authenticate(byte[] out, int outOffset, byte[] m, int mOffset, long length, byte[] key) {
        int[] r = new int[17];
        int[] h = new int[17];
        int[] c = new int[17];

        // r is clamped: the top four bits of bytes 3, 7, 11, 15 and the low two bits of bytes 4,
        // 8, 12 are cleared.
        for (int j = 0; j < 16; ++j)
            r[j] = key[j] & 0xff;
        r[3] &= 15;
        r[4] &= 252;
        r[7] &= 15;
        r[8] &= 252;
        r[11] &= 15;
        r[12] &= 252;
        r[15] &= 15;

        int n = mOffset;
        while (length > 0) {
            // Each block of up to 16 bytes gets a 1 appended above its last byte.
            int j;
            for (j = 0; j < 17; ++j)
                c[j] = 0;
            for (j = 0; j < 16 && j < length; ++j)
                c[j] = m[n + j] & 0xff;
            c[j] = 1;
            n += j;
            length -= j;
            add(h, c);
            mulmod(h, r);
        }

        freeze(h);

        for (int j = 0; j < 16; ++j)
            c[j] = key[j + 16] & 0xff;
        c[16] = 0;
        add(h, c);
        for (int j = 0; j < 16; ++j)
            out[outOffset + j] = (byte) h[j];
        return 0;
    }

    /**
     * @return 0 when the 16 bytes of tag at tagOffset are the tag of m, -1 otherwise
     */
    public static int verify(byte[] tag, int tagOffset, byte[] m, int mOffset, long length, byte[] key) {
        byte[] correct = new byte[16];
        authenticate(correct, 0, m, mOffset, length, key);
        return ConstantTimeCompare.constantTimeEquals(tag, tagOffset, correct);
    }
}
