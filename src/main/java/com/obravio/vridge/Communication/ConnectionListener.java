package com.obravio.vridge.Communication;

import java.net.InetAddress;

/**
 * Receives the packets of a connection and follows its state. A packet handed to
 * onPacketReceived belongs to the listener, which releases it when done.
 */
public interface ConnectionListener {
    void onPacketReceived(NetworkPacket packet);

    void onConnected(InetAddress address);

    void onConnectionLost();

    void onTrackingReset();
}
