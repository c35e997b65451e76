/*
 * Keeps an ARCore session running on its own low-priority thread and supplies the camera's
 * position for the head pose. The constructor registers for permission results and server
 * messages, and starts tracking at once if the current message already asks for ARCore.
 * startTracking checks device support and then posts startSession to the GL thread. startSession
 * asks for camera permission or an ARCore install, configures the session and starts a loop that
 * polls frames about 32 times a second. That loop stores translation and rotation under this
 * object's lock, and applyHeadPose, called from another thread under the same lock, writes a
 * yaw-rotated translation into the caller's matrix.
 */
package com.obravio.vridge.tracking;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.opengl.EGL14;
import android.opengl.EGLConfig;
import android.opengl.EGLContext;
import android.opengl.EGLDisplay;
import android.opengl.EGLSurface;
import android.os.SystemClock;
import android.view.Surface;

import com.google.ar.core.ArCoreApk;
import com.google.ar.core.Camera;
import com.google.ar.core.Config;
import com.google.ar.core.Pose;
import com.google.ar.core.Session;
import com.google.ar.core.TrackingState;
import com.google.ar.core.exceptions.CameraNotAvailableException;
import com.google.ar.core.exceptions.UnavailableApkTooOldException;
import com.google.ar.core.exceptions.UnavailableArcoreNotInstalledException;
import com.google.ar.core.exceptions.UnavailableSdkTooOldException;
import com.obravio.vridge.Communication.hub.ConnectionHub;
import com.obravio.vridge.Communication.hub.ConnectionListener;
import com.obravio.vridge.MainActivity;
import com.obravio.vridge.proto.ServerMessage;
import com.obravio.vridge.util.AngleConverter;
import com.obravio.vridge.util.ErrorDialog;
import com.obravio.vridge.util.Log2;
import com.obravio.vridge.util.PermissionListener;
import com.obravio.vridgefocus.R;

import org.apache.commons.lang3.ArrayUtils;
import org.elreren.GVRContext;
import org.elreren.GVRExternalTexture;
import org.joml.Matrix4f;
import org.joml.Quaternionf;
import org.joml.Vector3f;

public class ArCoreTracker implements PermissionListener {

    private Session session = null;
    /**
     * Set true by the tracking thread when its loop starts and false by pauseSession. The loop
     * runs only while it is true, and TrackingController reads it from its own thread, hence
     * volatile.
     */
    public volatile boolean trackingEnabled = false;
    /**
     * Becomes true after the first frame whose camera reports TRACKING. applyHeadPose captures the
     * yaw offset only once this is true, and startSession resets it for each new session.
     */
    boolean poseValid = false;

    /**
     * Yaw difference between the head orientation and the ARCore rotation, held until
     * resetYawCapture clears yawCaptured.
     */
    private float initialYaw = 0;
    private boolean yawCaptured = false;
    Thread trackingThread;

    // Camera pose in Android's GL world space
    private float[] translation = new float[3];
    /**
     * Holds only the rotation part of the camera pose; the position is kept separately in
     * translation.
     */
    Pose pose = null;

    /**
     * Scratch objects reused by computeYawOffset so each call does not allocate a matrix and
     * quaternion.
     */
    Matrix4f matrix = new Matrix4f();
    Quaternionf orientation = new Quaternionf();
    Quaternionf yawRotation = new Quaternionf();
    Activity activity;
    Context context;
    GVRContext gvrContext;

    public ArCoreTracker(GVRContext context) {
        this.gvrContext = context;
        this.activity = gvrContext.getActivity();
        this.context = activity.getBaseContext();

        // Registering lets onPermissionsResult retry tracking after the camera permission request
        // made in startSession.
        MainActivity act = (MainActivity) activity;
        if(act != null) act.addPermissionListener(this);

        ConnectionHub.addListener(new ConnectionListener() {
            @Override
            public void onMessage(ServerMessage message) {
                // Start or stop ARCore tracking as the server message requires
                if(message.usesArCoreTracking() && !trackingEnabled) {
                    startTracking();
                }else if(!message.usesArCoreTracking() && trackingEnabled){
                    pauseSession();
                }
            }
        });

        // The listener above reacts to incoming messages, so this call covers a message that
        // already requests ARCore at construction time.
        if(ConnectionHub.getCurrentMessage().usesArCoreTracking()) {
            startTracking();
        }
    }

    /**
     * Makes an OpenGL ES 2.0 context current on the calling thread, backed by a 64x64 pbuffer. The
     * tracking thread calls this first, so session.update runs with a context current on that
     * thread.
     */
    private void initEglContext() {
        // Initialize an EGL context.
        EGLDisplay display = EGL14.eglGetDisplay(EGL14.EGL_DEFAULT_DISPLAY);
        // eglInitialize writes the major version into index 0 and the minor version into index 1.
        int version[] = new int[2];
        EGL14.eglInitialize(display, version, 0, version, 1);

        final int EGL_OPENGL_ES2_BIT = 0x0004;

        // Configure EGL for pbuffer and OpenGL ES 2.0, RGB color buffer.
        int[] attribList = {
                EGL14.EGL_COLOR_BUFFER_TYPE, EGL14.EGL_RGB_BUFFER,
                EGL14.EGL_LEVEL, 0,
                EGL14.EGL_RENDERABLE_TYPE, EGL_OPENGL_ES2_BIT,
                EGL14.EGL_SURFACE_TYPE, EGL14.EGL_PBUFFER_BIT,
                EGL14.EGL_NONE
        };
        EGLConfig[] configs = new EGLConfig[1];
        int[] numConfigs = new int[1];

        // At most one matching config is requested, and the first slot is used.
        EGL14.eglChooseConfig(display, attribList, 0, configs, 0, configs.length, numConfigs, 0);
        EGLConfig config = configs[0];

        // Create a dummy EGL pbuffer surface.
        final int EGL_CONTEXT_CLIENT_VERSION = 0x3098;
        int[] contextAttribs = {EGL_CONTEXT_CLIENT_VERSION, 2, EGL14.EGL_NONE};

        int[] surfaceAttribs = {
                EGL14.EGL_WIDTH, 64,
                EGL14.EGL_HEIGHT, 64,
                EGL14.EGL_NONE
        };
        EGLSurface dummySurface = EGL14.eglCreatePbufferSurface(display, config, surfaceAttribs, 0);

        // Create EGL context
        EGLContext eglContext = EGL14.eglCreateContext(display, config, EGL14.EGL_NO_CONTEXT, contextAttribs, 0);

        // Make EGL context current
        EGL14.eglMakeCurrent(display, dummySurface, dummySurface, eglContext);
    }

    /**
     * The first availability check can return a transient, still-checking state. After 300 ms the
     * second call reads the settled result, so callers block for at least that long.
     */
    public static boolean isArCoreSupported(Context context) {
        PackageManager pm = context.getPackageManager();
        if (!pm.hasSystemFeature(PackageManager.FEATURE_CAMERA)) return false;

        ArCoreApk.getInstance().checkAvailability(context).isSupported();
        SystemClock.sleep(300);
        return ArCoreApk.getInstance().checkAvailability(context).isSupported();

    }

    /**
     * head is a row-major 4x4 with translation at indices 3, 7 and 11, so it is transposed into
     * JOML's column-major layout before the rotation is extracted. Both rotations go to xzy Euler
     * angles, and the difference of their first angles is returned. The result is 0 before any
     * ARCore pose exists.
     */
    private float computeYawOffset(float[] head) {
        if(pose == null) return 0;
        matrix.set(head).transpose();
        orientation.setFromNormalized(matrix);

        Quaternionf arPose = new Quaternionf(pose.qx(), pose.qy(), pose.qz(), pose.qw());

        double[] headEuler = AngleConverter.toEulerAngles(orientation, AngleConverter.RotationOrder.xzy);
        double[] arPoseEuler = AngleConverter.toEulerAngles(arPose, AngleConverter.RotationOrder.xzy);
        return (float)(headEuler[0] - arPoseEuler[0]);
    }

    /**
     * Runs on the GL thread. It returns without effect when a session already exists. It also
     * returns after requesting camera permission or an install, leaving session null so that a
     * later call can try again.
     */
    private void startSession() {
        if(session != null) return;

        if(!ErrorDialog.hasCameraPermission(activity)) {
            ErrorDialog.requestCameraPermission(activity);
            Log2.info("Camera access requested");
            return;
        }

        String failMessage = null;
        try {

            // Passing true lets ARCore prompt the user. INSTALL_REQUESTED returns without a
            // session, so tracking must be started again after the install.
            switch (ArCoreApk.getInstance().requestInstall(activity, true))
            {
                case INSTALLED:
                    session = new Session(context);
                    break;
                case INSTALL_REQUESTED:
                    return;
            }

        } catch (UnavailableArcoreNotInstalledException e) {
            failMessage = context.getString(R.string.arcore_not_installed);
        } catch (UnavailableApkTooOldException e) {
            failMessage = context.getString(R.string.arcore_outdated);
        } catch (UnavailableSdkTooOldException e) {
            failMessage = context.getString(R.string.arcore_app_outdated);
        } catch (Exception e) {
            failMessage = context.getString(R.string.arcore_not_supported);
        }
        if(failMessage != null) {
            Log2.debug("Arcore could not be initialized: "+failMessage);

            ((MainActivity)activity).getSession().getListener().showMessage(failMessage, 5);
            return;
        }

        // Create a session config.
        try {
            Config config = new Config(session);

            // LATEST_CAMERA_IMAGE makes update return at once with the newest frame instead of
            // blocking for the next one, which is why the loop below paces itself.
            config.setUpdateMode(Config.UpdateMode.LATEST_CAMERA_IMAGE);

            GVRExternalTexture extTex = new GVRExternalTexture(gvrContext);

            // ARCore writes camera images into this external texture name during update.
            session.setCameraTextureName(extTex.getId());
            // getDisplayOrientedPose below is expressed relative to this geometry.
            session.setDisplayGeometry(Surface.ROTATION_90, 100, 100);



            session.configure(config);
            session.resume();
        } catch (CameraNotAvailableException e) {
            // Closing and clearing the session lets the null check at the top allow another attempt.
            session.close();
            session = null;
            return;
        }

        // Polls ARCore until trackingEnabled is cleared. Frames that are not TRACKING leave the
        // previous pose in place.
        trackingThread = new Thread(new Runnable() {
            @Override
            public void run() {
                initEglContext();
                long lastTime = System.currentTimeMillis();
                trackingEnabled = true;
                while(trackingEnabled) {
                    try {
                        com.google.ar.core.Frame frame = session.update();
                        Camera camera = frame.getCamera();
                        if (camera.getTrackingState() == TrackingState.TRACKING) {
                            Pose p = camera.getDisplayOrientedPose();
                            // Shares the lock with applyHeadPose so that translation and pose are
                            // always read as a matching pair.
                            synchronized (ArCoreTracker.this) {
                                p.getTranslation(translation, 0);
                                pose = p.extractRotation();
                            }
                            poseValid = true;
                        }


                        // Targets a 31 ms period (1000 / 32 in integer math). lastTime is taken
                        // after the sleep, so only the update work is subtracted: 10 ms of work
                        // gives a 21 ms sleep, and 40 ms of work gives no sleep.
                        long time = 1000 / 32;
                        long newTime = System.currentTimeMillis();
                        time -= (newTime - lastTime);
                        if(time > 0) SystemClock.sleep(time);
                        lastTime = System.currentTimeMillis();
                    } catch (CameraNotAvailableException e) {
                        Log2.debug("Camera not available");
                        e.printStackTrace();
                        // A camera loss keeps the loop alive and retries one period later while
                        // tracking stays enabled.
                        SystemClock.sleep(1000/32);
                    }
                }
            }
        });

        // Cleared before the thread starts, so a new session recaptures yaw only after its own
        // first TRACKING frame.
        yawCaptured = false;
        poseValid = false;

        trackingThread.setPriority(Thread.MIN_PRIORITY);
        trackingThread.start();

    }

    /**
     * Clearing the flag ends the loop after its current iteration. Dropping the session lets
     * startSession build a fresh one next time.
     */
    public void pauseSession() {
        trackingEnabled = false;
        session.pause();
        session = null;
    }

    /**
     * Does nothing until ARCore has produced a pose. Example: with translation (1, 0, 0) and a
     * captured offset of π/2 radians, rotateY maps the position to (0, 0, -1) before it is written
     * into the head matrix.
     */
    public synchronized void applyHeadPose(float[] head) {
        if(pose == null) return;

        if(!yawCaptured && poseValid) {
            initialYaw = computeYawOffset(head);
            yawCaptured = true;

            yawRotation = new Quaternionf();
            yawRotation.rotateY(initialYaw);
        }

        Vector3f pos = new Vector3f(translation[0], translation[1], translation[2]);
        yawRotation.transform(pos); // Rotate by head yaw

        // Only the translation slots of the row-major matrix change; the rotation from the head
        // pose is kept.
        head[3] = pos.x;
        head[7] = pos.y;
        head[11] = pos.z;
    }

    /**
     * The support check runs on the calling thread and sleeps there, while the session itself is
     * created on the GL thread. When support is missing, the user is shown the not-supported
     * message instead.
     */
    public void startTracking() {
        boolean supported = isArCoreSupported(gvrContext.getContext());
        Log2.debug("Starting arcore tracking");
        if(supported) {

            gvrContext.runOnGlThread(new Runnable() {

                @Override
                public void run() {
                    startSession();
                }
            });
        }else {
            Log2.debug("Arcore is not supported on this device");
            MainActivity act = (MainActivity) activity;
            if(act != null) act.getSession().getListener().showMessage(context.getString(R.string.arcore_not_supported), 5);
        }
    }

    /**
     * The next applyHeadPose call after a valid pose recomputes the yaw offset. TrackingController
     * calls this when recentering.
     */
    public void resetYawCapture() {
        yawCaptured = false;
    }

    /**
     * Reacts to any permission result that includes CAMERA, whether or not it was granted. It
     * restarts tracking when the last server message wants ARCore and tracking is not running.
     */
    @Override
    public void onPermissionsResult(String[] permissions) {
        boolean needed = ArrayUtils.contains(permissions, Manifest.permission.CAMERA);
        if(!needed) return;
        if(ConnectionHub.getLastMessage() != null && ConnectionHub.getLastMessage().usesArCoreTracking()) {
            if (!trackingEnabled) startTracking();
        }
    }
}
