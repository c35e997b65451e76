// Stand-in for the 3D engine fork's app entry (org.elreren.GVRMain): the engine calls onInit once on its render thread,
// then onStep every frame.
package org.elreren;

public abstract class GVRMain {
    private GVRContext gvrContext;

    public GVRContext getGVRContext() {
        return gvrContext;
    }

    public void onInit(GVRContext gvrContext) throws Throwable {
        this.gvrContext = gvrContext;
    }

    public void onStep() {
    }

    /** The texture shown while onInit runs: a plain one unless the app brings its own. */
    public GVRTexture getSplashTexture(GVRContext gvrContext) {
        return new GVRTexture(gvrContext);
    }
}
