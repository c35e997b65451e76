package com.obravio.vridge.tracking;

import org.elreren.GVRContext;

/**
 * Reads the head pose for the tracking packets.
 */
public class PoseProvider {
    /**
     * The pose is predicted one tracking period ahead, when the next reading replaces it; at 60 Hz
     * that is 16.7 ms. The result is a fresh row-major 4x4 (translation at 3, 7 and 11) that the
     * caller may change.
     */
    public float[] readPose(GVRContext context, float trackingHz) {
        float secondsAhead = trackingHz > 0 ? 1f / trackingHz : 0f;
        return context.getActivity().getTrackingData(secondsAhead).clone();
    }
}
