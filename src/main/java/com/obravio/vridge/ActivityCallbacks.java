package com.obravio.vridge;

import android.view.Surface;

import com.obravio.vridge.state.ConnectionState;

import org.elreren.GVRContext;

/**
 * The scene as the session sees it: status, popups, the video surface, and frame callbacks.
 */
public interface ActivityCallbacks {
    GVRContext getSceneContext();

    /**
     * Registers the session to be started with the scene.
     */
    void attachSession(VridgeSession session);

    void setConnectionState(ConnectionState state);

    void showMessage(String message, float seconds);

    void setStreamAvailable(boolean available);

    void addFrameListener(FrameListener frameListener);

    Surface getSurface();

    void fadeBackground(boolean fade);
}
