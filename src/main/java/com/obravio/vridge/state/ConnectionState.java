package com.obravio.vridge.state;

/**
 * What the status overlay shows: waiting for the PC, connected, a timed popup, or nothing over
 * the running stream.
 */
public enum ConnectionState {
    NOT_CONNECTED,
    CONNECTED,
    POPUP,
    BACKGROUND
}
