package com.obravio.vridge.timewarp;

import com.obravio.vridge.timewarp.frames.TimewarpSubmitter;

import org.elreren.GVRContext;

/**
 * Runs on the render thread once per frame. When the video stands still for longer than a few
 * frames, the shown frame's pose grows old, so timewarp follows the current head pose locally
 * until frames come again.
 */
public class TimewarpController {
    private static final float STALL_MS = 50;

    private static GVRContext context;

    public static void create(GVRContext gvrContext) {
        context = gvrContext;
    }

    public static void update() {
        if (context != null && TimewarpSubmitter.getVideoStallMs() > STALL_MS)
            context.getActivity().updateTimewarpLocally();
    }
}
