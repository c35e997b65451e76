/*
 * Implements the Salsa20 block function and counter-mode streaming on top of it. salsaCore packs a
 * 32-byte key, 16 constant bytes and 16 input bytes into sixteen little-endian words, runs ten
 * double rounds, adds the starting words back and writes 64 bytes. salsaKeystream and
 * salsaStreamXor take an 8-byte nonce from iv at offset iov and set an 8-byte counter to zero.
 * They call salsaCore once per 64-byte block with XSalsa20.SIGMA as the constants, then step the
 * counter; a last partial block uses only the bytes it needs.
 */
package crypto.salsa20;

/**
 * The Salsa20 encryption algorithm
 */
public class Salsa20Core {
	/**
	 * Byte at position is least significant; & 0xff stops negative bytes from sign-extending.
	 * Bytes 01 02 03 04 give 0x04030201.
	 */
	static int loadLittleEndian32(byte data[], int position) {
		return data[position] & 0xff | 
	    		(data[position+1] & 0xff) << 8 |
	    		(data[position+2] & 0xff) << 16 |
	    		(data[position+3] & 0xff) << 24;
	}
	/**
	 * Inverse of loadLittleEndian32: each (byte) cast keeps the low 8 bits, then the unsigned
	 * shift brings the next byte down, so 0x04030201 is written as 01 02 03 04.
	 */
	static void storeLittleEndian32(byte data[], int position, int word) {
		data[position] = (byte)word;
		word >>>= 8;
		data[position+1] = (byte)word;
		word >>>= 8;
		data[position+2] = (byte)word;
		word >>>= 8;
		data[position+3] = (byte)word;
	}

    /**
     * The Salsa Core function
     * 
     * @param out an out array to place the output
     * @param in  an in value
     * @param k   a key to be used in encryption
     * @param c   some of the constants needed for the algorithm
     * @return always 0
     */
    public static int salsaCore(byte out[], byte[] in, byte k[], byte c[]) {
        // k must hold at least 32 bytes, c and in at least 16 each, and out at least 64, or an
        // index exception is thrown.
        int k0 = loadLittleEndian32(k, 0);
        int k1 = loadLittleEndian32(k, 4);
        int k2 = loadLittleEndian32(k, 8);
        int k3 = loadLittleEndian32(k, 12);
        int k4 = loadLittleEndian32(k, 16);
        int k5 = loadLittleEndian32(k, 20);
        int k6 = loadLittleEndian32(k, 24);
        int k7 = loadLittleEndian32(k, 28);

        int c0 = loadLittleEndian32(c, 0);
        int c1 = loadLittleEndian32(c, 4);
        int c2 = loadLittleEndian32(c, 8);
        int c3 = loadLittleEndian32(c, 12);

        int in0 = loadLittleEndian32(in, 0);
        int in1 = loadLittleEndian32(in, 4);
        int in2 = loadLittleEndian32(in, 8);
        int in3 = loadLittleEndian32(in, 12);

        // State layout: the constant words sit on the diagonal (x0, x5, x10, x15), the key fills
        // x1–x4 and x11–x14, and the input words fill x6–x9.
        int x0 = c0;
        int x1 = k0;
        int x2 = k1;
        int x3 = k2;
        int x4 = k3;
        int x5 = c1;
        int x6 = in0;
        int x7 = in1;
        int x8 = in2;
        int x9 = in3;

        int x10 = c2;
        int x11 = k4;
        int x12 = k5;
        int x13 = k6;
        int x14 = k7;
        int x15 = c3;

        int u;
        // Each pass is a double round, which is why i steps by 2: twenty rounds make ten passes.
        // Each quarter-round adds two words, rotates the sum by 7, 9, 13 or 18, and XORs it into a
        // third word.
        for (int i = 0; i < 20; i += 2) {
            // Column quarter-rounds: this group and the next three each work down one column of
            // the 4x4 state.
            u = x0 + x12;
            x4 ^= rotateLeft(u, 7);
            u = x4 + x0;
            x8 ^= rotateLeft(u, 9);
            u = x8 + x4;
            x12 ^= rotateLeft(u, 13);
            u = x12 + x8;
            x0 ^= rotateLeft(u, 18);

            u = x5 + x1;
            x9 ^= rotateLeft(u, 7);
            u = x9 + x5;
            x13 ^= rotateLeft(u, 9);
            u = x13 + x9;
            x1 ^= rotateLeft(u, 13);
            u = x1 + x13;
            x5 ^= rotateLeft(u, 18);

            u = x10 + x6;
            x14 ^= rotateLeft(u, 7);
            u = x14 + x10;
            x2 ^= rotateLeft(u, 9);
            u = x2 + x14;
            x6 ^= rotateLeft(u, 13);
            u = x6 + x2;
            x10 ^= rotateLeft(u, 18);

            u = x15 + x11;
            x3 ^= rotateLeft(u, 7);
            u = x3 + x15;
            x7 ^= rotateLeft(u, 9);
            u = x7 + x3;
            x11 ^= rotateLeft(u, 13);
            u = x11 + x7;
            x15 ^= rotateLeft(u, 18);

            // Row quarter-rounds: from here the four groups work across the rows and use the words
            // the column step just updated.
            u = x0 + x3;
            x1 ^= rotateLeft(u, 7);
            u = x1 + x0;
            x2 ^= rotateLeft(u, 9);
            u = x2 + x1;
            x3 ^= rotateLeft(u, 13);
            u = x3 + x2;
            x0 ^= rotateLeft(u, 18);

            u = x5 + x4;
            x6 ^= rotateLeft(u, 7);
            u = x6 + x5;
            x7 ^= rotateLeft(u, 9);
            u = x7 + x6;
            x4 ^= rotateLeft(u, 13);
            u = x4 + x7;
            x5 ^= rotateLeft(u, 18);

            u = x10 + x9;
            x11 ^= rotateLeft(u, 7);
            u = x11 + x10;
            x8 ^= rotateLeft(u, 9);
            u = x8 + x11;
            x9 ^= rotateLeft(u, 13);
            u = x9 + x8;
            x10 ^= rotateLeft(u, 18);

            u = x15 + x14;
            x12 ^= rotateLeft(u, 7);
            u = x12 + x15;
            x13 ^= rotateLeft(u, 9);
            u = x13 + x12;
            x14 ^= rotateLeft(u, 13);
            u = x14 + x13;
            x15 ^= rotateLeft(u, 18);
        }

        // Salsa20's feed-forward: each starting word is added back to its final word. Int addition
        // wraps modulo 2^32.
        x0 += c0;
        x1 += k0;
        x2 += k1;
        x3 += k2;
        x4 += k3;
        x5 += c1;
        x6 += in0;
        x7 += in1;
        x8 += in2;
        x9 += in3;
        x10 += c2;
        x11 += k4;
        x12 += k5;
        x13 += k6;
        x14 += k7;
        x15 += c3;

        // Serialises the sixteen words as 64 bytes, little-endian, in state order.
        storeLittleEndian32(out, 0, x0); 
    	storeLittleEndian32(out, 4, x1);
    	storeLittleEndian32(out, 8, x2);
    	storeLittleEndian32(out, 12, x3);
    	storeLittleEndian32(out, 16, x4);
    	storeLittleEndian32(out, 20, x5);
    	storeLittleEndian32(out, 24, x6);
    	storeLittleEndian32(out, 28, x7);
    	storeLittleEndian32(out, 32, x8);
    	storeLittleEndian32(out, 36, x9);
    	storeLittleEndian32(out, 40, x10);
    	storeLittleEndian32(out, 44, x11);
    	storeLittleEndian32(out, 48, x12);
    	storeLittleEndian32(out, 52, x13);
    	storeLittleEndian32(out, 56, x14);
    	storeLittleEndian32(out, 60, x15);

        // No path reports an error; the result is always 0.
        return 0;
    }

    /**
     * Writes length bytes of raw keystream to out from index 0. iv must hold 8 bytes from iov.
     */
    public static int salsaKeystream(byte[] out, int length, byte[] iv, int iov, byte[] k) {
        byte[] in = new byte[16];
        byte[] block = new byte[64];

        // A zero length returns before iv is read.
        if (0 == length)
            return 0;

        // Bytes 0–7 are the nonce and bytes 8–15 a block counter that starts at zero.
        for(int i = 0; i < 8; i++)
        	in[i] = iv[iov+i];
        for(int i = 8; i < 16; i++)
        	in[i] = 0;
        int m = 0;
        // For length 150, two full blocks use counters 0 and 1 and fill 128 bytes. The remaining
        // 22 bytes come from counter 2.
        while (length >= 64) {
            salsaCore(block, in, k, XSalsa20.SIGMA);
            for (int i = 0; i < 64; ++i)
                out[m+i] = block[i];
            // increment the little-endian block counter in bytes 8..15
            int u = 1;
            // u starts at 1, so the first byte gains one. Each byte keeps the low 8 bits of u and
            // passes the rest on as a carry: byte 0xff becomes 0x00 and carries 1 into the next
            // byte. A carry out of byte 15 is dropped.
            for (int i = 8; i < 16; ++i) {
                u += 0xff & in[i];
                in[i] = (byte) u;
                u >>>= 8;
            }
            length -= 64;
            m += 64;
        }
        // For the tail, only the first length bytes of the block are copied. The counter is not
        // stepped, since no block follows.
        if (length != 0) {
            salsaCore(block, in, k, XSalsa20.SIGMA);
            for (int i = 0; i < length; ++i)
                out[m+i] = block[i];
        }
        return 0;
    }
    
    /**
     * Same block and counter schedule as salsaKeystream, but XORs length bytes of in with the
     * keystream into out. m and n stay equal, so each byte is read before it is written at that
     * index, and in and out may be the same array.
     */
    public static int salsaStreamXor(byte[] out, byte[] in, int length, byte[] iv, int iov, byte[] k) {
        byte[] block = new byte[64];
        byte[] nonceAndCounter = new byte[16];

        if (0 == length)
            return 0;
        for(int i = 0; i < 8; i++)
        	nonceAndCounter[i] = iv[iov+i];
        for(int i = 8; i < 16; i++)
        	nonceAndCounter[i] = 0;
        int m = 0;
        int n = 0;
        while (length >= 64) {
            salsaCore(block, nonceAndCounter, k, XSalsa20.SIGMA);
            for (int i = 0; i < 64; ++i)
            	out[m+i] = (byte) (in[n+i] ^ block[i]);
            // increment the little-endian block counter in bytes 8..15
            int u = 1;
            for (int i = 8; i < 16; ++i) {
                u += 0xff & nonceAndCounter[i];
                nonceAndCounter[i] = (byte) u;
                u >>>= 8;
            }
            length -= 64;
            m += 64;
            n += 64;
        }
        // Partial final block: the rest of this keystream block is discarded.
        if (length != 0) {
            salsaCore(block, nonceAndCounter, k, XSalsa20.SIGMA);
            for (int i = 0; i < length; ++i)
            	out[m+i] = (byte) (in[n+i] ^ block[i]);
        }
        return 0;
    }

    /**
     * Rotates the 32-bit u left by c (7, 9, 13 or 18 here). For example, 0x80000001 rotated by 7
     * gives 0xC0. The int is widened to long, and each caller's compound ^= narrows it back to the
     * low 32 bits.
     */
    static long rotateLeft(int u, int c) {
        return (u >>> (32 - c) | (u << c));
    }
}
