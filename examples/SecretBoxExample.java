import crypto.salsa20.SecretBox;

import java.nio.charset.StandardCharsets;

/**
 * Seals a message with crypto.salsa20.SecretBox, prints the box, opens it again, and shows that a
 * box with one byte changed does not open. Arguments: message, 32-byte key in hex, 24-byte nonce
 * in hex.
 */
public class SecretBoxExample {
    public static void main(String[] args) {
        byte[] message = args[0].getBytes(StandardCharsets.UTF_8);
        byte[] key = hex(args[1]);
        byte[] nonce = hex(args[2]);

        // NaCl's layout: 32 zero bytes before the message.
        byte[] in = new byte[32 + message.length];
        System.arraycopy(message, 0, in, 32, message.length);
        byte[] box = new byte[in.length];
        System.out.println("seal: " + SecretBox.seal(box, in, in.length, nonce, key));
        System.out.println("box: " + toHex(box));

        byte[] opened = new byte[box.length];
        System.out.println("open: " + SecretBox.open(opened, box, box.length, nonce, key));
        System.out.println("message: " + new String(opened, 32, message.length, StandardCharsets.UTF_8));

        box[box.length - 1] ^= 1;
        System.out.println("open with last byte changed: " + SecretBox.open(opened, box, box.length, nonce, key));
    }

    static byte[] hex(String s) {
        byte[] b = new byte[s.length() / 2];
        for (int i = 0; i < b.length; i++)
            b[i] = (byte) Integer.parseInt(s.substring(2 * i, 2 * i + 2), 16);
        return b;
    }

    static String toHex(byte[] b) {
        StringBuilder sb = new StringBuilder();
        for (byte x : b)
            sb.append(String.format("%02x", x));
        return sb.toString();
    }
}
