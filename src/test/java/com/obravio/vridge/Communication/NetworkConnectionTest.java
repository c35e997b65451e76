/*
 * Runs a NetworkConnection subclass against a local ServerSocket that plays the PC end, reading
 * and writing frames in a format of a 4-byte big-endian length, which counts the channel and flag
 * bytes plus the payload, followed by those bytes. Listener callbacks push strings and packets
 * into blocking queues that the test polls with 10 s timeouts, so a missing callback yields null
 * and fails an assertion rather than hanging. tearDown disconnects the client before closing the
 * server.
 */
package com.obravio.vridge.Communication;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.Arrays;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The connection's wire format against a loopback PC: framing both ways, routing by channel,
 * acks and stream configuration, loss and reconnect.
 */
@RunWith(RobolectricTestRunner.class)
public class NetworkConnectionTest {
    /**
     * Port 0 lets the system pick a free port, the backlog is 1, and the socket listens only on
     * loopback.
     */
    private final ServerSocket pcServer = new ServerSocket(0, 1, InetAddress.getLoopbackAddress());
    private final BlockingQueue<NetworkPacket> packets = new LinkedBlockingQueue<NetworkPacket>();
    private final BlockingQueue<String> events = new LinkedBlockingQueue<String>();

    /**
     * Points the connection at the test server and supplies settings {1, 2, 3}, which must arrive
     * as the first frame, on channel 10, after every connect.
     */
    private final NetworkConnection connection = new NetworkConnection() {
        @Override
        protected InetSocketAddress serverAddress() {
            return new InetSocketAddress(InetAddress.getLoopbackAddress(), pcServer.getLocalPort());
        }

        @Override
        protected byte[] deviceSettings() {
            return new byte[]{1, 2, 3};
        }
    };

    public NetworkConnectionTest() throws Exception {
        // Makes each accept give up after 10 s if the connection never dials.
        pcServer.setSoTimeout(10000);
    }

    @After
    public void tearDown() throws Exception {
        connection.disconnect();
        pcServer.close();
    }

    /**
     * The length covers the two header bytes, so the body is length - 2; for example, payload {9}
     * arrives with length 3.
     */
    private static void assertFrame(DataInputStream in, int channel, int flag, byte[] payload) throws Exception {
        int length = in.readInt();
        assertEquals(channel, in.readUnsignedByte());
        assertEquals(flag, in.readUnsignedByte());
        byte[] body = new byte[length - 2];
        in.readFully(body);
        assertArrayEquals(payload, body);
    }

    /**
     * Sends flag 0 on every frame; the length is payload plus 2, matching the client's framing.
     */
    private static void writeFrame(DataOutputStream out, int channel, byte[] payload) throws Exception {
        out.writeInt(payload.length + 2);
        out.writeByte(channel);
        out.writeByte(0);
        out.write(payload);
        out.flush();
    }

    private String nextEvent() throws InterruptedException {
        return events.poll(10, TimeUnit.SECONDS);
    }

    @Test
    public void speaksTheWireFormatAndReconnectsAfterLoss() throws Exception {
        connection.addConnectionListener(new ConnectionListener() {
            @Override
            public void onPacketReceived(NetworkPacket packet) {
                packets.add(packet);
            }

            @Override
            public void onConnected(InetAddress address) {
                events.add("connected " + address.isLoopbackAddress());
            }

            @Override
            public void onConnectionLost() {
                events.add("lost");
            }

            @Override
            public void onTrackingReset() {
            }
        });
        connection.addErrorListener(new ConnectionErrorListener() {
            @Override
            public void connect(InetAddress address) {
                events.add("api connect");
            }

            @Override
            public void disconnect() {
                events.add("api disconnect");
            }
        });
        connection.start();

        Socket pc = pcServer.accept();
        DataInputStream in = new DataInputStream(pc.getInputStream());
        DataOutputStream out = new DataOutputStream(pc.getOutputStream());
        assertFrame(in, 10, 0, new byte[]{1, 2, 3});
        // The connection listener's event must precede the error listener's connect event.
        assertEquals("connected true", nextEvent());
        assertEquals("api connect", nextEvent());

        // The three outgoing frames must arrive in call order. The acknowledgement payload holds
        // only 5 and 6 as two big-endian ints, and the stream configuration payload holds -1
        // twice, as eight 0xFF bytes.
        connection.send(new byte[]{9}, 2, 1);
        connection.acknowledge(false, 5, 6);
        connection.configureStream(false, -1, -1);
        assertFrame(in, 2, 1, new byte[]{9});
        assertFrame(in, 11, 0, new byte[]{0, 0, 0, 5, 0, 0, 0, 6});
        byte[] minusOnes = new byte[8];
        Arrays.fill(minusOnes, (byte) -1);
        assertFrame(in, 12, 0, minusOnes);

        writeFrame(out, 0, new byte[]{7, 7});
        writeFrame(out, 20, new byte[0]);
        // Inbound frames are delivered in order. data may be longer than dataSize, so only the
        // first dataSize bytes are compared, and an empty payload still arrives as a packet with
        // dataSize 0.
        NetworkPacket video = packets.poll(10, TimeUnit.SECONDS);
        assertEquals(0, video.channel);
        assertEquals(2, video.dataSize);
        assertArrayEquals(new byte[]{7, 7}, Arrays.copyOf(video.data, video.dataSize));
        NetworkPacket control = packets.poll(10, TimeUnit.SECONDS);
        assertEquals(20, control.channel);
        assertEquals(0, control.dataSize);

        // Closing the server side must produce the lost event and then the error listener's
        // disconnect event.
        pc.close();
        assertEquals("lost", nextEvent());
        assertEquals("api disconnect", nextEvent());

        // The connection dials again without being told to, and resends the settings frame before
        // reporting connected.
        Socket again = pcServer.accept();
        assertFrame(new DataInputStream(again.getInputStream()), 10, 0, new byte[]{1, 2, 3});
        assertEquals("connected true", nextEvent());
        again.close();
    }
}
