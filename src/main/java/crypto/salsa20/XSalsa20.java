/*
 * XSalsa20: HSalsa20.deriveSubkey turns key and iv into a 32-byte subkey, then Salsa20Core runs
 * with that subkey and the nonce at iv bytes 16–23. iv therefore needs at least 24 bytes.
 */
package crypto.salsa20;

public class XSalsa20 {

    public static final byte[] SIGMA = new byte[] { 101, 120, 112, 97, 110, 100, 32, 51, 50, 45, 98, 121, 116, 101, 32, 107 };

    public static int xsalsa20Keystream(byte[] out, int length, byte[] iv, byte[] key) {
        byte[] subkey = new byte[32];
        HSalsa20.deriveSubkey(subkey, iv, key, SIGMA);
        return Salsa20Core.salsaKeystream(out, length, iv, 16, subkey);
    }

    public static int xsalsa20StreamXor(byte[] out, byte[] in, long length, byte[] iv, byte[] key) {
        byte[] subkey = new byte[32];
        HSalsa20.deriveSubkey(subkey, iv, key, SIGMA);

        // The long length is narrowed to int for the block loop.
        return Salsa20Core.salsaStreamXor(out, in, (int) length, iv, 16, subkey);
    }
}
