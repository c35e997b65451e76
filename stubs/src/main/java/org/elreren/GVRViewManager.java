// Stand-in for the 3D engine fork's view manager (org.elreren.GVRViewManager): the GVRContext of a running app. It owns
// the main scene and the controller manager, runs the frame (GL tasks, onStep, draw-frame listeners, animations,
// timers) when the backend's renderer calls beforeDrawEyes, and its render thread drives that renderer once per
// frame. It draws nothing.
package org.elreren;

import android.os.Process;

import org.elreren.animation.GVRAnimationEngine;
import org.elreren.openvr.ControllerManager;
import org.elreren.periodic.GVRPeriodicEngine;
import org.elreren.utility.Log;

public class GVRViewManager extends GVRContext {
    private static final String TAG = "GVRViewManager";
    /** 60 frames per second. */
    private static final long FRAME_NANOS = 1000000000L / 60;

    protected GVRScene mMainScene;
    protected GVRRenderBundle mRenderBundle;
    public ControllerManager controllerManager = new ControllerManager();

    private final GVRMain mMain;
    private FocusRenderer frameRenderer;
    private Thread renderThread;
    private boolean initDone;
    private boolean initFailed;
    private volatile boolean ready;
    private float frameTime;
    private long frameCount;
    private int eyesRendered;

    public GVRViewManager(GVRActivity activity, GVRMain main) {
        super(activity);
        mMain = main;
        mMainScene = new GVRScene(this);
        mRenderBundle = new GVRRenderBundle(activity.getAppSettings());
    }

    @Override
    public GVRScene getMainScene() {
        return mMainScene;
    }

    @Override
    public ControllerManager getControllerManager() {
        return controllerManager;
    }

    @Override
    public boolean getSupportsReprojection() {
        return getViewSupportsReprojection();
    }

    public boolean getViewSupportsReprojection() {
        return false;
    }

    /** The headset backend hands over the renderer its native side draws with. */
    public void setFrameRenderer(FocusRenderer renderer) {
        frameRenderer = renderer;
    }

    /**
     * One frame: the renderer sets the controllers and calls beforeDrawEyes (the frame's work), draws each eye, and
     * ends the frame. frameTime is the time since the previous frame in seconds.
     */
    public synchronized void drawFrame(float frameTime) {
        this.frameTime = frameTime;
        frameRenderer.beforeDrawFrame();
        frameRenderer.onDrawEye(0);
        frameRenderer.onDrawEye(1);
        frameRenderer.afterDrawFrame();
    }

    /** Starts the render thread; frames follow each other at 60 per second until stopRendering. */
    public synchronized void startRendering() {
        if (renderThread != null || frameRenderer == null) {
            return;
        }
        renderThread = new Thread("GVR-Render") {
            @Override
            public void run() {
                Process.setThreadPriority(Process.THREAD_PRIORITY_DISPLAY);
                long last = System.nanoTime();
                while (!isInterrupted()) {
                    long now = System.nanoTime();
                    drawFrame((now - last) / 1e9f);
                    last = now;
                    long sleepNanos = FRAME_NANOS - (System.nanoTime() - now);
                    if (sleepNanos > 0) {
                        try {
                            Thread.sleep(sleepNanos / 1000000, (int) (sleepNanos % 1000000));
                        } catch (InterruptedException e) {
                            break;
                        }
                    }
                }
            }
        };
        renderThread.start();
    }

    public void stopRendering() {
        Thread thread;
        synchronized (this) {
            thread = renderThread;
            renderThread = null;
        }
        if (thread != null && thread != Thread.currentThread()) {
            thread.interrupt();
            try {
                thread.join();
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
    }

    /** Shows the splash and runs the app's onInit once, on the render thread. */
    public void onSurfaceCreated() {
        if (initDone) {
            return;
        }
        initDone = true;
        GVRTexture splash = mMain.getSplashTexture(this);
        Log.d(TAG, "splash " + (splash != null ? splash.getWidth() + "x" + splash.getHeight() : "none"));
        try {
            mMain.onInit(this);
        } catch (Throwable t) {
            initFailed = true;
            Log.e(TAG, "onInit failed: " + t);
            t.printStackTrace();
        }
    }

    public void signalReady() {
        ready = true;
    }

    public boolean isReady() {
        return ready;
    }

    /** The frame's work before any eye is drawn: GL tasks, onStep, draw-frame listeners, animations, timers. */
    public void beforeDrawEyes() {
        Runnable task;
        while ((task = glTasks.poll()) != null) {
            task.run();
        }
        if (!initDone || initFailed) {
            return;
        }
        mMain.onStep();
        for (GVRDrawFrameListener listener : drawFrameListeners) {
            listener.onDrawFrame(frameTime);
        }
        GVRAnimationEngine.getInstance(this).step(frameTime);
        GVRPeriodicEngine.getInstance(this).step(frameTime);
    }

    public void afterDrawEyes() {
        frameCount++;
    }

    public long getFrameCount() {
        return frameCount;
    }

    /** Only marks the sensored (head-locked) scene as updated; there is no sensor to attach. */
    public boolean updateSensoredScene() {
        return true;
    }

    /** Counts the eye passes; nothing is drawn. */
    public void renderCamera(GVRScene scene, GVRCamera camera, GVRRenderBundle renderBundle) {
        eyesRendered++;
    }

    public int getEyesRendered() {
        return eyesRendered;
    }

    public void captureCenterEye() {
    }

    public void capture3DScreenShot() {
    }

    public void captureLeftEye() {
    }

    public void captureRightEye() {
    }

    public void captureFinish() {
    }
}
