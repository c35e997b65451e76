/*
 * A SUB socket subscribed to every topic receives the PC's broadcasts, and a single polling thread
 * parses each message as a HapticPulse and calls every listener on that thread. Stopping is
 * cooperative: disconnect sets a flag, and the thread closes the socket on its next pass through
 * the loop.
 */
package com.obravio.vridge.api.client.java.proxy;

import com.google.protobuf.InvalidProtocolBufferException;
import com.obravio.vridge.api.client.java.APIClient;
import com.obravio.vridge.api.client.java.proto.HapticPulse;
import com.obravio.vridge.api.client.java.utils.APILogger;

import org.zeromq.ZMQ;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Subscribes to the PC's broadcasts and hands each haptic pulse to the listeners. The socket is
 * used only by the polling thread, which closes it when stopped.
 */
public class BroadcastProxy {
    private final ZMQ.Socket socket;
    private final List<IBroadcastListener> listeners = new CopyOnWriteArrayList<IBroadcastListener>();
    private Thread thread;
    private volatile boolean stopped = false;

    public BroadcastProxy(String endpoint) {
        socket = APIClient.context().socket(ZMQ.SUB);
        socket.setLinger(0);
        // The timeout lets the loop see the stop flag every 100 ms.
        socket.setReceiveTimeOut(100);
        // An empty prefix matches every message.
        socket.subscribe(new byte[0]);
        socket.connect(endpoint);
    }

    public void addListener(IBroadcastListener listener) {
        listeners.add(listener);
    }

    public synchronized void startPolling() {
        // A second call while a thread exists starts nothing.
        if (thread != null)
            return;
        thread = new Thread(new Runnable() {
            @Override
            public void run() {
                while (!stopped) {
                    byte[] message = socket.recv(0);
                    // Null means the 100 ms timeout passed with no message.
                    if (message == null)
                        continue;
                    try {
                        HapticPulse pulse = HapticPulse.parser().parseFrom(message);
                        for (IBroadcastListener listener : listeners)
                            listener.onHapticPulse(pulse);
                    } catch (InvalidProtocolBufferException e) {
                        // A message that fails to parse is logged and skipped, and the loop goes
                        // on.
                        APILogger.Error("Bad broadcast: " + e.getMessage());
                    }
                }
                socket.close();
            }
        });
        thread.setName("VRidge-Broadcast");
        thread.setPriority(Thread.NORM_PRIORITY);
        thread.start();
    }

    public synchronized void disconnect() {
        stopped = true;
        // With no polling thread, nothing else closes the socket, so it is closed here; otherwise
        // the thread closes it within about 100 ms.
        if (thread == null)
            socket.close();
    }
}
