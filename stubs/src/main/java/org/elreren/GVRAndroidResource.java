// Stand-in for the 3D engine fork's resource handle (org.elreren.GVRAndroidResource): an Android resource id.
package org.elreren;

public class GVRAndroidResource {
    private final GVRContext context;
    private final int resourceId;

    public GVRAndroidResource(GVRContext context, int resourceId) {
        this.context = context;
        this.resourceId = resourceId;
    }

    public GVRContext getContext() {
        return context;
    }

    public int getResourceId() {
        return resourceId;
    }
}
