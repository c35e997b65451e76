package app.util;

import app.net.io.InetEndpoint;
import app.net.io.channel.ChannelUtils;

import java.io.IOException;
import java.lang.reflect.Array;
import java.net.SocketAddress;
import java.nio.channels.SelectableChannel;
import java.nio.channels.SocketChannel;
import java.security.SecureRandom;

public class Utils {
    /**
     * One shared generator for all callers.
     */
    private static final SecureRandom random = new SecureRandom();

    public static int randomInt() {
        return random.nextInt();
    }

    public static byte[] randomBytes(int size) {
        byte[] result = new byte[size];
        random.nextBytes(result);
        return result;
    }

    public static void closeChannels(SelectableChannel... channels) throws IOException {
        ChannelUtils.closeAll(channels);
    }

    /**
     * Extend or shrink array to size.
     *
     * @param type        of items array to hold
     * @param items       to extend or shrink
     * @param size        size to scale to
     * @param fromLeft    when extending, keep items at the start; when shrinking,
     *                    keep the trailing items
     * @return resized array
     */
    public static <T> T[] resizeArray(Class<T> type, T[] items, int size, boolean fromLeft) {
        // Example with items [a,b,c]. Size 5 gives [a,b,c,null,null] when fromLeft is true and
        // [null,null,a,b,c] when it is false. Size 2 gives [b,c] when fromLeft is true and [a,b]
        // when it is false.
        T[] result;
        if (size > items.length) {
            result = (T[]) Array.newInstance(type, size);
            if (fromLeft) {
                System.arraycopy(items, 0, result, 0, items.length);
            } else {
                System.arraycopy(items, 0, result, size - items.length, items.length);
            }
        } else if (size < items.length) {
            result = (T[]) Array.newInstance(type, size);
            if (fromLeft) {
                System.arraycopy(items, items.length - size, result, 0, size);
            } else {
                System.arraycopy(items, 0, result, 0, size);
            }
        } else {
            // The same size returns the input array itself, not a copy.
            result = items;
        }
        return result;
    }

    /**
     * Create new array with size and copy old content.
     */
    public static byte[] resizeBytes(byte[] dat, int size) {
        // New bytes are zero. A null dat gives an all-zero array. A dat longer than size throws
        // IndexOutOfBoundsException.
        byte[] result = new byte[size];
        if (dat != null) {
            System.arraycopy(dat, 0, result, 0, dat.length);
        }
        return result;
    }

    public static InetEndpoint remoteAddress(SocketChannel channel) {
        final SocketAddress addr = channel.socket().getRemoteSocketAddress();
        return new InetEndpoint(addr);
    }
}
