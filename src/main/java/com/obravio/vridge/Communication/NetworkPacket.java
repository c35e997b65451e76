package com.obravio.vridge.Communication;

import java.util.concurrent.ConcurrentLinkedQueue;

/**
 * A received payload in a pooled buffer. data may be longer than the payload; dataSize says how
 * much of it is valid. Whoever consumes the packet calls Release, which returns the buffer to the
 * pool for the next packet.
 */
public class NetworkPacket {
    // Enough buffers for the decoder queue (15), the audio queue and the ones in flight.
    private static final int POOL_SIZE = 64;
    private static final ConcurrentLinkedQueue<NetworkPacket> pool = new ConcurrentLinkedQueue<NetworkPacket>();

    public byte[] data;
    public int dataSize;
    public int channel;

    /**
     * A packet whose buffer holds at least size bytes; a pooled buffer that is too small grows.
     */
    public static NetworkPacket obtain(int size) {
        NetworkPacket packet = pool.poll();
        if (packet == null)
            packet = new NetworkPacket();
        if (packet.data == null || packet.data.length < size)
            packet.data = new byte[size];
        packet.dataSize = size;
        return packet;
    }

    public void Release() {
        if (pool.size() < POOL_SIZE)
            pool.offer(this);
    }
}
