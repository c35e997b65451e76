package com.obravio.vridge.math;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class PoseMatrixTest {
    private static void assertQuaternion(float[] pose, float x, float y, float z, float w) {
        PoseMatrix m = new PoseMatrix();
        m.set(pose);
        assertEquals(x, m.getX(), 1e-5f);
        assertEquals(y, m.getY(), 1e-5f);
        assertEquals(z, m.getZ(), 1e-5f);
        assertEquals(w, m.getW(), 1e-5f);
    }

    @Test
    public void readsTheRotationOfARowMajorPose() {
        float s = (float) Math.sqrt(0.5);
        // 90 degrees about y, with a translation that must not leak into the rotation.
        assertQuaternion(new float[]{0, 0, 1, 5, 0, 1, 0, 6, -1, 0, 0, 7, 0, 0, 0, 1}, 0, s, 0, s);
        // 90 degrees about z: x turns into y.
        assertQuaternion(new float[]{0, -1, 0, 0, 1, 0, 0, 0, 0, 0, 1, 0, 0, 0, 0, 1}, 0, 0, s, s);
        // 180 degrees about x has w = 0 (the trace is -1).
        assertQuaternion(new float[]{1, 0, 0, 0, 0, -1, 0, 0, 0, 0, -1, 0, 0, 0, 0, 1}, 1, 0, 0, 0);
    }
}
