// Stand-in for the device's clock in a running app: Robolectric's paused clock stands still and SystemClock.sleep
// only moves it on, so the client's timed loops (tracking, reconnects, popups, fades) would spin. With this shadow
// (@Config(shadows = RealtimeSystemClock.class)) and start(), SystemClock.sleep really sleeps and the clock keeps
// pace with real time.
package vridge.host;

import android.os.SystemClock;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowPausedSystemClock;
import org.robolectric.shadows.ShadowSystemClock;

import java.time.Duration;

@Implements(value = SystemClock.class, isInAndroidSdk = false)
public class RealtimeSystemClock extends ShadowPausedSystemClock {
    private static Thread ticker;

    @Implementation
    protected static void sleep(long millis) {
        long end = realMillis() + millis;
        boolean interrupted = false;
        for (long left = millis; left > 0; left = end - realMillis()) {
            try {
                Thread.sleep(left);
            } catch (InterruptedException e) {
                interrupted = true;
            }
        }
        // Like SystemClock.sleep: the interrupt is kept for the caller to see.
        if (interrupted)
            Thread.currentThread().interrupt();
    }

    /** System.currentTimeMillis as the JDK sees it; the app's own calls read the shadowed clock. */
    private static long realMillis() {
        return java.time.Clock.systemUTC().millis();
    }

    /** Moves the clock on with real time, every millisecond, until the test's end. */
    public static synchronized void start() {
        if (ticker != null)
            ticker.interrupt();
        final long realStart = realMillis();
        final long clockStart = SystemClock.uptimeMillis();
        ticker = new Thread(new Runnable() {
            @Override
            public void run() {
                while (!Thread.currentThread().isInterrupted()) {
                    long behind = clockStart + (realMillis() - realStart) - SystemClock.uptimeMillis();
                    if (behind > 0)
                        ShadowSystemClock.advanceBy(Duration.ofMillis(behind));
                    try {
                        Thread.sleep(1);
                    } catch (InterruptedException e) {
                        return;
                    }
                }
            }
        }, "RealtimeSystemClock");
        ticker.setDaemon(true);
        ticker.start();
    }

    public static synchronized void stop() {
        if (ticker != null)
            ticker.interrupt();
        ticker = null;
    }
}
