// Stand-in for the 3D engine fork's native activity interface (org.elreren.IActivityNative): what the engine asks of the
// headset backend (tracking, field of view, timewarp, the camera rig).
package org.elreren;

public interface IActivityNative {
    float[] getCurrentTrackingData(float secondsFromStart);

    float[] getFov(int eye);

    long getNative();

    void recenterOrientation();

    void setCameraRig(GVRCameraRig cameraRig);

    void setTimewarpEnabled(boolean enable);

    void updateTimewarp(float[] matrix);

    void onDestroy();

    void onDock();

    void onUndock();
}
