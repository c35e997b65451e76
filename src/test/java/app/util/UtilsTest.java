/*
 * Tests the array helpers, random bytes, and the socket-channel helpers over a real loopback
 * connection. It also tests Errno, whose value the last test shows is kept per thread rather than
 * per instance.
 */
package app.util;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;

import app.net.io.InetEndpoint;

import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.channels.ServerSocketChannel;
import java.nio.channels.SocketChannel;
import java.util.Arrays;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.Test;

public class UtilsTest {

    @Test
    public void resizesArraysInFourDirections() {
        String[] items = { "a", "b", "c" };
        // Growing with true pads nulls after the items and with false before them; shrinking with
        // true keeps the last items and with false the first.
        assertArrayEquals(new String[] { "a", "b", "c", null, null }, Utils.resizeArray(String.class, items, 5, true));
        assertArrayEquals(new String[] { null, null, "a", "b", "c" }, Utils.resizeArray(String.class, items, 5, false));
        assertArrayEquals(new String[] { "b", "c" }, Utils.resizeArray(String.class, items, 2, true));
        assertArrayEquals(new String[] { "a", "b" }, Utils.resizeArray(String.class, items, 2, false));
        // An unchanged length returns the same array, not a copy.
        assertSame(items, Utils.resizeArray(String.class, items, 3, true));

        assertArrayEquals(new byte[] { 1, 2, 0 }, Utils.resizeBytes(new byte[] { 1, 2 }, 3));
        // A null source counts as empty, so the result is a fresh zeroed array of the new size.
        assertArrayEquals(new byte[2], Utils.resizeBytes(null, 2));
    }

    @Test
    public void randomBytesDiffer() {
        byte[] first = Utils.randomBytes(16);
        assertEquals(16, first.length);
        // Two independent 16-byte draws coincide with chance 2^-128, so equal results would mean
        // the bytes repeat.
        assertFalse(Arrays.equals(first, Utils.randomBytes(16)));
    }

    @Test
    public void readsRemoteEndpointAndClosesChannels() throws Exception {
        InetAddress loopback = InetAddress.getLoopbackAddress();
        ServerSocketChannel server = ServerSocketChannel.open();
        // Port 0 lets the system pick a free port, which the next line reads back.
        server.bind(new InetSocketAddress(loopback, 0));
        int port = server.socket().getLocalPort();
        SocketChannel client = SocketChannel.open(new InetSocketAddress(loopback, port));
        SocketChannel accepted = server.accept();

        InetEndpoint endpoint = Utils.remoteAddress(client);
        assertEquals(loopback.getHostAddress(), endpoint.getHost());
        assertEquals(port, endpoint.getPort());
        // On the accepted side the remote end is the client, so its port is the client's local
        // port.
        assertEquals(client.socket().getLocalPort(), Utils.remoteAddress(accepted).getPort());

        Utils.closeChannels(client, accepted, server);
        assertFalse(client.isOpen() || accepted.isOpen() || server.isOpen());
    }

    @Test
    public void errnoIsPerThread() throws Exception {
        Errno errno = new Errno();
        errno.setErrno(5);
        AtomicInteger seen = new AtomicInteger(-1);
        // A fresh thread must see 0 from its own Errno, and its write of 7 must not reach this
        // thread.
        Thread other = new Thread(() -> {
            seen.set(new Errno().getErrno());
            new Errno().setErrno(7);
        });
        other.start();
        other.join();
        assertEquals(0, seen.get());
        assertEquals("Errno[5]", new Errno().toString());
        // Since the value is per thread, it is reset so tests run later on this thread start from
        // 0.
        errno.setErrno(0);
    }
}
