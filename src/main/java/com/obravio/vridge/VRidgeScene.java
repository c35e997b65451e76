/*
 * Drives the streaming VR scene: decoded video arrives on a Surface backed by an external texture
 * that two per-eye screens display, while a dot field and the status overlay fill the view when no
 * stream is shown. The frame-available callback bumps framesAvailable and wakes the render thread;
 * onDrawFrame latches every pending frame, looks up each one's timing context by timestamp, and
 * hands the last pose to timewarp. onInit sets up the scene, applies server messages and calls
 * notifyStart on frame listeners such as the session; after that onStep and onDrawFrame run every
 * frame. Server display config sets screen scale and eye offset, and fadeBackground cross-fades
 * the screens against the dot field.
 */
package com.obravio.vridge;

import android.content.pm.PackageManager;
import android.graphics.SurfaceTexture;
import android.hardware.Camera;
import android.view.Surface;

import com.obravio.vridge.Communication.hub.ConnectionHub;
import com.obravio.vridge.Communication.hub.ConnectionListener;
import com.obravio.vridge.state.ConnectionState;
import com.obravio.vridge.proto.DisplayConfig;
import com.obravio.vridge.proto.FrameContext;
import com.obravio.vridge.proto.ServerMessage;
import com.obravio.vridge.timewarp.TimewarpController;
import com.obravio.vridge.stats.frames.FrameStats;
import com.obravio.vridge.timewarp.frames.TimewarpSubmitter;
import com.obravio.vridge.timing.FrameTimer;
import com.obravio.vridge.util.analytics.Analytics;
import com.obravio.vridge.util.ErrorDialog;
import com.obravio.vridge.util.Log2;
import com.obravio.vridgefocus.R;

import java.util.LinkedList;

import org.elreren.GVRAndroidResource;
import org.elreren.GVRContext;
import org.elreren.GVRDrawFrameListener;
import org.elreren.GVRExternalTexture;
import org.elreren.GVRMain;
import org.elreren.GVRMaterial;
import org.elreren.GVRMesh;
import org.elreren.GVRScene;
import org.elreren.GVRSceneObject;
import org.elreren.GVRTexture;
import org.elreren.animation.GVRAnimation;
import org.elreren.animation.GVRAnimationEngine;
import org.elreren.animation.GVROnFinish;
import org.elreren.animation.GVROpacityAnimation;
import org.elreren.scene_objects.GVRCameraSceneObject;
import org.joml.Matrix4f;
import org.joml.Quaternionf;

public class VRidgeScene extends GVRMain implements GVRDrawFrameListener, ActivityCallbacks {
    private SurfaceTexture surfaceTexture = null;
    private Surface surface = null;
    private GVRSceneObject leftScreen = null;
    private GVRSceneObject rightScreen = null;
    private StatusOverlay overlay;

    //Frames made available on the surface and frames consumed in onDrawFrame.
    //While they differ, there are new frames waiting to be consumed.

    private volatile int framesAvailable = 0;
    /**
     * Only changed in onDrawFrame; while it trails framesAvailable, that many frames still wait to
     * be latched with updateTexImage.
     */
    private int framesConsumed = 0;

    private long lastStepTime;
    private DotField dotField;
    /**
     * Row data of the 4x4 pose of the last consumed frame; the watermark reads it every draw, even
     * when no new frame arrived.
     */
    private float[] timewarpMatrix = new float[16];
    /**
     * Monitor used only so onDrawFrame can sleep until the frame callback calls notifyAll.
     */
    private final Object frameLock = new Object();

    float worldScale = 1.0f; //Scale of the stereo virtual screens.
    float eyeOffset = 0.0f; //Horizontal offset of the stereo virtual screens.

    boolean showWatermark = false; //Debug variable. Show a watermark in the scene.
    GVRSceneObject watermarkParent = null;
    GVRSceneObject watermark = null;
    Matrix4f headMatrix = new Matrix4f();
    Matrix4f trackingMatrix = new Matrix4f();

    @Override
    public GVRContext getSceneContext() {
        return super.getGVRContext();
    }

    GVRCameraSceneObject cameraPreview = null;

    private void hideCameraPreview() {
        // Disables and pauses the preview but keeps the object, so a later toggle reuses it
        // without reopening the camera.
        if (cameraPreview != null) {
            cameraPreview.setEnable(false);
            cameraPreview.pause();
        }
    }

    private void showCameraPreview() {
        // The preview is refused while the most recent server message reports ArCore as enabled.
        if (ConnectionHub.getLastMessage() != null && ConnectionHub.getLastMessage().getArCoreEnabled()) {
            Log2.e("ArCore enabled, camera preview cannot be displayed.");
            return;
        }

        if (getSceneContext() == null) {
            Log2.d("Context not available, preview cannot be enabled");
            return;
        }

        if (!getSceneContext().getContext().getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA)) {
            Log2.d("Camera not available, preview cannot be enabled");
            return;
        }

        // Built once on first use; if camera access fails it stays null, the enable block below is
        // skipped, and the next toggle tries again.
        if (cameraPreview == null) {
            try {
                cameraPreview = new GVRCameraSceneObject(getSceneContext(), 0.8f, 0.6f);
                Camera.Size previewSize = cameraPreview.GetPreviewSize();
                // Keeps the quad at the camera's proportions: a 640 × 480 preview gives aspect
                // 1.333, so the 5-unit-wide quad is 3.75 high.
                float aspect = (float) previewSize.width / (float) previewSize.height;
                float width = 5;
                float height = width / aspect;
                GVRMesh mesh = getSceneContext().createQuad(width, height);
                cameraPreview.getRenderData().setMesh(mesh);
                cameraPreview.getRenderData().setRenderingOrder(4000);
                cameraPreview.getRenderData().setDepthTest(false);

                cameraPreview.setUpCameraForVrMode(1);
                // Places the preview 3 units in front of the camera rig it is attached to below.
                cameraPreview.getTransform().setPositionZ(-3);

                getSceneContext().getMainScene().getMainCameraRig().addChildObject(cameraPreview);
            } catch (GVRCameraSceneObject.GVRCameraAccessException ex) {
                ErrorDialog.showCameraAccessError(getSceneContext().getActivity());
            }
        }

        if (cameraPreview != null) {
            cameraPreview.setEnable(true);
            cameraPreview.resume();
        }
    }

    private void registerConnectionListener() {
        // Applies whatever message is already stored before listening, so config received before
        // the scene existed still takes effect; a null result is ignored by applyServerMessage.
        applyServerMessage(ConnectionHub.getLastMessage());
        ConnectionHub.addListener(new ConnectionListener() {
            @Override
            public void onMessage(ServerMessage message) {
                applyServerMessage(message);
            }
        });
    }

    public void stop() {
        notifyStop();
    }

    public synchronized void notifyStart() {
        //Called once the scene is initialized.
        for (FrameListener listener : frameListeners) {
            listener.onStart();
        }
    }

    public synchronized void notifyFrame() {
        //Called at the start of every onDrawFrame.
        for (FrameListener listener : frameListeners) {
            listener.onFrame();
        }
    }

    public synchronized void notifyStop() {
        for (FrameListener listener : frameListeners) {
            listener.onStop();
        }
    }

    /**
     * Listeners receive onStart once in onInit, onFrame at each draw and onStop from stop.
     */
    private LinkedList<FrameListener> frameListeners = new LinkedList<FrameListener>();

    @Override
    public GVRTexture getSplashTexture(GVRContext context) {
        // Loads the GearVR splash texture:
        GVRTexture t = context.getAssetLoader()
                .loadTexture(new GVRAndroidResource(context, R.drawable.splash));
        // Falls back to the framework's default splash when loading the resource gives no texture.
        if (t != null) {
            return t;
        }
        return super.getSplashTexture(context);
    }

    @Override
    public void onDrawFrame(float frameTime) {
        notifyFrame();

        if (surfaceTexture != null) {
            // Frames are latched only once the fade to the video screens has finished and the dot
            // field is disabled; until then the counters drift apart and the backlog is drained in
            // a single pass later.
            if (dotField != null && !dotField.isEnabled()) {

                // Waits only when nothing is pending; wait releases frameLock, and the callback's
                // notifyAll ends the wait early, otherwise it times out after 10 ms.
                if (framesConsumed == framesAvailable) {
                    try {
                        //Wait up to 10ms for a new frame
                        synchronized (frameLock) {
                            frameLock.wait(10);
                        }
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }

                int frameCount = 0;
                FrameContext frameContext = null;

                while (framesConsumed != framesAvailable) {
                    surfaceTexture.updateTexImage();
                    //Update timing data on every frame; only the last one is used for timewarp.
                    frameContext = FrameTimer.lookup(surfaceTexture.getTimestamp() / 1000);
                    framesConsumed++;
                    frameCount++;

                    //Track when the frame was consumed for FPS tracking
                    FrameStats.frames.increment();
                    Analytics.trackFrame();
                }

                // Only a full 16-value matrix counts as a tracked pose; anything else, or no frame
                // latched, is submitted as untracked.
                if(frameContext != null && frameContext.getMatrixCount() == 16){
                    //Update timewarp with the pose of the last consumed frame.
                    for(int i = 0; i < 16; i++){
                        timewarpMatrix[i] = frameContext.getMatrix(i);
                    }
                    getSceneContext().getActivity().updateTimewarp(timewarpMatrix);
                    // frameCount tells the submitter how many decoded frames this single draw
                    // covered.
                    TimewarpSubmitter.submit(timewarpMatrix, frameCount);
                } else {
                    TimewarpSubmitter.submitUntracked(frameCount);
                }

                //Track the dropped frames for FPS/quality tracking
                if (frameCount > 1) {
                    // Every frame latched beyond the first was never shown: latching 3 frames in
                    // one draw adds 2 dropped.
                    FrameStats.dropped.add(frameCount - 1);
                }

                if (frameCount == 0) {
                    //no frames to consume
                    TimewarpSubmitter.submitNoFrame();
                }
            }
        }

        if(VridgeSession.streamReady){
            // TimewarpController is created in setupScene under the same flag, so it is only
            // updated when it was set up.
            TimewarpController.update();
        }

        if(watermark != null){
            //Do a watermark rotation sim by getting current headmatrix
            headMatrix.set(timewarpMatrix);
            trackingMatrix.set(getSceneContext().getActivity().getTrackingData(0.0f));
            //Delta = first - render
            Matrix4f delta = headMatrix.mul(trackingMatrix.invert());
            Quaternionf q = new Quaternionf();
            q.setFromNormalized(delta);
            // The framework's setRotation takes w first, unlike the x, y, z, w order of the
            // quaternion's fields.
            watermarkParent.getTransform().setRotation(q.w, q.x, q.y, q.z);
        }
    }

    @Override
    public void onInit(GVRContext gvrContext) throws Throwable {
        super.onInit(gvrContext);
        gvrContext.registerDrawFrameListener(this);

        // Must precede registerConnectionListener, because applyServerMessage moves leftScreen and
        // rightScreen without null checks; notifyStart runs last so listeners start with the scene
        // complete.
        setupScene(gvrContext);
        registerConnectionListener();
        notifyStart();
        // The first onStep measures from here, not from the epoch.
        lastStepTime = System.currentTimeMillis();
    }

    @Override
    public void onStep() {
        super.onStep();

        long now = System.currentTimeMillis();
        // Milliseconds since the previous step, or since onInit for the first one.
        long deltaTime = now - lastStepTime;

        overlay.update(deltaTime);
        // While the dot field shows, timewarp is driven locally instead of from stream poses.
        if (dotField.isEnabled()) {
            dotField.update(deltaTime);
            getSceneContext().getActivity().updateTimewarpLocally();
        }

        lastStepTime = now;
    }

    public void toggleCameraPreview() {
        // A preview that exists but is disabled is shown again through showCameraPreview.
        if (cameraPreview != null && cameraPreview.isEnabled()) {
            hideCameraPreview();
        } else {
            showCameraPreview();
        }
    }

    private void setupScene(GVRContext gvrContext) {
        GVRScene scene = gvrContext.getMainScene();
        GVRTexture videoTexture = new GVRExternalTexture(gvrContext);

        // The SurfaceTexture feeds the external texture both screens sample, and the Surface
        // wrapping it is returned by getSurface for the decoder.
        surfaceTexture = new SurfaceTexture(videoTexture.getId());
        surface = new Surface(surfaceTexture);
        surfaceTexture.setOnFrameAvailableListener(new SurfaceTexture.OnFrameAvailableListener() {
            @Override
            public void onFrameAvailable(SurfaceTexture sTexture) {
                // Only counts and wakes; the actual latching happens on the render thread in
                // onDrawFrame.
                framesAvailable++;
                synchronized (frameLock) {
                    frameLock.notifyAll();
                }
            }
        });


        if (showWatermark) {
            GVRTexture watermarkTexture = gvrContext.getAssetLoader()
                    .loadTexture(new GVRAndroidResource(gvrContext, R.drawable.watermark_white));
            watermarkParent = new GVRSceneObject(gvrContext);
            watermark = new GVRSceneObject(gvrContext, 0.246f, 0.174f, watermarkTexture);
            watermark.getTransform().setPosition(0.25f, -0.3f, -1.0f);
            watermark.getRenderData().setRenderingOrder(4000);
            watermark.getRenderData().setDepthTest(false);
            watermarkParent.addChildObject(watermark);
            scene.getMainCameraRig().addChildObject(watermarkParent);
        }

        //Fov, left right top bottom.
        float[] fov = getSceneContext().getActivity().getFov(0);

        Log2.e("Render fov lrtb " + fov[0] + " " + fov[1] + " " +  fov[2] + " " + fov[3]);

        //The screens are placed 0.55 in front of the eye cameras.
        float z = -0.55f;
        float maxSize = 0;

        float[] screenWidths = new float[4];

        //Size the screens to cover the reported fov at that distance.
        for (int i = 0; i < 4; i++) {
            // Half-extent of the screen along each fov edge at distance 0.55: a 45 degree edge
            // gives 0.55 × tan 45° = 0.55.
            screenWidths[i] = (float) (z * -1 * Math.tan(Math.toRadians(fov[i])));

            if (screenWidths[i] > maxSize) {
                maxSize = screenWidths[i];
            }
        }

        Log2.e("Screen size lrtb " + screenWidths[0] + " " + screenWidths[1] + " " +  screenWidths[2] + " " + screenWidths[3]);

        leftScreen = new GVRSceneObject(gvrContext, screenWidths[0], screenWidths[1], screenWidths[2], screenWidths[3], videoTexture, GVRMaterial.GVRShaderType.OESHorizontalStereo.ID);
        leftScreen.getTransform().setPositionZ(z);
        leftScreen.getRenderData().setRenderingOrder(3600);
        // Render mask 1 limits the left screen to the left eye; the right screen below uses 2.
        leftScreen.getRenderData().setRenderMask(1);
        scene.getMainCameraRig().getLeftCamera().addChildObject(leftScreen);

        //The right screen mirrors the left screen's left/right extents.
        rightScreen = new GVRSceneObject(gvrContext, screenWidths[1], screenWidths[0], screenWidths[2], screenWidths[3], videoTexture, GVRMaterial.GVRShaderType.OESHorizontalStereo.ID);
        rightScreen.getTransform().setPositionZ(z);
        rightScreen.getRenderData().setRenderingOrder(3600);
        rightScreen.getRenderData().setRenderMask(2);
        scene.getMainCameraRig().getRightCamera().addChildObject(rightScreen);

        overlay = new StatusOverlay(gvrContext);

        dotField = new DotField(gvrContext);
        scene.addSceneObject(dotField);
        // Starts with the screens fading out and the dot field visible, since no stream is shown
        // yet.
        fadeBackground(false);

        if(VridgeSession.streamReady){
            TimewarpController.create(getGVRContext());
        }
    }

    @Override
    public void setConnectionState(ConnectionState state) {
        ConnectionState oldState = overlay.getState();
        // Repeating the current state does nothing, so a second BACKGROUND does not restart the
        // fade; during a popup the old state reads as POPUP.
        if (oldState == state) {
            return;
        }
        overlay.setState(state);

        // BACKGROUND fades the video screens in and hides the dots; leaving it fades the screens
        // out again.
        if (state == ConnectionState.BACKGROUND) {
            fadeBackground(true);
        } else if (oldState == ConnectionState.BACKGROUND) {
            fadeBackground(false);
        }
    }

    @Override
    public void showMessage(String message, float seconds) {
        // The overlay exists only after onInit, so messages sent earlier are logged and dropped.
        if (overlay != null) {
            overlay.showPopup(message, seconds);
        } else {
            Log2.i("Overlay not initialized, cannot show popup.");
        }
    }

    @Override
    public synchronized void addFrameListener(FrameListener frameListener) {
        frameListeners.add(frameListener);
    }

    /**
     * The session starts with the scene: it is added as a frame listener, so notifyStart in
     * onInit starts it.
     */
    @Override
    public void attachSession(VridgeSession session) {
        addFrameListener(session);
    }

    /**
     * Without a stream that can be decoded, the screens fade out and the dot field shows again.
     */
    @Override
    public void setStreamAvailable(boolean available) {
        // Only the unavailable case acts here; the screens are brought back through
        // setConnectionState.
        if (!available) {
            fadeBackground(false);
        }
    }

    @Override
    public Surface getSurface() {
        return surface;
    }

    @Override
    public void fadeBackground(final boolean fade) {
        // Each screen starts at the opposite of its target opacity and animates to it over 1
        // second: fade true goes 0 to 1, fade false goes 1 to 0.
        leftScreen.getRenderData().getMaterial().setOpacity(fade ? 0f : 1f);
        rightScreen.getRenderData().getMaterial().setOpacity(fade ? 0f : 1f);
        leftScreen.setEnable(true);
        rightScreen.setEnable(true);
        // Enabling the field rebuilds its dots if they were cleared, so they stay visible during
        // the whole fade.
        dotField.setEnable(true);
        GVRAnimation animA = new GVROpacityAnimation(leftScreen, 1, fade ? 1f : 0f);
        GVRAnimation animB = new GVROpacityAnimation(rightScreen, 1, fade ? 1f : 0f);
        // Only animA carries the callback, since both animations run for the same time; the dot
        // field is hidden only once the screens are fully opaque.
        animA.setOnFinish(new GVROnFinish() {
            @Override
            public void finished(GVRAnimation animation) {
                dotField.setEnable(!fade);
            }
        });

        animA.start(GVRAnimationEngine.getInstance(getGVRContext()));
        animB.start(GVRAnimationEngine.getInstance(getGVRContext()));
    }

    private void applyServerMessage(ServerMessage serverMessage) {
        if (serverMessage != null && serverMessage.hasDisplayConfig()) {
            DisplayConfig dc = serverMessage.getDisplayConfig();
            // World scale changes only x and y, so the screens grow or shrink around their centres
            // while keeping their distance.
            if (dc.hasWorldScale()) {
                worldScale = dc.getWorldScale();
                if (leftScreen != null) {
                    leftScreen.getTransform().setScale(worldScale, worldScale, 1);
                }
                if (rightScreen != null) {
                    rightScreen.getTransform().setScale(worldScale, worldScale, 1);
                }
            }
            // Applied whenever a display config is present; each screen moves relative to its own
            // eye camera, so an offset of 0.02 places them 0.04 apart.
            eyeOffset = dc.getEyeOffset();
            leftScreen.getTransform().setPositionX(-eyeOffset);
            rightScreen.getTransform().setPositionX(eyeOffset);
        }
        // Once ArCore is reported, the preview is closed and released rather than paused, and
        // showCameraPreview refuses to recreate it.
        if (serverMessage != null && serverMessage.getArCoreEnabled() && cameraPreview != null) {
            hideCameraPreview();
            cameraPreview.close();
            cameraPreview = null;
        }
    }
}
