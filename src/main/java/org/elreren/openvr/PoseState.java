package org.elreren.openvr;

/**
 * One controller's pose at one moment, as it goes into the tracking packets.
 */
public class PoseState {
    public enum HandType {
        Left, Right
    }

    private final HandType hand;
    private final float[] poseMatrix;
    private final float[] velocity;
    private final float[] acceleration = new float[3];
    private final float trackingQuality;
    private final boolean receivedStateFrame;
    private final double timestamp;
    private final boolean is6DofPose;

    /**
     * A 3DoF pose. transform is a row-major 4x4 matrix; position becomes its translation at 3, 7 and 11, so for
     * example position (0.1, 1.2, -0.3) gives [3]=0.1, [7]=1.2, [11]=-0.3. timestamp is in seconds.
     */
    public PoseState(HandType hand, float[] transform, float[] position, float[] velocity, float trackingQuality,
            boolean receivedStateFrame, double timestamp) {
        this(hand, transform, position, velocity, trackingQuality, receivedStateFrame, timestamp, false);
    }

    /**
     * is6DofPose says the position is tracked, so it is sent along with the rotation.
     */
    public PoseState(HandType hand, float[] transform, float[] position, float[] velocity, float trackingQuality,
            boolean receivedStateFrame, double timestamp, boolean is6DofPose) {
        this.hand = hand;
        this.poseMatrix = transform.clone();
        poseMatrix[3] = position[0];
        poseMatrix[7] = position[1];
        poseMatrix[11] = position[2];
        this.velocity = velocity.clone();
        this.trackingQuality = trackingQuality;
        this.receivedStateFrame = receivedStateFrame;
        this.timestamp = timestamp;
        this.is6DofPose = is6DofPose;
    }

    public HandType getHand() {
        return hand;
    }

    public float[] getPoseMatrix() {
        return poseMatrix;
    }

    public float[] getVelocity() {
        return velocity;
    }

    /** No source reports acceleration, so it stays zero. */
    public float[] getAcceleration() {
        return acceleration;
    }

    public float getTrackingQuality() {
        return trackingQuality;
    }

    public boolean isReceivedStateFrame() {
        return receivedStateFrame;
    }

    public double getTimestamp() {
        return timestamp;
    }

    public boolean isIs6DofPose() {
        return is6DofPose;
    }
}
