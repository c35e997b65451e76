// Stand-in for the SurfaceTexture's native buffer queue: each frame rendered into it (ShadowRenderingMediaCodec)
// calls the frame-available listener; updateTexImage latches the oldest queued frame and getTimestamp reports its
// time stamp.
package vridge.host;

import android.graphics.SurfaceTexture;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowSurfaceTexture;
import org.robolectric.util.ReflectionHelpers;

import java.lang.ref.WeakReference;
import java.util.ArrayDeque;

@Implements(SurfaceTexture.class)
public class ShadowFrameSurfaceTexture extends ShadowSurfaceTexture {
    private final ArrayDeque<Long> queuedNs = new ArrayDeque<Long>();
    private long latchedNs;

    static void frameRendered(SurfaceTexture texture, long timestampNs) {
        ShadowFrameSurfaceTexture shadow = Shadow.extract(texture);
        synchronized (shadow) {
            shadow.queuedNs.add(timestampNs);
        }
        ReflectionHelpers.callStaticMethod(SurfaceTexture.class, "postEventFromNative",
                ReflectionHelpers.ClassParameter.from(WeakReference.class, new WeakReference<SurfaceTexture>(texture)));
    }

    @Implementation
    protected synchronized void updateTexImage() {
        if (!queuedNs.isEmpty())
            latchedNs = queuedNs.poll();
    }

    @Implementation
    protected synchronized long getTimestamp() {
        return latchedNs;
    }
}
