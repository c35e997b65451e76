/*
 * Checks that FrameTimer returns the FrameContext queued with a given presentation time, discards
 * entries older than the one looked up, and hands each entry out only once.
 */
package com.obravio.vridge.timing;

import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import com.obravio.vridge.proto.FrameContext;

import org.junit.Test;

public class FrameTimerTest {
    private static FrameContext pose(float first) {
        return FrameContext.newBuilder().addMatrix(first).build();
    }

    @Test
    public void findsThePoseByPresentationTimeAndForgetsSkippedFrames() {
        FrameContext a = pose(1), b = pose(2), c = pose(3);
        FrameTimer.onInputQueued(a, 1000);
        FrameTimer.onInputQueued(null, 1500); // a parameter set
        FrameTimer.onInputQueued(b, 2000);
        FrameTimer.onInputQueued(c, 3000);

        // The decoder showed 2000, so 1000 was dropped on the way.
        assertSame(b, FrameTimer.lookup(2000));
        assertNull(FrameTimer.lookup(1000));
        assertNull(FrameTimer.lookup(2500));
        assertSame(c, FrameTimer.lookup(3000));
        // A second lookup of 3000 gives null, so a found entry is removed when it is returned.
        assertNull(FrameTimer.lookup(3000));
    }
}
