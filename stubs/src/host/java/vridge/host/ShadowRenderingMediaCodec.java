// Stand-in for the decoder hardware's output to a Surface: Robolectric's MediaCodec shadow drops rendered buffers, so
// this one hands each picture buffer released with render=true to the SurfaceTexture behind the configured Surface,
// stamped with the buffer's presentation time in nanoseconds, as the platform does; it also tells whether the codec
// gave its hardware instance back (release).
package vridge.host;

import android.graphics.SurfaceTexture;
import android.media.MediaCodec;
import android.media.MediaCrypto;
import android.view.Surface;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowMediaCodec;
import org.robolectric.shadows.ShadowSurface;
import org.robolectric.util.ReflectionHelpers;

@Implements(MediaCodec.class)
public class ShadowRenderingMediaCodec extends ShadowMediaCodec {
    private Surface surface;
    private boolean released;

    /** The hardware decoder instance is given back. */
    @Implementation
    protected void native_release() {
        released = true;
    }

    public boolean isReleased() {
        return released;
    }

    @Override
    @Implementation
    protected void native_configure(String[] keys, Object[] values, Surface surface, MediaCrypto crypto,
            Object descramblerBinder, int flags) {
        this.surface = surface;
        super.native_configure(keys, values, surface, crypto, descramblerBinder, flags);
    }

    @Override
    @Implementation
    protected void releaseOutputBuffer(int index, boolean render) {
        MediaCodec.BufferInfo[] infos = ReflectionHelpers.getField(this, "outputBufferInfos");
        MediaCodec.BufferInfo info = infos[index];
        long timestampNs = info.presentationTimeUs * 1000;
        // Parameter sets configure the decoder and give no picture.
        boolean picture = (info.flags & MediaCodec.BUFFER_FLAG_CODEC_CONFIG) == 0;
        super.releaseOutputBuffer(index, render);
        SurfaceTexture texture = surface == null ? null : ((ShadowSurface) Shadow.extract(surface)).getSurfaceTexture();
        if (render && picture && texture != null)
            ShadowFrameSurfaceTexture.frameRendered(texture, timestampNs);
    }
}
