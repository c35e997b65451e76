package com.obravio.vridge.stats.frames;

import java.util.concurrent.atomic.LongAdder;

/**
 * Frame counters shared by the render and decoder threads. The scene counts consumed and skipped
 * frames; the decoder counts rendered, dropped and parameter-set frames.
 */
public class FrameStats {
    public static final LongAdder frames = new LongAdder();
    public static final LongAdder dropped = new LongAdder();
    public static final LongAdder renderedFrames = new LongAdder();
    public static final LongAdder droppedFrames = new LongAdder();
    public static final LongAdder spsFrames = new LongAdder();
}
