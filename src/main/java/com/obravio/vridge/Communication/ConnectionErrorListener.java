package com.obravio.vridge.Communication;

import java.net.InetAddress;

/**
 * For parts that open their own links to the PC (its API) once the stream connection is up, and
 * close them when it goes away.
 */
public interface ConnectionErrorListener {
    default void connect(InetAddress address) {
    }

    default void disconnect() {
    }

    /**
     * By default a lost connection closes what connect opened.
     */
    default void onConnectionLost() {
        disconnect();
    }
}
