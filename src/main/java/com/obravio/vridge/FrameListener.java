package com.obravio.vridge;

/**
 * Follows the scene: started once it is set up, then told of every rendered frame. The scene
 * calls onStart, onFrame and onStop; the session implements them as startSession and
 * onSessionIdle.
 */
public interface FrameListener {
    void startSession();

    void onSessionIdle();

    default void onStart() {
        startSession();
    }

    default void onFrame() {
        onSessionIdle();
    }

    default void onStop() {
    }
}
