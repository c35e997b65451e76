package com.obravio.vridge.Communication.hub;

import com.obravio.vridge.proto.ServerMessage;

/**
 * Told of each ServerMessage (the PC's remote settings) as it arrives.
 */
public interface ConnectionListener {
    void onMessage(ServerMessage message);
}
