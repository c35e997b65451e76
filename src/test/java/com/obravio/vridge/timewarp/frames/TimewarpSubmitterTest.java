package com.obravio.vridge.timewarp.frames;

import org.junit.Test;
import org.robolectric.util.ReflectionHelpers;

import static org.junit.Assert.assertTrue;

public class TimewarpSubmitterTest {
    @Test
    public void poseAgeIsTakenFromTheNewestEqualPoseSent() throws Exception {
        TimewarpSubmitter.init(null);
        float[] still = {0, 0, 0, 1};
        float[] moved = {0, 1, 0, 0};
        TimewarpSubmitter.submitPose(still);
        TimewarpSubmitter.submitPose(moved);
        Thread.sleep(300);
        TimewarpSubmitter.submitPose(still);

        // A still head sends equal poses: the newest of them is the frame's.
        TimewarpSubmitter.submit(still, 1);
        assertTrue(poseAgeSum() < 200);
        // A moving head's frame matches its own pose, however many were sent after it.
        TimewarpSubmitter.submit(moved, 1);
        assertTrue(poseAgeSum() >= 300);
    }

    private static long poseAgeSum() {
        return ReflectionHelpers.getStaticField(TimewarpSubmitter.class, "poseAgeSum");
    }
}
