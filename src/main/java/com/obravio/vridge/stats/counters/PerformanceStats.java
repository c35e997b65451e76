package com.obravio.vridge.stats.counters;

import com.obravio.vridge.util.Log2;

/**
 * Rate counters for periodic work, logged once per interval.
 */
public class PerformanceStats {
    public static final Counter controllerUpdates = new Counter("Controller updates");

    public static class Counter {
        private final String name;
        private long windowStart = System.currentTimeMillis();
        private int count;

        Counter(String name) {
            this.name = name;
        }

        /**
         * Counts one event; every 10 s the rate is logged, e.g. 1250 ticks give 125/s.
         */
        public synchronized void tick() {
            count++;
            long now = System.currentTimeMillis();
            if (now - windowStart >= 10000) {
                Log2.debug(name + ": " + (count * 1000L / (now - windowStart)) + "/s");
                count = 0;
                windowStart = now;
            }
        }
    }
}
