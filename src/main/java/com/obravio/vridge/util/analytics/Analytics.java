package com.obravio.vridge.util.analytics;

import android.content.Context;
import android.os.Bundle;

import com.obravio.vridge.util.Log2;

/**
 * Session telemetry. The analytics service is not part of this project, so events only go to the
 * log; frame counts are summed per session and logged when it ends.
 */
public class Analytics {
    /**
     * Which sensors tracked during this session; null until init.
     */
    public static SensorState sensorState;

    private static boolean enabled;
    private static long sessionFrames;
    private static long sessionStart;

    public static class SensorState {
        public volatile boolean headsetTracked;
    }

    public static void init(Context context, boolean enableService) {
        enabled = enableService;
        sensorState = new SensorState();
        Log2.debug("Analytics started, service " + (enabled ? "on" : "off"));
    }

    /**
     * Called once per displayed frame; the first frame opens a session.
     */
    public static synchronized void trackFrame() {
        if (sessionFrames == 0) {
            sessionStart = System.currentTimeMillis();
        }
        sessionFrames++;
    }

    public static void logEvent(String name, Bundle params) {
        Log2.info("Event " + name + " " + params);
    }

    public static void setProperty(String name, String value) {
        Log2.info("Property " + name + " = " + value);
    }

    /**
     * Logs the average frame rate of the session and starts counting anew. For example, 1800
     * frames over 30 s is 60 fps.
     */
    public static synchronized void endSession() {
        if (sessionFrames > 0) {
            long ms = Math.max(1, System.currentTimeMillis() - sessionStart);
            Log2.info("Session ended: " + sessionFrames + " frames, " + (sessionFrames * 1000 / ms) + " fps");
        }
        sessionFrames = 0;
        if (sensorState != null) {
            sensorState.headsetTracked = false;
        }
    }
}
