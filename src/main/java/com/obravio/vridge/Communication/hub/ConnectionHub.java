package com.obravio.vridge.Communication.hub;

import com.obravio.vridge.proto.ServerMessage;
import com.obravio.vridge.remote.RemoteSettingsProxy;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Keeps the PC's latest ServerMessage and hands each new one to the listeners. The hub instance,
 * with the settings read from the message, exists once the PC has sent one.
 */
public class ConnectionHub {
    private static final List<ConnectionListener> listeners = new CopyOnWriteArrayList<ConnectionListener>();
    private static volatile ServerMessage lastMessage;
    private static volatile ConnectionHub instance;

    private final RemoteSettingsProxy settings = new RemoteSettingsProxy();

    /**
     * Null until the PC has sent settings.
     */
    public static ServerMessage getLastMessage() {
        return lastMessage;
    }

    /**
     * The last message, or the empty message (every setting at its default) before the first.
     */
    public static ServerMessage getCurrentMessage() {
        ServerMessage message = lastMessage;
        return message != null ? message : ServerMessage.getDefaultInstance();
    }

    /**
     * Null until the PC has sent settings.
     */
    public static ConnectionHub getInstance() {
        return instance;
    }

    public RemoteSettingsProxy getSettings() {
        return settings;
    }

    public static void addListener(ConnectionListener listener) {
        listeners.add(listener);
    }

    public static void removeListener(ConnectionListener listener) {
        listeners.remove(listener);
    }

    /**
     * Stores the message first, so a listener reading the hub sees it.
     */
    public static void applyRemoteSettings(ServerMessage message) {
        lastMessage = message;
        if (instance == null)
            instance = new ConnectionHub();
        for (ConnectionListener listener : listeners)
            listener.onMessage(message);
    }
}
