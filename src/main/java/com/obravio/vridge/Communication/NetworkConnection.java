package com.obravio.vridge.Communication;

import android.os.SystemClock;

import com.obravio.vridge.util.Log2;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * A TCP connection to the PC streamer. Every message either way is one frame: a big-endian int
 * with the length of what follows, one byte channel, one byte flag, then the payload (length - 2
 * bytes). From the PC: 0 video, 1 audio, 20 control, 30 trial. To the PC: 2 tracking (flag 1 for a
 * reset), 10 device settings (sent once after each connect), 11 frame acknowledgement (flag 1
 * received, 0 lost; payload first and last frame number as ints), 12 stream configuration (flag
 * 1 enable; payload width and height as ints). After a loss it connects again every second until
 * disconnect.
 */
public abstract class NetworkConnection implements FrameAckTracker {
    public static final int CHANNEL_TRACKING = 2;
    public static final int CHANNEL_DEVICE_SETTINGS = 10;
    public static final int CHANNEL_FRAME_ACK = 11;
    public static final int CHANNEL_STREAM_CONFIG = 12;

    private static final int CONNECT_TIMEOUT_MS = 2000;
    private static final int RETRY_MS = 1000;

    public volatile boolean connected = false;

    private final List<ConnectionListener> listeners = new CopyOnWriteArrayList<ConnectionListener>();
    private final List<ConnectionErrorListener> errorListeners = new CopyOnWriteArrayList<ConnectionErrorListener>();
    private ConnectionErrorListener controller;

    private volatile boolean stopped = false;
    private volatile Socket socket;
    private DataOutputStream out;
    private Thread thread;

    /**
     * Where the PC listens; asked again before each attempt.
     */
    protected abstract InetSocketAddress serverAddress();

    /**
     * What this device announces to the PC right after connecting.
     */
    protected abstract byte[] deviceSettings();

    public void addConnectionListener(ConnectionListener listener) {
        listeners.add(listener);
    }

    public void addErrorListener(ConnectionErrorListener listener) {
        errorListeners.add(listener);
    }

    /**
     * The controller backend is told of connects and losses like an error listener; a new one
     * replaces the previous.
     */
    public void setController(ConnectionErrorListener controller) {
        if (this.controller != null)
            errorListeners.remove(this.controller);
        this.controller = controller;
        errorListeners.add(controller);
    }

    /**
     * Starts the connection thread once.
     */
    public synchronized void start() {
        if (thread != null)
            return;
        thread = new Thread(new Runnable() {
            @Override
            public void run() {
                while (!stopped) {
                    runConnection();
                    if (!stopped)
                        SystemClock.sleep(RETRY_MS);
                }
            }
        });
        thread.setName("VRidge-Network");
        thread.setPriority(Thread.MAX_PRIORITY);
        thread.start();
    }

    /**
     * One connection from connect to loss. A failed attempt is silent; a loss after a connect is
     * reported to every listener once, even one registered in both lists.
     */
    private void runConnection() {
        Socket s = new Socket();
        socket = s;
        if (stopped) {
            closeQuietly(s);
            return;
        }
        try {
            s.connect(serverAddress(), CONNECT_TIMEOUT_MS);
            s.setTcpNoDelay(true);
        } catch (IOException e) {
            closeQuietly(s);
            return;
        }
        InetAddress address = s.getInetAddress();
        try {
            DataInputStream in = new DataInputStream(new BufferedInputStream(s.getInputStream()));
            synchronized (this) {
                out = new DataOutputStream(new BufferedOutputStream(s.getOutputStream()));
            }
            connected = true;
            Log2.info("Connected to " + address.getHostAddress());
            send(deviceSettings(), CHANNEL_DEVICE_SETTINGS, 0);

            for (ConnectionListener listener : listeners)
                listener.onConnected(address);
            connectErrorListeners(address);

            while (!stopped) {
                int length = in.readInt();
                int channel = in.readUnsignedByte();
                in.readUnsignedByte(); // the flag carries nothing on the PC's channels
                NetworkPacket packet = NetworkPacket.obtain(length - 2);
                packet.channel = channel;
                in.readFully(packet.data, 0, packet.dataSize);
                dispatch(packet);
            }
        } catch (IOException e) {
            if (!stopped)
                Log2.warn("Connection lost: " + e);
        } finally {
            connected = false;
            closeQuietly(s);
            Set<Object> told = new HashSet<Object>();
            for (ConnectionListener listener : listeners)
                if (told.add(listener))
                    listener.onConnectionLost();
            for (ConnectionErrorListener listener : errorListeners)
                if (told.add(listener))
                    listener.onConnectionLost();
        }
    }

    /**
     * The error listeners open their links to the PC's API, which can take a request timeout, so
     * they are told on their own thread while this one goes on receiving.
     */
    private void connectErrorListeners(final InetAddress address) {
        Thread apiThread = new Thread(new Runnable() {
            @Override
            public void run() {
                for (ConnectionErrorListener listener : errorListeners)
                    listener.connect(address);
            }
        });
        apiThread.setName("VRidge-API-Connect");
        apiThread.setPriority(Thread.NORM_PRIORITY);
        apiThread.start();
    }

    private void dispatch(NetworkPacket packet) {
        if (listeners.isEmpty()) {
            packet.Release();
            return;
        }
        for (ConnectionListener listener : listeners)
            listener.onPacketReceived(packet);
    }

    /**
     * Dropped while not connected. A write error closes the socket, and the receive loop then
     * reports the loss.
     */
    public synchronized void send(byte[] payload, int channel, int flag) {
        if (!connected || out == null)
            return;
        try {
            out.writeInt(payload.length + 2);
            out.writeByte(channel);
            out.writeByte(flag);
            out.write(payload);
            out.flush();
        } catch (IOException e) {
            closeQuietly(socket);
        }
    }

    /**
     * Asks the PC to start (with the size, or -1 for its own choice) or stop streaming.
     */
    public void configureStream(boolean enable, int width, int height) {
        send(twoInts(width, height), CHANNEL_STREAM_CONFIG, enable ? 1 : 0);
    }

    @Override
    public void acknowledge(boolean received, int firstFrame, int lastFrame) {
        send(twoInts(firstFrame, lastFrame), CHANNEL_FRAME_ACK, received ? 1 : 0);
    }

    private static byte[] twoInts(int a, int b) {
        return new byte[]{(byte) (a >> 24), (byte) (a >> 16), (byte) (a >> 8), (byte) a,
                (byte) (b >> 24), (byte) (b >> 16), (byte) (b >> 8), (byte) b};
    }

    /**
     * Closes the connection for good; the thread reports the loss if it was connected.
     */
    public void disconnect() {
        stopped = true;
        closeQuietly(socket);
        Thread t = thread;
        if (t != null)
            t.interrupt();
    }

    private static void closeQuietly(Socket s) {
        if (s == null)
            return;
        try {
            s.close();
        } catch (IOException ignored) {
        }
    }
}
