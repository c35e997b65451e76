// Stand-in for the 3D engine fork's timer engine (org.elreren.periodic.GVRPeriodicEngine): runs tasks on the render
// thread after a delay in engine time.
package org.elreren.periodic;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

import org.elreren.GVRContext;

public class GVRPeriodicEngine {
    private static final Map<GVRContext, GVRPeriodicEngine> instances = new WeakHashMap<GVRContext, GVRPeriodicEngine>();

    private final List<Event> events = new ArrayList<Event>();
    private float now;

    public static synchronized GVRPeriodicEngine getInstance(GVRContext context) {
        GVRPeriodicEngine engine = instances.get(context);
        if (engine == null) {
            engine = new GVRPeriodicEngine();
            instances.put(context, engine);
        }
        return engine;
    }

    /** Runs the task once, on the first frame at least delay seconds from now. */
    public synchronized void runAfter(Runnable task, float delay) {
        events.add(new Event(task, now + delay));
    }

    /** Advances engine time by frameTime seconds and runs the tasks that are due, in order. */
    public void step(float frameTime) {
        List<Runnable> due = new ArrayList<Runnable>();
        synchronized (this) {
            now += frameTime;
            for (int i = 0; i < events.size(); i++) {
                if (events.get(i).time <= now) {
                    due.add(events.remove(i--).task);
                }
            }
        }
        for (Runnable task : due) {
            task.run();
        }
    }

    private static class Event {
        final Runnable task;
        final float time;

        Event(Runnable task, float time) {
            this.task = task;
            this.time = time;
        }
    }
}
