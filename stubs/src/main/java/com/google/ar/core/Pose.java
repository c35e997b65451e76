// Stand-in for ARCore's pose (com.google.ar.core.Pose): a translation and a rotation quaternion (x, y, z, w).
package com.google.ar.core;

public class Pose {
    public static final Pose IDENTITY = new Pose(new float[] { 0, 0, 0 }, new float[] { 0, 0, 0, 1 });

    private final float[] translation;
    private final float[] rotation;

    public Pose(float[] translation, float[] rotation) {
        this.translation = translation.clone();
        this.rotation = rotation.clone();
    }

    public void getTranslation(float[] dest, int offset) {
        System.arraycopy(translation, 0, dest, offset, 3);
    }

    /** The rotation alone, with no translation. */
    public Pose extractRotation() {
        return new Pose(new float[3], rotation);
    }

    public float qx() {
        return rotation[0];
    }

    public float qy() {
        return rotation[1];
    }

    public float qz() {
        return rotation[2];
    }

    public float qw() {
        return rotation[3];
    }
}
