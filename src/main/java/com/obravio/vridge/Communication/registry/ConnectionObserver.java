package com.obravio.vridge.Communication.registry;

/**
 * A part that watches the network for the session. It is told when the session registers it,
 * which happens once its listeners and consumers are in place, and starts its work then.
 */
public interface ConnectionObserver {
    void onRegistered();
}
