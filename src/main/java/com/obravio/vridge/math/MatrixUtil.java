package com.obravio.vridge.math;

/**
 * Helpers for 4x4 float matrices stored in arrays.
 */
public class MatrixUtil {
    /**
     * Writes the identity into m[offset .. offset + 15]; the diagonal is at 0, 5, 10 and 15.
     */
    public static void setIdentity(float[] m, int offset) {
        for (int i = 0; i < 16; i++) {
            m[offset + i] = (i % 5 == 0) ? 1f : 0f;
        }
    }
}
