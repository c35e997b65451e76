/*
 * A lazily created single registry keeps the session's observers and connections in two lists;
 * every method locks on the registry, and clear empties both lists so that a later session starts
 * with none.
 */
package com.obravio.vridge.Communication.registry;

import com.obravio.vridge.Communication.NetworkConnection;

import java.util.ArrayList;
import java.util.List;

/**
 * Holds the session's live connections and their observers until shutdown clears them.
 */
public class ConnectionRegistry {
    private static ConnectionRegistry instance;

    private final List<ConnectionObserver> observers = new ArrayList<ConnectionObserver>();
    private final List<NetworkConnection> connections = new ArrayList<NetworkConnection>();

    public static synchronized ConnectionRegistry getInstance() {
        if (instance == null)
            instance = new ConnectionRegistry();
        return instance;
    }

    public synchronized void register(ConnectionObserver observer) {
        observers.add(observer);
        // onRegistered runs while the registry's lock is still held, after the observer has been
        // added to the list.
        observer.onRegistered();
    }

    public synchronized void register(NetworkConnection connection) {
        connections.add(connection);
    }

    public synchronized void clear() {
        observers.clear();
        connections.clear();
    }
}
