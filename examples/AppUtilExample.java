/*
 * Runs the app.util helpers one after another from main and prints each result. An int and a long
 * go into a ByteBuffer and a ByteStream and are read back. A KeyedMultiMap is filled from the
 * arguments, and an array is resized and random values are drawn. An Errno is read from two
 * threads, and a loopback socket pair is opened and then closed. The steps share nothing but local
 * variables and run top to bottom.
 */
import app.ByteStream;
import app.util.BufferCodec;
import app.util.ByteString;
import app.util.Clock;
import app.util.Errno;
import app.util.Holder;
import app.util.KeyedMultiMap;
import app.util.Utils;

import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.ByteBuffer;
import java.nio.channels.ServerSocketChannel;
import java.nio.channels.SocketChannel;
import java.util.Arrays;

/**
 * Runs each app.util helper on the arguments and prints what came back. Arguments: an int, a
 * long, then key:value pairs (int keys) for the multimap.
 */
public class AppUtilExample {
    public static void main(String[] args) throws Exception {
        // args[0] and args[1] must parse, or a NumberFormatException ends the run before anything
        // is printed.
        int i = Integer.parseInt(args[0]);
        long l = Long.parseLong(args[1]);

        // Twelve bytes hold one four-byte int and one eight-byte long; the reads at offsets 0 and
        // 4 expect the int first and the long right after it.
        ByteBuffer buffer = BufferCodec.putLong(BufferCodec.putInt(ByteBuffer.allocate(12), i), l);
        System.out.println("buffer: " + Arrays.toString(buffer.array())
                + " getInt " + BufferCodec.getInt(buffer, 0) + " getLong " + BufferCodec.getLong(buffer, 4));
        ByteStream stream = BufferCodec.writeInt(BufferCodec.writeInt(new ByteStream(), i), i);
        // The stream holds i twice, four bytes per int, so readLong at offset 0 spans both copies
        // while readInt at offset 4 returns the second copy.
        System.out.println("stream: readInt " + BufferCodec.readInt(stream, 4) + " readLong " + BufferCodec.readLong(stream, 0));
        System.out.println("byte string equal to wrapped copy: "
                + ByteString.fromBuffer(stream).equals(ByteString.wrap(stream.toByteArray())));

        KeyedMultiMap<Integer, String> map = new KeyedMultiMap<Integer, String>();
        String[] values = new String[args.length - 2];
        for (int n = 2; n < args.length; n++) {
            // A pair without a colon throws ArrayIndexOutOfBoundsException at pair[1]; with extra
            // colons, as in 3:a:b, only a is kept.
            String[] pair = args[n].split(":");
            map.add(Integer.valueOf(pair[0]), pair[1]);
            values[n - 2] = pair[1];
        }
        System.out.println("multimap: " + map + " sorted " + map.sortedEntries());

        System.out.println("values: " + Arrays.toString(values));
        System.out.println("grown from left: " + Arrays.toString(Utils.resizeArray(String.class, values, values.length + 2, true))
                + " from right: " + Arrays.toString(Utils.resizeArray(String.class, values, values.length + 2, false)));
        System.out.println("shrunk from left: " + Arrays.toString(Utils.resizeArray(String.class, values, values.length - 1, true))
                + " from right: " + Arrays.toString(Utils.resizeArray(String.class, values, values.length - 1, false)));
        System.out.println("resizeBytes: " + Arrays.toString(Utils.resizeBytes(new byte[] { 1, 2 }, 4)));
        System.out.println("random: " + Utils.randomInt() + " " + Arrays.toString(Utils.randomBytes(4)));

        Errno errno = new Errno();
        errno.setErrno(i);
        Holder<String> other = new Holder<String>();
        // The Errno read in the lambda is created on the new thread after setErrno ran here, and
        // join makes the Holder's value visible before it is printed.
        Thread thread = new Thread(() -> other.setValue(new Errno().toString()));
        thread.start();
        thread.join();
        System.out.println("errno here: " + errno + " on another thread: " + other);
        System.out.println("clock: " + Clock.now());

        InetAddress loopback = InetAddress.getLoopbackAddress();
        // Port 0 lets the system pick a free port, and the client connects to whatever address the
        // server socket reports.
        ServerSocketChannel server = ServerSocketChannel.open().bind(new InetSocketAddress(loopback, 0));
        SocketChannel client = SocketChannel.open(server.socket().getLocalSocketAddress());
        // The blocking open has already connected, so accept returns that connection; the server
        // side's remote port is the client's local port printed after it.
        SocketChannel accepted = server.accept();
        System.out.println("client's remote: " + Utils.remoteAddress(client) + " server side's remote: "
                + Utils.remoteAddress(accepted) + " (client port " + client.socket().getLocalPort() + ")");
        Utils.closeChannels(client, accepted, server);
        System.out.println("open after closeChannels: " + (client.isOpen() || accepted.isOpen() || server.isOpen()));
    }
}
