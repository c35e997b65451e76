/*
 * Compares the XSalsa20 and SecretBox code against BouncyCastle's XSalsa20Engine and Poly1305. The
 * sealed layout checked is 16 zero bytes, a 16-byte tag, then the ciphertext. The input to seal
 * starts with 32 zero bytes, the first 32 keystream bytes become the Poly1305 key, and the message
 * is encrypted with the keystream from byte 32 on.
 */
package crypto.salsa20;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import java.util.Arrays;
import java.util.Random;

import org.bouncycastle.crypto.engines.XSalsa20Engine;
import org.bouncycastle.crypto.params.KeyParameter;
import org.bouncycastle.crypto.params.ParametersWithIV;
import org.junit.Test;

/** Checks the box and the stream against BouncyCastle's XSalsa20 and Poly1305. */
public class SecretBoxTest {
    /**
     * The fixed seed gives the same key, IV and messages on every run. The field initializers run
     * in order, so the key is drawn before the IV.
     */
    private final Random random = new Random(7);
    private final byte[] key = bytes(32);
    private final byte[] iv = bytes(24);

    private byte[] bytes(int n) {
        byte[] b = new byte[n];
        random.nextBytes(b);
        return b;
    }

    private byte[] bcKeystream(int n) {
        XSalsa20Engine engine = new XSalsa20Engine();
        engine.init(true, new ParametersWithIV(new KeyParameter(key), iv));
        byte[] out = new byte[n];
        // Encrypting n zero bytes gives the raw keystream from its start, for the same key and
        // 24-byte IV.
        engine.processBytes(new byte[n], 0, n, out, 0);
        return out;
    }

    /** A box of 32 zero bytes plus 200 bytes of message (more than three blocks). */
    private byte[] padded() {
        byte[] in = bytes(232);
        // 232 bytes are 32 zeroed bytes plus 200 random bytes of message.
        Arrays.fill(in, 0, 32, (byte) 0);
        return in;
    }

    @Test
    public void streamMatchesBouncyCastle() {
        byte[] in = bytes(200);
        byte[] out = new byte[200];
        // Success returns 0, and the output must equal the BouncyCastle keystream XOR the input.
        assertEquals(0, XSalsa20.xsalsa20StreamXor(out, in, 200, iv, key));
        byte[] ks = bcKeystream(200);
        for (int i = 0; i < 200; i++)
            ks[i] ^= in[i];
        assertArrayEquals(ks, out);

        // 70 is not a multiple of the 64-byte block, so a partial last block is checked too.
        byte[] stream = new byte[70];
        XSalsa20.xsalsa20Keystream(stream, 70, iv, key);
        assertArrayEquals(bcKeystream(70), stream);
    }

    @Test
    public void sealMatchesBouncyCastleAndOpens() {
        byte[] in = padded();
        byte[] box = new byte[232];
        assertEquals(0, SecretBox.seal(box, in, 232, iv, key));

        byte[] ks = bcKeystream(232);
        org.bouncycastle.crypto.macs.Poly1305 mac = new org.bouncycastle.crypto.macs.Poly1305();
        // BouncyCastle's Poly1305 without a cipher takes the 32-byte one-time key directly, here
        // the first 32 keystream bytes.
        mac.init(new KeyParameter(Arrays.copyOf(ks, 32)));
        byte[] ct = new byte[200];
        for (int i = 0; i < 200; i++)
            ct[i] = (byte) (in[32 + i] ^ ks[32 + i]);
        mac.update(ct, 0, 200);
        byte[] tag = new byte[16];
        mac.doFinal(tag, 0);
        // Box bytes 0-15 stay zero, 16-31 hold the tag, and 32 onward hold the ciphertext.
        assertArrayEquals(new byte[16], Arrays.copyOfRange(box, 0, 16));
        assertArrayEquals(tag, Arrays.copyOfRange(box, 16, 32));
        assertArrayEquals(ct, Arrays.copyOfRange(box, 32, 232));

        byte[] opened = new byte[232];
        assertEquals(0, SecretBox.open(opened, box, 232, iv, key));
        // Opening gives back all 232 input bytes, the 32 leading zeros included.
        assertArrayEquals(in, opened);
    }

    @Test
    public void rejectsShortAndChangedBoxes() {
        // 31 bytes is one short of the 32-byte prefix, so both seal and open return -1.
        assertEquals(-1, SecretBox.seal(new byte[31], new byte[31], 31, iv, key));
        assertEquals(-1, SecretBox.open(new byte[31], new byte[31], 31, iv, key));

        byte[] box = new byte[232];
        SecretBox.seal(box, padded(), 232, iv, key);
        // Byte 20 lies in the tag (16-31) and byte 100 in the ciphertext. Either change must make
        // open fail.
        for (int at : new int[] { 20, 100 }) {  // one byte of the tag, one of the ciphertext
            byte[] changed = box.clone();
            changed[at] ^= 1;
            byte[] out = new byte[232];
            assertEquals(-1, SecretBox.open(out, changed, 232, iv, key));
            // After a failed open the fresh output array is still all zero, so nothing decrypted
            // was written to it.
            assertArrayEquals(new byte[232], out);
        }
    }
}
