package com.obravio.vridge.timing;

import com.obravio.vridge.proto.FrameContext;

import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Remembers the pose each frame was rendered with, by the presentation time it was queued to the
 * decoder with, until the frame reaches the screen.
 */
public class FrameTimer {
    // About one second of frames; anything older was dropped by the decoder.
    private static final int MAX_FRAMES = 64;

    private static final LinkedHashMap<Long, FrameContext> pending = new LinkedHashMap<Long, FrameContext>() {
        @Override
        protected boolean removeEldestEntry(Map.Entry<Long, FrameContext> eldest) {
            return size() > MAX_FRAMES;
        }
    };

    /**
     * A frame without a context (a parameter set) is not remembered.
     */
    public static synchronized void onInputQueued(FrameContext context, long ptsUs) {
        if (context != null)
            pending.put(ptsUs, context);
    }

    /**
     * The context of the frame shown with this presentation time, or null. Frames queued before
     * it were skipped by the decoder and are forgotten too.
     */
    public static synchronized FrameContext lookup(long ptsUs) {
        Iterator<Map.Entry<Long, FrameContext>> it = pending.entrySet().iterator();
        while (it.hasNext()) {
            Map.Entry<Long, FrameContext> entry = it.next();
            if (entry.getKey() > ptsUs)
                break;
            it.remove();
            if (entry.getKey() == ptsUs)
                return entry.getValue();
        }
        return null;
    }
}
