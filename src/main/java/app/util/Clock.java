/*
 * Returns the current wall-clock time in milliseconds since the Unix epoch.
 */
package app.util;

public class Clock {
    public static long now() {
        return System.currentTimeMillis();
    }
}
