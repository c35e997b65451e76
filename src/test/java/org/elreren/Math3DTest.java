package org.elreren;

import static org.junit.Assert.assertEquals;

import com.finchtechnologies.android.definition.Quaternion;
import com.finchtechnologies.android.definition.Vector3;

import org.elreren.utility.Math3D;
import org.junit.Test;

public class Math3DTest {
    /** The Finch head offset is turned with the head: a quarter turn about y takes +x to -z. */
    @Test
    public void quatMulVectorRotatesByTheQuaternion() {
        float s = (float) Math.sqrt(0.5);
        Vector3 v = Math3D.QuatMulVector(new Quaternion(0, s, 0, s), new Vector3(1, 0, 0));
        assertEquals(0, v.x, 1e-6);
        assertEquals(0, v.y, 1e-6);
        assertEquals(-1, v.z, 1e-6);

        // A half turn about x flips y and z and keeps x.
        v = Math3D.QuatMulVector(new Quaternion(1, 0, 0, 0), new Vector3(0.1f, 0.2f, 0.3f));
        assertEquals(0.1f, v.x, 1e-6);
        assertEquals(-0.2f, v.y, 1e-6);
        assertEquals(-0.3f, v.z, 1e-6);
    }
}
