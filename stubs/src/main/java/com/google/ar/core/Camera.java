// Stand-in for ARCore's camera of one frame (com.google.ar.core.Camera).
package com.google.ar.core;

public class Camera {
    private final TrackingState trackingState;
    private final Pose pose;

    Camera(TrackingState trackingState, Pose pose) {
        this.trackingState = trackingState;
        this.pose = pose;
    }

    public TrackingState getTrackingState() {
        return trackingState;
    }

    /**
     * Gives the pose it was built with, whatever the display rotation, unlike ARCore, which turns
     * it to that rotation.
     */
    public Pose getDisplayOrientedPose() {
        return pose;
    }
}
