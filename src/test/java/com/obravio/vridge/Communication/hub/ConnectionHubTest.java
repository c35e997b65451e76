/*
 * Checks that ConnectionHub.applyRemoteSettings stores each message before it calls the registered
 * listeners, that a removed listener hears nothing more, and that the hub's RemoteSettingsProxy
 * follows whichever message is current. Listeners are static hub state, so the test removes its
 * own listener before the second apply.
 */
package com.obravio.vridge.Communication.hub;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.obravio.vridge.proto.ControllerOptions;
import com.obravio.vridge.proto.ServerMessage;
import com.obravio.vridge.remote.RemoteSettingsProxy;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;

public class ConnectionHubTest {
    @Test
    public void storesEachMessageThenNotifiesTheListeners() {
        final List<ServerMessage> seen = new ArrayList<ServerMessage>();
        // Filled inside the callback. A true entry shows that getLastMessage already returned this
        // same message when the listener ran, so the message is stored before listeners are
        // notified.
        final List<Boolean> storedFirst = new ArrayList<Boolean>();
        ConnectionListener listener = new ConnectionListener() {
            @Override
            public void onMessage(ServerMessage message) {
                seen.add(message);
                storedFirst.add(ConnectionHub.getLastMessage() == message && ConnectionHub.getInstance() != null);
            }
        };
        ConnectionHub.addListener(listener);

        ServerMessage message = ServerMessage.newBuilder().setArCoreEnabled(true)
                .setControllerOptions(ControllerOptions.newBuilder().setControllersEnabled(false).setNoloEnabled(true)
                        .addFinchHeadOffset(0.1f).addFinchHeadOffset(0.2f).addFinchHeadOffset(0.3f).build())
                .build();
        ConnectionHub.applyRemoteSettings(message);
        ConnectionHub.removeListener(listener);
        // Applied after removal, so seen must still hold one entry at the assertions below.
        ConnectionHub.applyRemoteSettings(ServerMessage.getDefaultInstance());

        assertEquals(Arrays.asList(message), seen);
        assertEquals(Arrays.asList(true), storedFirst);

        // The settings follow the current message; unset options keep their defaults.
        RemoteSettingsProxy settings = ConnectionHub.getInstance().getSettings();
        // The default instance leaves every option unset. The proxy then reports its own defaults
        // (controllers on, Nolo off, three zero Finch offsets), not the proto's false and empty
        // values.
        assertTrue(settings.isControllersEnabled());
        assertFalse(settings.isNoloEnabled());
        assertEquals(Arrays.asList(0f, 0f, 0f), settings.getFinchHeadOffset());
        // The same proxy object now reports the new message's values, so it reads the current
        // message live and holds no snapshot. Haptics stays true because this message leaves it
        // unset.
        ConnectionHub.applyRemoteSettings(message);
        assertFalse(settings.isControllersEnabled());
        assertTrue(settings.isNoloEnabled());
        assertTrue(settings.isHapticsEnabled());
        assertEquals(Arrays.asList(0.1f, 0.2f, 0.3f), settings.getFinchHeadOffset());
        assertSame(message, ConnectionHub.getCurrentMessage());
    }
}
