/*
 * Compares 16 bytes of x from offset xo with y's first 16 bytes without data-dependent branches,
 * returning 0 if equal and -1 otherwise.
 */
package crypto.salsa20;

/**
 * constant_time_equals
 */
public class ConstantTimeCompare {

    public static int constantTimeEquals(byte[] x, int xo, byte[] y) {
        int d = 0;
        for (int i = 0; i < 16; i++)
            d |= (x[xo+i] ^ y[i]) & 0xff;
        // d is 0 only when every byte matched. Then d - 1 = -1, >>> 8 leaves a low bit of 1, and
        // the result is 1 - 1 = 0. For d from 1 to 255, d - 1 is 0..254, the shift gives 0, and
        // the result is -1.
        return (1 & ((d - 1) >>> 8)) - 1;
    }
}
