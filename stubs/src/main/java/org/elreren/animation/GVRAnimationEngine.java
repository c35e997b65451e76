// Stand-in for the 3D engine fork's animation engine (org.elreren.animation.GVRAnimationEngine): one per context,
// stepped by the engine once per frame.
package org.elreren.animation;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

import org.elreren.GVRContext;

public class GVRAnimationEngine {
    private static final Map<GVRContext, GVRAnimationEngine> instances = new WeakHashMap<GVRContext, GVRAnimationEngine>();

    private final List<GVRAnimation> animations = new ArrayList<GVRAnimation>();

    public static synchronized GVRAnimationEngine getInstance(GVRContext context) {
        GVRAnimationEngine engine = instances.get(context);
        if (engine == null) {
            engine = new GVRAnimationEngine();
            instances.put(context, engine);
        }
        return engine;
    }

    public synchronized GVRAnimation start(GVRAnimation animation) {
        animations.add(animation);
        return animation;
    }

    /** Advances every running animation by frameTime seconds; finished ones are dropped after their callback. */
    public void step(float frameTime) {
        List<GVRAnimation> running;
        synchronized (this) {
            running = new ArrayList<GVRAnimation>(animations);
        }
        for (GVRAnimation animation : running) {
            if (animation.onDrawFrame(frameTime)) {
                synchronized (this) {
                    animations.remove(animation);
                }
            }
        }
    }
}
