// Stand-in for the 3D engine fork's asset loader (org.elreren.GVRAssetLoader): decodes the drawable to learn its size
// and hands back a texture; null when the resource can't be read.
package org.elreren;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import org.elreren.utility.Log;

public class GVRAssetLoader {
    private final GVRContext context;

    GVRAssetLoader(GVRContext context) {
        this.context = context;
    }

    public GVRTexture loadTexture(GVRAndroidResource resource) {
        Bitmap bitmap;
        try {
            bitmap = BitmapFactory.decodeResource(context.getContext().getResources(), resource.getResourceId());
        } catch (RuntimeException e) {
            bitmap = null;
        }
        if (bitmap == null) {
            Log.e("GVRAssetLoader", "cannot load texture 0x" + Integer.toHexString(resource.getResourceId()));
            return null;
        }
        return new GVRTexture(context, bitmap.getWidth(), bitmap.getHeight());
    }
}
