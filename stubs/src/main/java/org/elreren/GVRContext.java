// Stand-in for the 3D engine fork's context (org.elreren.GVRContext): the app's handle to the engine (activity, main
// scene, assets, frame listeners, GL-thread tasks, controllers and the fork's remote settings).
package org.elreren;

import android.content.Context;

import com.obravio.vridge.settings.RemoteSettings;

import java.util.List;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicInteger;

import org.elreren.openvr.ControllerManager;

/**
 * Holds state shared with GVRViewManager: tasks queued by runOnGlThread and registered draw-frame
 * listeners only take effect when GVRViewManager.beforeDrawEyes runs a frame, and texture ids come
 * from a per-context counter starting at 1.
 */
public abstract class GVRContext {
    private final GVRActivity activity;
    private final GVRAssetLoader assetLoader = new GVRAssetLoader(this);
    private final AtomicInteger nextTextureId = new AtomicInteger(1);
    protected final List<GVRDrawFrameListener> drawFrameListeners = new CopyOnWriteArrayList<GVRDrawFrameListener>();
    protected final ConcurrentLinkedQueue<Runnable> glTasks = new ConcurrentLinkedQueue<Runnable>();
    private volatile RemoteSettings remoteSettings;

    protected GVRContext(GVRActivity activity) {
        this.activity = activity;
    }

    public Context getContext() {
        return activity;
    }

    public GVRActivity getActivity() {
        return activity;
    }

    public abstract GVRScene getMainScene();

    public abstract ControllerManager getControllerManager();

    public abstract boolean getSupportsReprojection();

    public GVRAssetLoader getAssetLoader() {
        return assetLoader;
    }

    public GVRMesh createQuad(float width, float height) {
        return new GVRMesh(this, width, height);
    }

    public void registerDrawFrameListener(GVRDrawFrameListener listener) {
        drawFrameListeners.add(listener);
    }

    public void unregisterDrawFrameListener(GVRDrawFrameListener listener) {
        drawFrameListeners.remove(listener);
    }

    /** Runs the task on the render thread before the next frame's onStep. */
    public void runOnGlThread(Runnable runnable) {
        glTasks.add(runnable);
    }

    public void setRemoteSettingsProxy(RemoteSettings remoteSettings) {
        this.remoteSettings = remoteSettings;
    }

    public RemoteSettings getRemoteSettingsProxy() {
        return remoteSettings;
    }

    int generateTextureId() {
        return nextTextureId.getAndIncrement();
    }
}
