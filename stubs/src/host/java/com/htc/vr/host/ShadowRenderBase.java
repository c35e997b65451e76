// Stand-in for the RenderBase natives of the native library vr_jni: the main loop (nativeInit)
// runs until nativeQuit, and screenshots requested with nativeTakeScreenshot are recorded.
package com.htc.vr.host;

import com.htc.vr.sdk.RenderBase;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.Resetter;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

@Implements(RenderBase.class)
public class ShadowRenderBase {
    private static final Object sLock = new Object();
    private static boolean sQuit = false;
    /** "WIDTHxHEIGHT" of each screenshot native was asked to take. */
    public static final List<String> screenshots = Collections.synchronizedList(new ArrayList<String>());

    @Implementation
    protected static int nativeInit(Object args) throws InterruptedException {
        synchronized (sLock) {
            while (!sQuit) {
                sLock.wait();
            }
        }
        return 0;
    }

    @Implementation
    protected static void nativeQuit() {
        synchronized (sLock) {
            sQuit = true;
            sLock.notifyAll();
        }
    }

    @Implementation
    protected static void nativeTakeScreenshot(int w, int h, int format, boolean isMirrorMode) {
        screenshots.add(w + "x" + h);
    }

    @Resetter
    public static void reset() {
        nativeQuit();
        synchronized (sLock) {
            sQuit = false;
        }
        screenshots.clear();
    }
}
