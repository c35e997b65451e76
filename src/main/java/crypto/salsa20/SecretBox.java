/*
 * seal XORs in with the XSalsa20 stream, runs Poly1305.authenticate over the bytes from offset 32,
 * then zeroes out's first 16 bytes. open checks Poly1305.verify with 32 keystream bytes, decrypts
 * only on success and zeroes out's first 32 bytes. Lengths below 32 give -1.
 */
package crypto.salsa20;

public class SecretBox {

    public static int seal(byte[] out, byte[] in, long length, byte[] iv, byte[] key) {
        if (length < 32)
            return -1;
        XSalsa20.xsalsa20StreamXor(out, in, length, iv, key);
        Poly1305.authenticate(out, 16, out, 32, length - 32, out);

        for (int j = 0; j < 16; j++) 
            out[j] = 0;

        return 0;
    }

    public static int open(byte[] out, byte[] in, long length, byte[] iv, byte[] key) {
        byte[] subkey = new byte[32];
        if (length < 32)
            return -1;
        XSalsa20.xsalsa20Keystream(subkey, 32, iv, key);
        if (0 != Poly1305.verify(in, 16, in, 32, length - 32, subkey))
            return -1;
        XSalsa20.xsalsa20StreamXor(out, in, length, iv, key);
        for (int j = 0; j < 32; j++)
            out[j] = 0;
        return 0;
    }
}
