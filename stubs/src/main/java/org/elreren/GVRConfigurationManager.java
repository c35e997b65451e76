// Stand-in for the 3D engine fork's configuration manager (org.elreren.GVRConfigurationManager): multiview, headset
// dock state and whether a dock listener is wanted.
package org.elreren;

public class GVRConfigurationManager {
    private final GVRActivity activity;
    private boolean dockListenerRequired = true;

    public GVRConfigurationManager(GVRActivity activity) {
        this.activity = activity;
    }

    public boolean usingMultiview() {
        return false;
    }

    public boolean isHmtConnected() {
        return false;
    }

    public void setDockListenerRequired(boolean required) {
        dockListenerRequired = required;
    }

    public boolean isDockListenerRequired() {
        return dockListenerRequired;
    }
}
