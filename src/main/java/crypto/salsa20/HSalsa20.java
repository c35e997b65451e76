package crypto.salsa20;

/**
 * The HSalsa20 function: turns a 32-byte key and 16 input bytes into the 32-byte subkey that
 * XSalsa20 streams with.
 */
public class HSalsa20 {

    /**
     * Reads the first 16 bytes of iv; the rest of a 24-byte iv is left to the stream.
     *
     * @return always 0
     */
    public static int deriveSubkey(byte[] out, byte[] iv, byte[] key, byte[] sigma) {
        byte[] block = new byte[64];
        Salsa20Core.salsaCore(block, iv, key, sigma);
        // salsaCore adds the starting words back in; HSalsa20 takes the words at the constants'
        // places (0, 5, 10, 15) and the input's (6..9) without that addition, so it is taken out.
        for (int i = 0; i < 4; i++) {
            Salsa20Core.storeLittleEndian32(out, 4 * i,
                    Salsa20Core.loadLittleEndian32(block, 20 * i) - Salsa20Core.loadLittleEndian32(sigma, 4 * i));
            Salsa20Core.storeLittleEndian32(out, 16 + 4 * i,
                    Salsa20Core.loadLittleEndian32(block, 24 + 4 * i) - Salsa20Core.loadLittleEndian32(iv, 4 * i));
        }
        return 0;
    }
}
